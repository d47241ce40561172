/*
 * Creates the local SQLite file appInfo.db at version 1, holding two tables with the same layout:
 * an auto-increment _id plus text _key and _value columns. onCreate runs when the file is first
 * made and builds both tables. onUpgrade is empty, so raising DATABASE_VERSION leaves existing
 * tables as they are.
 */
package com.bririvio.personal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * @ClassName DBHelper
 * @Description 数据库
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "appInfo.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TAB_USER = "tab_user";
	public static final String TAB_APP_SETTING = "tab_app_setting";

	/**
	 * Column names shared by both CREATE statements below.
	 */
	public static final String _key = "_key";
	public static final String _value = "_value";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createUserTab(db);
		createAppStttingTab(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 创建用户数据表
	 * 
	 * @param db
	 */
	public void createUserTab(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// IF NOT EXISTS means calling this again on a database that already has the table raises
		// no error.
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TAB_USER);
		sb.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(_key + " TEXT, ");
		sb.append(_value + " TEXT);");
		db.execSQL(sb.toString());
	}
	
	/**
	 * 创建应用设置表
	 * 
	 * @param db
	 */
	public void createAppStttingTab(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TAB_APP_SETTING);
		sb.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(_key + " TEXT, ");
		sb.append(_value + " TEXT);");
		db.execSQL(sb.toString());
	}
}
