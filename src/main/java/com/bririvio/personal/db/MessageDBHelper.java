/*
 * Defines the SQLite database file with two tables: one for messages and one for feed entries.
 * Both tables are created when the file is first made. Each CREATE statement is built by
 * concatenation, with the type constants supplying their own trailing comma and the last column
 * closing the statement.
 */
package com.bririvio.personal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "news_box.db";

	/**
	 * Public so other classes can name the message table in their queries.
	 */
	public static final String tabMessage = "tab_message";

	/**
	 * The column is shared by both tables; each table keeps its own AUTOINCREMENT _id.
	 */
	public static final String mMemberid = "memberid";

	public static final String tabFeed = "tab_feed";

	/**
	 * Each type suffix ends in ", ", so a column written with it can never be the last one before
	 * the closing parenthesis.
	 */
	private static final String REAL = " REAL, ";

	private static final String INTEGER = " INTEGER, ";

	private static final String TEXT = " TEXT, ";

	public MessageDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createMessageTab(db);
		createFeedMessageTab(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createFeedMessageTab(SQLiteDatabase db) {
		// IF NOT EXISTS makes a second call on an existing database a no-op, so the statement
		// never changes the columns of a table that already exists.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabFeed + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ mMemberid + REAL
				+ FeedMessageDB.mPmid + REAL
				+ FeedMessageDB.mPlid + REAL
				+ FeedMessageDB.mAuthorid + REAL
				+ FeedMessageDB.mMessage + TEXT
				+ FeedMessageDB.mDelstatus + INTEGER
				+ FeedMessageDB.mContact + TEXT
				+ FeedMessageDB.mDateline + REAL
				+ FeedMessageDB.mIsnew + " INTEGER)");

	}

	public void createMessageTab(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabMessage + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ mMemberid + REAL
				+ "plid" + REAL
				+ "authorid" + REAL
				+ "appid" + INTEGER
				+ "type" + INTEGER
				+ "pmtype" + INTEGER
				+ "subject" + TEXT
				+ "members" + INTEGER
				+ "dateline" + REAL
				+ "status" + INTEGER
				+ "ts" + INTEGER
				+ "contentid" + REAL
				+ "operate_status" + TEXT
				+ "message" + TEXT
				+ "isnew" + " INTEGER)");

	}
}
