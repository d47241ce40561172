/*
 * SQLite helper at version 1 for a database whose name the caller supplies, using the process's
 * initial application as its context. onCreate makes a two-column text table named user, and
 * onUpgrade does nothing.
 */
package com.bririvio.personal.db;

import android.app.AppGlobals;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 以名称打开应用的数据库，表user(name, value)保存键值
 */
public class KSSQLitOpenHelper extends SQLiteOpenHelper {

	public KSSQLitOpenHelper(String dbName) {
		super(AppGlobals.getInitialApplication(), dbName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (name TEXT, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
