package com.bririvio.personal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Key/value store on tab_app_setting. Every call builds its own DBHelper and closes the database
 * and helper before returning, so no connection outlives a call.
 */
public class SettingDB {

	private static DBHelper mHelper;
	private static SettingDB manager;
	private static Context mContext;
	private SQLiteDatabase mDatabase;

	private SettingDB() {
	}

	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static SettingDB getInstance(Context context) {
		if (manager == null) {
			synchronized (SettingDB.class) {
				if (manager == null) {
					manager = new SettingDB();
					mContext = context;
				}
			}
		}
		return manager;
	}

	/**
	 * Drops and recreates the table, so it exists afterwards but holds no rows.
	 */
	public synchronized void clear() {
		mHelper = new DBHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase.isOpen()) {
			mDatabase.execSQL("DROP TABLE IF EXISTS "
					+ "tab_app_setting");
			mHelper.createAppStttingTab(mDatabase);
			mDatabase.close();
		}
		mHelper.close();
	}

	/**
	 * GET THE POINT VALUE
	 * 
	 * @param keyString
	 *            :key's POINT NAME
	 * @return String
	 */
	public synchronized String getValue(String keyString) {
		// Stays null when no row has this key or the database did not open.
		String value = null;
		mHelper = new DBHelper(mContext);
		mDatabase = mHelper.getReadableDatabase();
		if (mDatabase.isOpen()) {
			Cursor curosr = mDatabase.query("tab_app_setting", null, "_key = ? ", new String[] { keyString }, null, null, null);
			if (curosr.moveToNext()) {
				value = curosr.getString(curosr.getColumnIndex("_value"));
			}
			curosr.close();
			mDatabase.close();
		}
		mHelper.close();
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
	public synchronized long setValue(String keyName, String valueString) {
		// Update first, insert only when nothing changed: 0 means no row had the key, -1 means the
		// update was skipped. Returns the updated row count or the new row id, and -1 when
		// valueString is null.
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
	private synchronized int updateValue(String keyName, String valueString) {
		// -1 when valueString is null or the database is not open; otherwise the number of rows
		// changed. String.valueOf turns a null keyName into the text "null".
		int num = -1;
		mHelper = new DBHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		if (valueString != null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("_value", valueString);
			num = mDatabase.update("tab_app_setting", values, "_key" + " = ?", new String[] { String.valueOf(keyName) });
			mDatabase.close();
		}
		mHelper.close();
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
	private synchronized long insertValue(String keyName, String valueString) {
		// Returns the new row id, or -1 when skipped or when the insert fails.
		long num = -1;
		mHelper = new DBHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		if (valueString != null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("_key", keyName);
			values.put("_value", valueString);
			num = mDatabase.insert("tab_app_setting", null, values);
			mDatabase.close();
		}
		mHelper.close();
		return num;
	}

}
