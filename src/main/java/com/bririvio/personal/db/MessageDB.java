/*
 * Stores private messages in tab_message through one shared instance. getInstance records the
 * latest context, and open() creates the helper and writable database on first use; every other
 * method needs open() first. Inserts tag each row with the current member id and reads filter on
 * it, so each user sees only their own messages. An isnew flag marks unread rows.
 */
package com.bririvio.personal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bririvio.personal.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName MessageDB
 * @Description 信息
 * 
 */
public class MessageDB {
	private static Context mContext;
	private static MessageDB manager;
	private static MessageDBHelper mHelper;
	/**
	 * Set once by open() and reused by the singleton after that.
	 */
	private SQLiteDatabase mDatabase;
	// 程序ID
	public static final String mAppid = "appid";
	// 相关用户ID
	public static final String mAuthorid = "authorid";
	// 内容id
	public static final String mContentid = "contentid";
	// 评论信息
	public static final String mMessage = "message";
	// 操作状态
	public static final String mOperate_status = "operate_status";
	// 私信类型（0:机器人（ID == 1）,1:用户；2:系统）
	public static final String mPmtype = "pmtype";
	// 私信状态（0未读;1已读）
	public static final String mStatus = "status";
	// 私信类型 (1:新评论2：@"我"的信息)
	public static final String mType = "type";
	// 标题
	public static final String mSubject = "subject";
	// 多人私信标志 (1:单人私信 , 2:多人私信)
	public static final String mMembers = "members";
	// 评论时间
	public static final String mDateline = "dateline";
	// 回复时间
	public static final String mTs = "ts";
	// 会话id
	public static final String mPlid = "plid";
	// 是否是新
	public final static String mIsnew = "isnew";
	

	private MessageDB() {

	}

	public static MessageDB getInstance(Context context) {
		// The context is replaced on every call, even when the instance exists, but a helper that
		// was already created keeps the one it got first.
		mContext = context;
		if (manager == null) {
			synchronized (MessageDB.class) {
				if (manager == null) {
					manager = new MessageDB();
				}
			}
		}
		return manager;
	}

	/**
	 * 创建数据库
	 * 
	 * @return
	 */
	public MessageDB open() {
		if (mHelper == null) {
			mHelper = new MessageDBHelper(mContext);
		}
		// Later calls reuse this database and do not reopen it if it was closed elsewhere.
		if (mDatabase == null) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * 初始化
	 */
	public void clear() {
		if (mDatabase.isOpen()) {
			// Dropping and recreating the table empties it for every member, not only the current
			// one.
			mDatabase.execSQL("DROP TABLE IF EXISTS tab_message");
			mHelper.createMessageTab(mDatabase);
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param messageInfos
	 */
	public boolean addAll(List<MessageBean> messageInfos) {
		long result = -1;
		if (messageInfos != null && messageInfos.size() > 0 && mDatabase.isOpen()) {
			for (MessageBean messageInfo : messageInfos) {
				ContentValues values = new ContentValues();
				// memberid comes from a static field, not from the bean, so each row is tagged
				// with whoever is logged in at insert time.
				values.put("memberid", UserInfoSharedPreferences.mMemberID);
				values.put(mPlid, messageInfo.getPlid());
				values.put(mAuthorid, messageInfo.getAuthorid());
				values.put(mAppid, messageInfo.getAppid());
				values.put(mType, messageInfo.getType());
				values.put(mPmtype, messageInfo.getPmtype());
				values.put(mSubject, messageInfo.getSubject());
				values.put(mMembers, messageInfo.getMembers());
				values.put(mDateline, messageInfo.getDateline());
				values.put(mStatus, messageInfo.getStatus());
				values.put(mTs, messageInfo.getTs());
				values.put(mContentid, messageInfo.getContentid());
				values.put(mOperate_status, messageInfo.getOperate_status());
				values.put(mMessage, messageInfo.getMessage());
				values.put(mIsnew, messageInfo.getIsnew());
				// Each bean is inserted separately, with no transaction, and result keeps only the
				// outcome of the last insert.
				result = mDatabase.insert("tab_message", null, values);
			}
		}
		// True means the last insert succeeded; a null or empty list, or a closed database, gives
		// false.
		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查询消息是否是新的 判断方式：返回的是新消息的数量，1表示是新的，没有读取
	 * 
	 * @return
	 */
	public int isHaveNew() {
		Log.i("db", "UserInfoSharedPreferences.getInstance(mContext).getMemberId()=" + UserInfoSharedPreferences.getInstance(mContext).getMemberId());
		String meemberid = UserInfoSharedPreferences.getInstance(mContext).getMemberId();
		int isHaveNew = -1;
		// Counts unread rows for the member id read from preferences; for example three unread
		// messages give 3 and none give 0. The -1 start value is returned only if no row comes
		// back.
		String sql = "select count(_id) from tab_message where " + mIsnew + " = '1' and memberid = ?";
		Cursor cursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(meemberid) });
		if (cursor.getCount() == 0) {
			cursor.close();
			Log.i("db", "isHaveNew=" + isHaveNew);
			return isHaveNew;
		}
		if (cursor.moveToFirst() && (!cursor.isAfterLast())) {
			isHaveNew = cursor.getInt(0);
		}
		cursor.close();
		Log.i("db", "isHaveNew=" + isHaveNew);
		return isHaveNew;
	}

	/**
	 * 获取所有的信息
	 * 
	 * @return
	 */
	public List<MessageBean> getAll() {

		List<MessageBean> messageInfos = new ArrayList<MessageBean>();
		if (mDatabase.isOpen()) {

			// Returns only rows tagged with the current member id, in the order SQLite gives them;
			// a closed database gives an empty list.
			Cursor curosr = mDatabase.query("tab_message", null, "memberid = ?", new String[] { UserInfoSharedPreferences.mMemberID }, null, null, null);
			while (curosr.moveToNext()) {
				MessageBean messageInfo = new MessageBean();
				messageInfo.setAppid(curosr.getLong(curosr.getColumnIndex(mAppid)));
				messageInfo.setAuthorid(curosr.getLong(curosr.getColumnIndex(mAuthorid)));
				messageInfo.setContentid(curosr.getLong(curosr.getColumnIndex(mContentid)));
				messageInfo.setDateline(curosr.getLong(curosr.getColumnIndex(mDateline)));
				messageInfo.setIsnew(curosr.getInt(curosr.getColumnIndex(mIsnew)));
				messageInfo.setMembers(curosr.getInt(curosr.getColumnIndex(mMembers)));
				messageInfo.setMessage(curosr.getString(curosr.getColumnIndex(mMessage)));
				messageInfo.setOperate_status(curosr.getString(curosr.getColumnIndex(mOperate_status)));
				messageInfo.setPlid(curosr.getLong(curosr.getColumnIndex(mPlid)));
				messageInfo.setPmtype(curosr.getInt(curosr.getColumnIndex(mPmtype)));
				messageInfo.setStatus(curosr.getInt(curosr.getColumnIndex(mStatus)));
				messageInfo.setSubject(curosr.getString(curosr.getColumnIndex(mSubject)));
				messageInfo.setTs(curosr.getInt(curosr.getColumnIndex(mTs)));
				messageInfo.setType(curosr.getInt(curosr.getColumnIndex(mType)));
				messageInfos.add(messageInfo);
			}
			curosr.close();
		}
		return messageInfos;
	}

	/**
	 * 确定这条信息已经被阅读过
	 * 
	 * @param messageInfo
	 */
	public void setMessageHasRead(MessageBean messageInfo) {
		if (messageInfo != null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(mIsnew, 0);
			// Matches on plid alone, so every row with that conversation id is marked read, for
			// any member.
			mDatabase.update("tab_message", values, mPlid + " = ?", new String[] { String.valueOf(messageInfo.getPlid()) });
		}
	}

	/**
	 * 删除一条信息
	 * 
	 * @param plID
	 * @return
	 */
	public boolean deleItemMessage(String plID) {
		int number = -1;
		if (!TextUtils.isEmpty(plID) && mDatabase.isOpen()) {
			number = mDatabase.delete("tab_message", mPlid + " = ?", new String[] { plID });
		}
		// An empty id or a closed database leaves number at -1; the result is true only when at
		// least one row was deleted.
		return number <= 0 ? false : true;
	}
}
