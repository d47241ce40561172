package com.bririvio.personal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Same key/value scheme as SettingDB on tab_user, but keeps one writable connection open from
 * open() onward; no method here closes it.
 */
public class UserDB {

	private static DBHelper mHelper;
	private static UserDB manager;
	private static Context mContext;
	private SQLiteDatabase mDatabase;

	private UserDB() {
	}

	/**
	 * Only the context from the first call is kept.
	 */
	public static UserDB getInstance(Context context) {
		if (manager == null) {
			synchronized (UserDB.class) {
				if (manager == null) {
					manager = new UserDB();
					mContext = context;
				}
			}
		}
		return manager;
	}

	/**
	 * Must run before any other method, since they all use mDatabase. Repeat calls reuse the
	 * existing helper and connection.
	 */
	public UserDB open() {
		if (mHelper == null) {
			mHelper = new DBHelper(mContext);
		}

		if (mDatabase == null) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * DROP AND RECREATE THE USER TABLE
	 */
	public void clear() {
		// Drops and recreates tab_user, leaving it empty.
		if (mDatabase.isOpen()) {
			mDatabase.execSQL("DROP TABLE IF EXISTS " + "tab_user");
			mHelper.createUserTab(mDatabase);
		}
	}

	/**
	 * GET THE POINT VALUE
	 * 
	 * @param keyString
	 *            :key's POINT NAME
	 * @return String
	 */
	public String getValue(String keyString) {
		// Stays null when the key has no row.
		String value = null;
		if (mDatabase.isOpen()) {
			Cursor curosr = mDatabase.query("tab_user", null, "_key = ? ", new String[] { keyString }, null, null, null);
			if (curosr.moveToNext()) {
				value = curosr.getString(curosr.getColumnIndex("_value"));
			}
			curosr.close();
		}
		return value;
	}

	/**
	 * SET THE KEY'S VALUE
	 * 
	 * @param keyName
	 *            KEY POINT NAME
	 * @param valueString
	 *            KEY POINT VALUE
	 * @return long
	 */
	public long setValue(String keyName, String valueString) {
		// Update, then insert when no row changed. Returns -1 for a null valueString, so callers
		// can test for a value above 0.
		long num = updateValue(keyName, valueString);
		if (num <= 0) {
			num = insertValue(keyName, valueString);
		}
		return num;
	}

	/**
	 * UPDATE THE POINT NAME VALUE
	 * 
	 * @param keyName
	 *            :point name
	 * @param valueString
	 *            :point value
	 * @return int
	 */
	private int updateValue(String keyName, String valueString) {
		int num = -1;
		if (valueString != null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("_value", valueString);
			num = mDatabase.update("tab_user", values, "_key" + " = ?", new String[] { String.valueOf(keyName) });
		}
		return num;
	}

	/**
	 * INSERT THE POINT NAME VALUE
	 * 
	 * @param keyName
	 *            :point name
	 * @param valueString
	 *            :point value
	 * @return long
	 */
	private long insertValue(String keyName, String valueString) {
		long num = -1;
		if (valueString != null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("_key", keyName);
			values.put("_value", valueString);
			num = mDatabase.insert("tab_user", null, values);
		}
		return num;
	}
}
