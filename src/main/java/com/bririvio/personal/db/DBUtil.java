/*
 * Instance methods keep name/value pairs in a table named user, reached through a helper built
 * from the database name given to the constructor. Each call reopens the database, and several
 * close the helper afterwards. The static methods work on shops instead: they go through the
 * content resolver at SHOP_URI and convert Shop objects with beanToCV and cursorToBean.
 */
package com.bririvio.personal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bririvio.personal.bean.Shop;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName DBUtil
 * @Description 数据库操作类
 * 
 */
public class DBUtil {
	private KSSQLitOpenHelper myHelper;

	/**
	 * 构造函数，创建数据库
	 * 
	 * @param dbName
	 */
	public DBUtil(String dbName) {
		myHelper = new KSSQLitOpenHelper(dbName);
	}

	/**
	 * 查询全部数据
	 * 
	 * @return
	 */
	public HashMap<String, String> getAll() {
		SQLiteDatabase database = myHelper.getReadableDatabase();
		if (!database.isOpen()) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cu = null;
		// Reads every row and every column of the user table, with no filter or ordering.
		cu = database.query("user", null, null, null, null,
				null, null);
		if (cu.moveToFirst()) {
			do {
				String name = cu.getString(cu.getColumnIndex("name"));
				String value = cu.getString(cu.getColumnIndex("value"));
				// A name that appears in several rows is overwritten, so the last row read for it
				// wins.
				map.put(name, value);
			} while (cu.moveToNext());
		} else {
			// An empty table gives null rather than an empty map, so callers must check for null.
			return null;
		}
		cu.close();
		database.close();
		myHelper.close();
		return map;
	}

	/**
	 * 删除全部数据
	 * 
	 * @return
	 */
	public boolean deleAll() {
		SQLiteDatabase database = myHelper.getWritableDatabase();
		if (!database.isOpen()) {
			return false;
		}
		int num = database.delete("user", null, null);
		database.close();
		// True only if at least one row was removed; an already empty table yields false.
		return num > 0 ? true : false;
	}

	/**
	 * 插入数据
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public boolean addInfo(String name, String value) {
		SQLiteDatabase database = myHelper.getWritableDatabase();
		if (!database.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		// insert returns the new row id, or -1 on failure, and -1 becomes false below.
		long insertnum = database.insert("user", null,
				values);
		database.close();
		myHelper.close();
		if (insertnum != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param name
	 * @return
	 */
	public boolean deleInfo(String name) {
		int deleNmbm;
		SQLiteDatabase database = myHelper.getWritableDatabase();
		if (!database.isOpen()) {
			return false;
		}
		// Removes every row whose name matches, not just the first; false when none matched.
		deleNmbm = database.delete("user", "name = ?",
				new String[] { name });
		database.close();
		return deleNmbm > 0 ? true : false;
	}

	/**
	 * 更新数据
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public boolean updateInfo(String name, String value) {
		SQLiteDatabase database = myHelper.getWritableDatabase();
		if (!database.isOpen()) {
			return false;
		}
		long updateNmbm;
		ContentValues values = new ContentValues();
		values.put("value", value);
		// Only existing rows change: a name with no row yields false and nothing is inserted, so
		// new names need addInfo.
		updateNmbm = database.update("user", values,
				"name = ?", new String[] { name });
		database.close();
		myHelper.close();
		return updateNmbm > 0 ? true : false;
	}

	/**
	 * 查询一条记录
	 * @param name
	 * @return
	 */
	public String queryInfo(String name) {
		SQLiteDatabase database = myHelper.getReadableDatabase();
		if (!database.isOpen()) {
			return "";
		}
		Cursor cu = null;
		cu = database.query("user", null, "name = ?",
				new String[] { name }, null, null, null);
		// Only the first matching row is read; an unknown name gives an empty string.
		if (cu.moveToNext()) {
			String value = cu.getString(cu.getColumnIndex("value"));
			cu.close();
			database.close();
			myHelper.close();
			return value;
		}
		return "";
	}

	/**
	 * 查询一条记录
	 * @param name
	 * @return
	 */
	public int queryInfoNum(String name) {
		SQLiteDatabase database = myHelper.getReadableDatabase();
		if (!database.isOpen()) {
			return 0;
		}
		Cursor cu = null;
		cu = database.query("user", null, "name = ?",
				new String[] { name }, null, null, null);
		if (cu.moveToNext()) {
			// The text value is read with getInt, so SQLite converts it; a stored "12" returns 12,
			// and a missing name returns 0.
			int num = cu.getInt(cu.getColumnIndex("value"));
			cu.close();
			database.close();
			myHelper.close();
			return num;
		}
		return 0;
	}
	
	
	/***************************************************************************/
    /**************************以下公共业务是针对店铺的***************************/
    /***************************************************************************/
	public final static Uri SHOP_URI = build("shop/");
	
	/**
	 * Builds a content URI for the provider authority "com.lanbelia.db", with lastPath as its path.
	 */
	public static Uri build(String lastPath) {	
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority("com.lanbelia.db");
        builder.path(lastPath);
        return builder.build(); 
    }
	
	public static void addShop(Context context, Shop shop) {
		// The row's columns come from the shop's beanToCV; the provider that owns the authority
		// does the insert.
		context.getContentResolver().insert(SHOP_URI, shop.beanToCV());
    }
	
    public static ArrayList<Shop> getShops(Context context){
    	ArrayList<Shop> shopList = new ArrayList<Shop>();
    	Cursor cursor = context.getContentResolver().query(SHOP_URI, null, null, null, null);
    	// Each row becomes a new Shop filled by cursorToBean; a result with no rows gives an empty
    	// list.
    	while(cursor.moveToNext()) {
    		Shop shop = new Shop();
    		shopList.add(shop.cursorToBean(cursor));
    	}
    	cursor.close();
    	return shopList;
    }
	/**
	 * 删除
	 * @param context
	 * @param shop
	 */
	public static void deleteShops(Context context,Shop shop){
		// Rows are matched on shopid only; the shop's other fields play no part.
		context.getContentResolver().delete(SHOP_URI, "shopid=?", new String[] { shop.shopid } );
	}
	
	/**
	 * 供应商是否FAV
	 * @param context
	 * @param shop
	 */
	public static boolean isFavShop(Context context,Shop shop){
		boolean isFav = false;
		// A null shop or an empty shopid returns false without a query.
		if ((shop != null) && (!TextUtils.isEmpty(shop.shopid))) {
			Cursor cursor = context.getContentResolver().query(SHOP_URI, null, "shopid=?", new String[] { shop.shopid }, null);
			// Any matching row counts as a favourite.
			if (cursor.moveToFirst()) 
				isFav = true;
			cursor.close();
		}
		
		return isFav;
	}	
}
