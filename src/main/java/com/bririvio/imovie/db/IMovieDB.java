/*
 * Stores favorite movies in one SQLite table and exposes query, insert and delete operations on
 * it. Each public method opens a writable database through the helper, does one operation, and
 * closes it again, so the shared sqLiteDB field holds a usable handle only during a call. Rows are
 * read into MyFavoritesDBBean objects whose fields map one to one onto the columns named in
 * MyFavoritesColumn. Lookups match on the movie id column, while deletes match on the
 * autoincrement row id.
 */
package com.bririvio.imovie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bririvio.imovie.bean.MyFavoritesDBBean;

import java.util.ArrayList;

// 收藏数据库sqlite的操作
public class IMovieDB {

	/**
	 * Column names shared by the create statement, the queries and the inserts; renaming one here
	 * changes the schema only when the table is next created.
	 */
	public class MyFavoritesColumn {

		public static final String _ID = "_id";
		public static final String MOVIE_NAME = "name";
		public static final String MOVIE_RELEASED_STATUS = "status";
		public static final String MOVIE_COVER = "cover";
		public static final String MOVIE_RELEASED_DATE = "releasedDate";
		public static final String MOVIE_ID = "m_id";// 电影的id

	}

	/**
	 * Creates the table the first time the database file is opened and rebuilds it when
	 * DATABASE_VERSION changes.
	 */
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Every data column is text, the movie id included; only _id is an integer key,
			// assigned automatically on insert.
			String sql = "create table " + TABLE_NAME + " ("
					+ MyFavoritesColumn._ID + " integer primary key autoincrement ,"
					+ MyFavoritesColumn.MOVIE_NAME + " text,"
					+ MyFavoritesColumn.MOVIE_ID + " text,"
					+ MyFavoritesColumn.MOVIE_RELEASED_DATE + " text,"
					+ MyFavoritesColumn.MOVIE_RELEASED_STATUS +" text,"
					+ MyFavoritesColumn.MOVIE_COVER + " text)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Any version change drops the table and recreates it empty, so saved favorites do not
			// survive an upgrade.
			String sql = "drop table if exists " + TABLE_NAME;
			db.execSQL(sql);
			onCreate(db);
		}

	}

	private static final String DATABASE_NAME = "my_favorites.db";

	/**
	 * Changing this value makes onUpgrade run on the next open, which discards the existing rows.
	 */
	private static final int DATABASE_VERSION = 4;

	private static final String TABLE_NAME = "favorites";

	private DBHelper dbHelper;

	/**
	 * Assigned by openDB and closed by closeDB, so it is meant to be used only between those two
	 * calls inside one method.
	 */
	private SQLiteDatabase sqLiteDB;

	private Context context;

	public IMovieDB(Context context) {

		this.context = context;
		// Building the helper does not open the database; the file is created or opened later, in
		// openDB.
		dbHelper = new DBHelper(this.context);
	}

	/**
	 * global query
	 * 查全部收藏
	 * */
	public ArrayList<MyFavoritesDBBean> queryAllFavorites() {

		openDB();
		// Null columns select every column, and with no order clause the rows come back in the
		// order SQLite returns them.
		Cursor c = sqLiteDB.query(TABLE_NAME, null, null, null, null, null,
				null);
		ArrayList<MyFavoritesDBBean> temp = new ArrayList<MyFavoritesDBBean>();
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs and an empty list is returned.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			MyFavoritesDBBean bean = new MyFavoritesDBBean();
			bean.set_id(c.getInt(c.getColumnIndex(MyFavoritesColumn._ID)));
			bean.setMovieId(c.getString(c.getColumnIndex(MyFavoritesColumn.MOVIE_ID)));
			bean.setMovieName(c.getString(c
					.getColumnIndex(MyFavoritesColumn.MOVIE_NAME)));
			bean.setMovieReleasedDate(c.getString(c
					.getColumnIndex(MyFavoritesColumn.MOVIE_RELEASED_DATE)));
			bean.setMovieStatus(c.getString(c
					.getColumnIndex(MyFavoritesColumn.MOVIE_RELEASED_STATUS)));
			bean.setMovieCover(c.getString(c
					.getColumnIndex(MyFavoritesColumn.MOVIE_COVER)));
			temp.add(bean);
		}
		closeDB();
		return temp;
	}

	/**
	 * 通过电影ID查询 数据库 表中没有的则返回  -1
	 * */
	public int queryFavoritesByMovieId(String movieId) {

		openDB();
		// Fetches only the _id column, matching the movie id through a bound parameter.
		Cursor c = sqLiteDB.query(TABLE_NAME, new String[] { MyFavoritesColumn._ID },
				MyFavoritesColumn.MOVIE_ID +"=?", new String[] { String.valueOf(movieId) }, null, null, null);
		MyFavoritesDBBean bean = null;
		// When several rows share the movie id, each pass replaces bean, so the id of the last row
		// the cursor visits is returned.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			bean = new MyFavoritesDBBean();
			bean.set_id(c.getInt(c.getColumnIndex(MyFavoritesColumn._ID)));
		}
		closeDB();
		// -1 signals that no row has this movie id.
		return bean == null ? -1 : bean.get_id();
	}

	public void deleteFavorites(ArrayList<Integer> ids) {

		openDB();
		// Issues one delete per id inside a single open and close; an empty list still opens and
		// closes the database.
		for (int id : ids) {
			// The int id is concatenated into the where clause, giving for example _id=5.
			sqLiteDB.delete(TABLE_NAME, MyFavoritesColumn._ID + "="+id, null);
		}
		closeDB();
	}

	public void deleteFavoritesById(int id) {

		openDB();
		sqLiteDB.delete(TABLE_NAME, MyFavoritesColumn._ID + "="+id, null);
		closeDB();
	}
	/**
	 * 添加到收藏
	 * **/
	public int addFavorites(MyFavoritesDBBean values) {

		ContentValues contentValues = new ContentValues();
		contentValues.put(MyFavoritesColumn.MOVIE_ID, values.getMovieId());
		contentValues.put(MyFavoritesColumn.MOVIE_NAME, values.getMovieName());
		contentValues.put(MyFavoritesColumn.MOVIE_RELEASED_DATE,
				values.getMovieReleasedDate());
		contentValues.put(MyFavoritesColumn.MOVIE_RELEASED_STATUS,values.getMovieStatus());
		contentValues.put(MyFavoritesColumn.MOVIE_COVER,
				values.getMovieCover());
		// The row id produced by addDate is not used; this method returns 0 in every case.
		addDate(TABLE_NAME, contentValues);
		return 0;
	}

	private String addDate(String tableName, ContentValues values) {
		
		openDB();
		// SQLite insert returns the new row id, or -1 if the row could not be added.
		long l = sqLiteDB.insert(tableName, null, values);
		closeDB();
		return l + "";
	}

	private void openDB() {

		// The first call creates the file and runs onCreate through DBHelper; a changed version
		// runs onUpgrade instead.
		sqLiteDB = dbHelper.getWritableDatabase();
	}

	private void closeDB() {

		sqLiteDB.close();
	}
}
