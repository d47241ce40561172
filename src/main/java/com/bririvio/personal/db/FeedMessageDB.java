package com.bririvio.personal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bririvio.personal.bean.FeedBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName FeedMessageDB
 * @Description 评论
 * 
 */
public class FeedMessageDB {
	private static Context mContext;
	private static FeedMessageDB manager;
	private static MessageDBHelper mHelper;
	private SQLiteDatabase mDatabase;
	// 主鍵ID
	public static String mPmid = "pmid";
	// 会话ID
	public static String mPlid = "plid";
	// 相关用户ID
	public static String mAuthorid = "authorid";
	// 信息
	public static String mMessage = "message";
	// 用户状态
	public static String mDelstatus = "delstatus";
	// 用户昵称
	public static String mContact = "contact";
	// 时间
	public static String mDateline = "dateline";
	// 是否是新
	public static String mIsnew = "isnew";

	/**
	 * Only the context from the first call is kept. Each method below opens its own helper and
	 * database from it.
	 */
	public static FeedMessageDB getInstance(Context context) {
		if (manager == null) {
			synchronized (FeedMessageDB.class) {
				if (manager == null) {
					manager = new FeedMessageDB();
					mContext = context;
				}
			}
		}
		return manager;
	}

	/**
	 * 初始化
	 */
	public void clear() {
		// Drops tab_feed and builds it again, which removes the feed rows of every member, not
		// only the current one.
		mHelper = new MessageDBHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase.isOpen()) {
			mDatabase.execSQL("DROP TABLE IF EXISTS tab_feed");
			mHelper.createFeedMessageTab(mDatabase);
			mDatabase.close();
		}
		mHelper.close();
	}

	/**
	 * 添加数据
	 * 
	 * @param feeds
	 */
	public boolean addAll(List<FeedBean> feeds) {
		mHelper = new MessageDBHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		long result = -1;
		if (mDatabase.isOpen()) {
			for (FeedBean feedBean : feeds) {
				ContentValues values = new ContentValues();
				// Rows are tagged with the current member id so that reads can filter on it.
				values.put("memberid", UserInfoSharedPreferences.mMemberID);
				values.put(mPlid, feedBean.getPlid());
				values.put(mPmid, feedBean.getPmid());
				values.put(mAuthorid, feedBean.getAuthorid());
				values.put(mMessage, feedBean.getMessage());
				values.put(mDelstatus, feedBean.getDelstatus());
				values.put(mContact, feedBean.getContact());
				values.put(mDateline, feedBean.getDateline());
				values.put(mIsnew, feedBean.getIsnew());
				Log.i("test", "Isnew=" + feedBean.getIsnew());
				result = mDatabase.insert("tab_feed", null, values);
			}
			mDatabase.close();
		}
		mHelper.close();
		// Only the last insert decides the result. An empty list leaves it at -1 and returns
		// false.
		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取所有的信息
	 * 
	 * @return
	 */
	public List<FeedBean> getAll() {
		mHelper = new MessageDBHelper(mContext);
		mDatabase = mHelper.getReadableDatabase();
		List<FeedBean> messages = new ArrayList<FeedBean>();
		if (mDatabase.isOpen()) {
			Cursor curosr = mDatabase.query("tab_feed", null, 
					"memberid = ?", new String[] { UserInfoSharedPreferences.mMemberID }, null, null, null);
			while (curosr.moveToNext()) {
				FeedBean messageBean = new FeedBean();
				messageBean.setPmid(curosr.getLong(curosr.getColumnIndex(mPmid)));
				messageBean.setPlid(curosr.getLong(curosr.getColumnIndex(mPlid)));
				messageBean.setAuthorid(curosr.getLong(curosr.getColumnIndex(mAuthorid)));
				messageBean.setMessage(curosr.getString(curosr.getColumnIndex(mMessage)));
				messageBean.setDelstatus(curosr.getInt(curosr.getColumnIndex(mDelstatus)));
				messageBean.setContact(curosr.getString(curosr.getColumnIndex(mContact)));
				messageBean.setDateline(curosr.getLong(curosr.getColumnIndex(mDateline)));
				messageBean.setIsnew(curosr.getInt(curosr.getColumnIndex(mIsnew)));
				Log.i("test", "Isnew=" + messageBean.getIsnew());
			}
			curosr.close();
			mDatabase.close();
		}
		mHelper.close();
		return messages;
	}

	/**
	 * 获取新消息的数量
	 * 
	 * @return
	 */
	public int getNewsNum() {
		mHelper = new MessageDBHelper(mContext);
		mDatabase = mHelper.getReadableDatabase();
		// -1 means the database could not be opened. 0 means no unread rows.
		int haveNew = -1;
		if (mDatabase.isOpen()) {
			// isnew = 1 marks an unread row, limited to the current member.
			Cursor curosr = mDatabase.query("tab_feed", null, mIsnew + " = ? AND " + "memberid" + " = ?", new String[] { "1", UserInfoSharedPreferences.mMemberID }, null, null, null);
			haveNew = curosr.getCount();
			curosr.close();
			mDatabase.close();
		}
		mHelper.close();
		Log.i("test", "haveNew=" + haveNew);
		Log.i("test", "haveNew=" + haveNew);
		Log.i("test", "UserInfoSharedPreferences.mMemberID=" + UserInfoSharedPreferences.mMemberID);
		return haveNew;
	}

	/**
	 * 确定这条信息已经被阅读过
	 * @param feedBean
	 */
	public void setFeedHasRead(FeedBean feedBean) {
		mHelper = new MessageDBHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		if (feedBean != null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(mIsnew, 0);
			// Clears isnew on every row sharing the conversation id (plid), for all members.
			mDatabase.update("tab_feed", values, mPlid + " = ?",
					new String[] { String.valueOf(feedBean.getPlid()) });
			mDatabase.close();
		}
		mHelper.close();
	}

}
