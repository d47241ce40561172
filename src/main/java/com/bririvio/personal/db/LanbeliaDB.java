/*
 * Keeps one SQLite database, sinaReader.db, in static fields that every instance shares. The
 * constructor stores the context, and open() or getDatabase() then builds the helper and the
 * writable database. Tables come from LanbeliaContract.Tables, and on upgrade every listed table
 * is dropped and created again. The instance methods, mostly for the shop table, use that shared
 * database, so open() must come first.
 */
package com.bririvio.personal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Set;

public class LanbeliaDB {
	private static final String TAG = LanbeliaDB.class.getSimpleName();

	private static Context mContext;

	private static SinaReaderDBOpenHelper mDBOpenHelper;

	private static SQLiteDatabase mSQLiteDB;
	private static final String DATABASE_NAME = "sinaReader.db";

	public LanbeliaDB(Context context) {
		mContext = context;
	}

	public LanbeliaDB open()
	{
		mDBOpenHelper = new SinaReaderDBOpenHelper(mContext, DATABASE_NAME, null, 1);
		mSQLiteDB = mDBOpenHelper.getWritableDatabase();
		return this;
	}

	public static SQLiteDatabase getDatabase(Context context)
	{
		// Reopens when there is no database yet or it was closed. It builds the helper from the
		// stored context, not the parameter, so a LanbeliaDB must have been constructed first.
		if (mSQLiteDB == null || (!mSQLiteDB.isOpen())) {
			mDBOpenHelper = new SinaReaderDBOpenHelper(mContext, DATABASE_NAME, null, 1);
			mSQLiteDB = mDBOpenHelper.getWritableDatabase();
		}
		return mSQLiteDB;
	}

	private static final class SinaReaderDBOpenHelper extends SQLiteOpenHelper {

		public SinaReaderDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Set<Class<? extends LanbeliaContract.Tables.AbstractTable>> tables = LanbeliaContract.Tables.getTables();
			for (Class<? extends LanbeliaContract.Tables.AbstractTable> table : tables) {
				// Each table has its own try, so a table that fails is printed and skipped while
				// the other tables are still created.
				try {
					for (String statment : LanbeliaContract.Tables.getCreateStatments(table))
						db.execSQL(statment);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Set<Class<? extends LanbeliaContract.Tables.AbstractTable>> tables = LanbeliaContract.Tables.getTables();
			for (Class<? extends LanbeliaContract.Tables.AbstractTable> table : tables) {
				try {
					db.execSQL("DROP TABLE IF EXISTS " + LanbeliaContract.Tables.getTableName(table));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// Builds the tables again after the drops; their old rows are not kept.
			onCreate(db);
		}
	}

	public void close() {
		mDBOpenHelper.close();
	}

	public void beginTransaction() {
		mSQLiteDB.beginTransaction();
	}

	public void endTransaction() {
		// With this check, calling endTransaction when no transaction is open does nothing instead
		// of failing.
		if (mSQLiteDB.inTransaction()) {
			mSQLiteDB.endTransaction();
		}
	}

	public void setTransactionSuccessful() {
		mSQLiteDB.setTransactionSuccessful();
	}

	public int cleanDatabase() {
		int sum = 0;
		// Only operation_log is emptied; the result is the number of rows removed.
		sum += mSQLiteDB.delete("operation_log", null, null);
		return sum;
	}

	public void cleanTable(String strTableName, int iMaxSize, int temp) {
		// Example: iMaxSize 100 and temp 20 give 80, so once the table holds at least 100 rows,
		// the 80 rows with the lowest _id are deleted.
		int iDeleteSize = iMaxSize - temp;
		Cursor c = mSQLiteDB.rawQuery("select count(_id) from " + strTableName, null);
		if (c.getCount() == 0) {
			c.close();
			return;
		}

		String strIdentity = "_id";
		if (c.moveToFirst() && (!c.isAfterLast())) {
			// Nothing is deleted while the row count is below iMaxSize.
			if (c.getInt(0) >= iMaxSize) {
				mSQLiteDB.execSQL("delete from " + strTableName + " where " + strIdentity + " in " + "(select "
						+ strIdentity + " from " + strTableName + " order by " + strIdentity + "   limit "
						+ iDeleteSize + " )");
			}

		}
		c.close();
	}

	public long addShop(ContentValues values) {
		long aff = 0;
		// Update or insert keyed by shopid: it updates first and inserts only when no row matched.
		// Values without shopid write nothing and return 0.
		if (values.containsKey("shopid")) {
			aff = updateShop(values, "shopid" + "=? ",
					new String[] { values.getAsString("shopid") });
			if (aff == 0) {
				// aff now holds the new row id, or -1 on failure, while after a successful update
				// it holds the number of changed rows.
				aff = mSQLiteDB.insert("shop", "", values);
			}
		}
		return aff;
	}
	
	
	public int updateShop(ContentValues values, String whereClause, String[] whereArgs) {
		return mSQLiteDB.update("shop", values, whereClause, whereArgs);
	}
	
	public Cursor getShop(String[] columns,String whereClause, String[] whereArgs, String groupBy,
			String having, String orderBy) {
		return mSQLiteDB.query("shop", columns, whereClause, whereArgs, groupBy, having, orderBy);
	}

	public int deleteShop(String whereClause, String[] whereArgs) {
		return mSQLiteDB.delete("shop", whereClause, whereArgs);
	}
}
