/*
 * Holds the signed-in user's profile and account-binding values in two stores: the "userinfo"
 * SharedPreferences file and the key/value tab_user table behind UserDB. getInstance with a
 * non-null context must run first, because it sets the static context, opens UserDB, loads the
 * preferences and the single editor every preference setter shares, and caches the member ID. Most
 * values live in preferences and return a fixed default when absent. The member ID, the Sina
 * binding fields, the name, the password, the key, the common ID, the feed count and caller-chosen
 * keys go through UserDB and turn a missing row into "" or "0". Every setter commits at once and
 * returns whether the write succeeded.
 */
package com.bririvio.personal.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class UserInfoSharedPreferences {

	/**
	 * This is replaced on every getInstance call, and getIs_shop, setAutoLogin and getAutoLogin
	 * read preferences through whichever context came last.
	 */
	private static Context mContext;

	/**
	 * Stays "0" until getInstance finds a stored member ID. setMemberId changes it before the
	 * UserDB write, so it changes even if that write fails.
	 */
	public static String mMemberID = "0";

	private static UserDB userDb;

	/**
	 * Both stay null until getInstance runs with a non-null context, so any preference method
	 * called earlier throws NullPointerException.
	 */
	private static SharedPreferences saveInfo;
	private static SharedPreferences.Editor mSaveEditor;
	private static final String SETTING_INFO = "userinfo";
	private static final String IS_SHOP = "is_shop";
	private static final String AUTO_LOGIN = "auto_login";
	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String INTRODUCE = "introduce";
	private static final String INTEGRAL = "integral";
	private static final String COMMUNITY = "community";
	private static final String STREET = "street";
	private static final String AREA = "area";
	private static final String ADDRESS = "address";
	private static final String BIRTHDAY = "birthday";
	private static final String NICKNAME = "nickname";
	private static final String ACCOUNTNUM = "accountnum";
	private static final String CONSUME_NUM = "consume_count";
	private static final String BROKE_NUM = "broke_num";
	private static final String COMMON_ID = "talent_use_common_id";
	private static final String HEADFACE = "headface";
	private static final String HEADFACE_DSF = "headface_dsf";
	private static final String KEY = "talent_use_key";
	private static final String NAME = "talent_use_name";
	private static final String FEED_NUM = "feed_num";
	private static final String TALENT_USE_PASSWORD = "talent_use_password";
	private static final String MEMBERID = "member_id";
	private static final String SCHEDULE = "schedule";
	private static final String GENDER = "gender";
	private static final String SINA_UID = "sina_uid";
	private static final String SINA_ACCOUNT = "sina_account";
	private static final String IS_BIND_SINA = "is_bind_weibo";
	private static final String IS_BIND_QQ = "is_bind_qq";
	private static final String RR_ACCOUNT = "rr_account";
	private static final String RR_UID = "rr_uid";
	private static final String IS_BIND_RR = "is_bind_rr";
	private static final String QQ_ACCOUNT = "qq_account";
	private static final String QQ_UID = "qq_uid";
	private static final String NICK_DSK = "nick_dsf";
	private static final String NAME_DSF = "name_dsf";
	private static final String GENDER_DSF = "gender_dsf";
	private static final String PASSWORD_DSF = "password_dsf";
	private static final String TYPE_DSF = "type_dsf";
	private static final String USERID_DSF = "userid_dsf";
	private static final String OPENID_DSF = "openid_dsf";
	private static final String LASTLOGINIP_DSF = "lastloginip_dsf";
	private static final String MEMBERID_DSF = "memberid_dsf";

	/**
	 * The only instance is created eagerly at class load, and getInstance returns it.
	 */
	private static UserInfoSharedPreferences spUtil = new UserInfoSharedPreferences();

	/**
	 * commit() writes synchronously. Because each setter commits right after its put, the shared
	 * editor never carries a pending change into the next call.
	 */
	public boolean setIs_shop(String value) {
		mSaveEditor.putString(IS_SHOP, value);
		return mSaveEditor.commit();
	}

	public String getIs_shop() {
		// Reopens the preferences from mContext rather than using saveInfo. MODE_PRIVATE is 0, the
		// same mode getInstance uses, so the same file is read.
		SharedPreferences saveInfo = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		return saveInfo.getString(IS_SHOP, "");
	}

	public boolean setPassword_dsf(String value) {
		mSaveEditor.putString(PASSWORD_DSF, value);
		return mSaveEditor.commit();
	}

	public String getPassword_dsf() {
		return saveInfo.getString(PASSWORD_DSF, "");
	}

	public boolean setLastloginip_dsf(String value) {
		mSaveEditor.putString(LASTLOGINIP_DSF, value);
		return mSaveEditor.commit();
	}

	public String getLastloginip_dsf() {
		return saveInfo.getString(LASTLOGINIP_DSF, "");
	}

	public boolean setName_dsf(String value) {
		mSaveEditor.putString(NAME_DSF, value);
		return mSaveEditor.commit();
	}

	public String getName_dsf() {
		return saveInfo.getString(NAME_DSF, "");
	}

	public boolean setOpenid_dsf(String value) {
		mSaveEditor.putString(OPENID_DSF, value);
		return mSaveEditor.commit();
	}

	public String getOpenid_dsf() {
		return saveInfo.getString(OPENID_DSF, "");
	}

	public boolean setUserid_dsf(String value) {
		mSaveEditor.putString(USERID_DSF, value);
		return mSaveEditor.commit();
	}

	public String getUserid_dsf() {
		return saveInfo.getString(USERID_DSF, "");
	}

	public boolean setMemberid_dsf(String value) {
		mSaveEditor.putString(MEMBERID_DSF, value);
		return mSaveEditor.commit();
	}

	public String getMemberid_dsf() {
		return saveInfo.getString(MEMBERID_DSF, "");
	}

	public boolean setNick_dsf(String value) {
		mSaveEditor.putString(NICK_DSK, value);
		return mSaveEditor.commit();
	}

	public String getNick_dsf() {
		return saveInfo.getString(NICK_DSK, "");
	}

	public boolean setType_dsf(String value) {
		mSaveEditor.putString(TYPE_DSF, value);
		return mSaveEditor.commit();
	}

	public String getType_dsf() {
		return saveInfo.getString(TYPE_DSF, "");
	}

	public boolean setGender_dsf(String value) {
		mSaveEditor.putString(GENDER_DSF, value);
		return mSaveEditor.commit();
	}

	public String getGender_dsf() {
		return saveInfo.getString(GENDER_DSF, "");
	}

	public boolean setHeadface_dsf(String value) {
		mSaveEditor.putString(HEADFACE_DSF, value);
		return mSaveEditor.commit();
	}

	/**
	 * Reads the same key that setHeadface_dsf writes, despite the different spelling.
	 */
	public String getHEADFACE_DSF() {
		return saveInfo.getString(HEADFACE_DSF, "");
	}

	/**
	 * Runs its setup on every call, not only the first. UserDB.open builds its helper and database
	 * only when they are null, but the editor is rebuilt and mMemberID is reloaded each time. A
	 * null context skips all setup and returns the instance unchanged.
	 */
	public static UserInfoSharedPreferences getInstance(Context context) {
		mContext = context;

		if (mContext != null) {
			userDb = UserDB.getInstance(context);
			userDb.open();
			saveInfo = mContext.getSharedPreferences(SETTING_INFO, 0);
			mSaveEditor = saveInfo.edit();
			// Reads tab_user, so a member ID saved by setMemberId survives restarts; with no row
			// the result is "0".
			mMemberID = spUtil.getMemberId();
		}
		return spUtil;
	}

	private UserInfoSharedPreferences() {
	}

	/**
	 * Checks only the preferences file; keys kept in UserDB always give false here.
	 */
	public boolean isContainKey(String key) {
		return saveInfo.contains(key);
	}

	public String getString(String key) {
		return saveInfo.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return saveInfo.getString(key, defaultValue);
	}

	/**
	 * Every value is turned into text with toString, so an int 3 becomes "3" and a boolean becomes
	 * "true". Values held in UserDB are not included.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getAll() {
		HashMap<String, String> all = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : saveInfo.getAll().entrySet()) {
			Object value = entry.getValue();
			all.put(entry.getKey(), value == null ? null : value.toString());
		}
		return all;
	}

	/**
	 * The remove and the put go into the same edit, and the later put replaces the queued removal,
	 * so the key ends up with the new value. Per the SharedPreferences docs, a null value acts as
	 * a removal.
	 */
	public boolean setString(String key, String value) {
		if (saveInfo.contains(key)) {
			mSaveEditor.remove(key);
		}
		mSaveEditor.putString(key, value);
		return mSaveEditor.commit();
	}

	/**
	 * Removes the key only from preferences; UserDB rows are untouched.
	 */
	public boolean clearItem(String key) {
		mSaveEditor.remove(key);
		return mSaveEditor.commit();
	}

	/**
	 * Drops and recreates tab_user through UserDB first, then empties the preferences file. The
	 * return value reflects only the preferences commit, and mMemberID keeps its cached value
	 * until getInstance or setMemberId runs again.
	 */
	public boolean clearAllItem() {
		userDb.clear();
		mSaveEditor.clear();
		return mSaveEditor.commit();
	}

	/**
	 * A null value returns false without touching UserDB. Otherwise UserDB.setValue updates the
	 * row or inserts one, and any positive row count or row id counts as success.
	 */
	public boolean setBindSina(String value) {
		return value != null && userDb.setValue(IS_BIND_SINA, value) > 0L;
	}

	/**
	 * A missing row reads as "", so an unbound account and an empty stored value look alike.
	 */
	public String getBindSina() {
		String isbind = userDb.getValue(IS_BIND_SINA);
		return isbind == null ? "" : isbind;
	}

	public boolean setSinaAccount(String value) {
		return value != null && userDb.setValue(SINA_ACCOUNT, value) > 0L;
	}

	public String getSinaAccount() {
		String sinaAccount = userDb.getValue(SINA_ACCOUNT);
		return sinaAccount == null ? "" : sinaAccount;
	}

	public boolean setSinaUid(String value) {
		return value != null && userDb.setValue(SINA_UID, value) > 0L;
	}

	public String getSinaUid() {
		String sinaUid = userDb.getValue(SINA_UID);
		return sinaUid == null ? "" : sinaUid;
	}

	/**
	 * The QQ and RR bindings are booleans in preferences, unlike the Sina binding, which is a
	 * string in UserDB.
	 */
	public boolean setBindQq(boolean value) {
		mSaveEditor.putBoolean(IS_BIND_QQ, value);
		return mSaveEditor.commit();
	}

	public boolean getBindQq() {
		return saveInfo.getBoolean(IS_BIND_QQ, false);
	}

	public boolean setQqAccount(String value) {
		mSaveEditor.putString(QQ_ACCOUNT, value);
		return mSaveEditor.commit();
	}

	public String getQqAccount() {
		return saveInfo.getString(QQ_ACCOUNT, "");
	}

	public boolean setQqUid(String value) {
		mSaveEditor.putString(QQ_UID, value);
		return mSaveEditor.commit();
	}

	public String getQqUid() {
		return saveInfo.getString(QQ_UID, "");
	}

	public boolean setBindRr(boolean value) {
		mSaveEditor.putBoolean(IS_BIND_RR, value);
		return mSaveEditor.commit();
	}

	public boolean getBindRr() {
		return saveInfo.getBoolean(IS_BIND_RR, false);
	}

	public boolean setRrAccount(String value) {
		mSaveEditor.putString(RR_ACCOUNT, value);
		return mSaveEditor.commit();
	}

	public String getRrAccount() {
		return saveInfo.getString(RR_ACCOUNT, "");
	}

	public boolean setRrUid(String value) {
		mSaveEditor.putString(RR_UID, value);
		return mSaveEditor.commit();
	}

	public String getRrUid() {
		return saveInfo.getString(RR_UID, "");
	}

	/**
	 * With no existing row the update returns 0, so setValue inserts, and the new row id makes the
	 * result true.
	 */
	public boolean setMemberId(String value) {
		mMemberID = value;
		return userDb.setValue(MEMBERID, value) > 0L;
	}

	public String getMemberId() {
		String memberId = userDb.getValue(MEMBERID);
		return memberId == null ? "0" : memberId;
	}

	public boolean setSchedule(int value) {
		mSaveEditor.putInt(SCHEDULE, value);
		return mSaveEditor.commit();
	}

	public int getSchedule() {
		return saveInfo.getInt(SCHEDULE, 0);
	}

	public boolean setConsume(int value) {
		mSaveEditor.putInt(CONSUME_NUM, value);
		return mSaveEditor.commit();
	}

	public int getConsume() {
		return saveInfo.getInt(CONSUME_NUM, 0);
	}

	public boolean setBrokeNum(int value) {
		mSaveEditor.putInt(BROKE_NUM, value);
		return mSaveEditor.commit();
	}

	/**
	 * The default is -1, so a value never set differs from a stored 0.
	 */
	public int getBrokeNum() {
		return saveInfo.getInt(BROKE_NUM, -1);
	}

	public boolean setGender(int value) {
		mSaveEditor.putInt(GENDER, value);
		return mSaveEditor.commit();
	}

	public int getGender() {
		return saveInfo.getInt(GENDER, 0);
	}

	public boolean setHeadFace(String value) {
		mSaveEditor.putString(HEADFACE, value);
		return mSaveEditor.commit();
	}

	public String getHeadFace() {
		return saveInfo.getString(HEADFACE, "");
	}

	public boolean setAccountNum(String value) {
		mSaveEditor.putString(ACCOUNTNUM, value);
		return mSaveEditor.commit();
	}

	public String getAccountNum() {
		return saveInfo.getString(ACCOUNTNUM, "");
	}

	public boolean setNickName(String value) {
		mSaveEditor.putString(NICKNAME, value);
		return mSaveEditor.commit();
	}

	public String getNickName() {
		return saveInfo.getString(NICKNAME, "");
	}

	public boolean setBirthday(long value) {
		mSaveEditor.putLong(BIRTHDAY, value);
		return mSaveEditor.commit();
	}

	public long getBirthday() {
		return saveInfo.getLong(BIRTHDAY, 0);
	}

	public boolean setAddress(String value) {
		mSaveEditor.putString(ADDRESS, value);
		return mSaveEditor.commit();
	}

	public String getAddress() {
		return saveInfo.getString(ADDRESS, "");
	}

	public boolean setArea(int value) {
		mSaveEditor.putInt(AREA, value);
		return mSaveEditor.commit();
	}

	public int getArea() {
		return saveInfo.getInt(AREA, 0);
	}

	public boolean setStreet(int value) {
		mSaveEditor.putInt(STREET, value);
		return mSaveEditor.commit();
	}

	public int getStreet() {
		return saveInfo.getInt(STREET, 0);
	}

	public boolean setCommunity(int value) {
		mSaveEditor.putInt(COMMUNITY, value);
		return mSaveEditor.commit();
	}

	public int getCommunity() {
		return saveInfo.getInt(COMMUNITY, 0);
	}

	public boolean setIntegral(int value) {
		mSaveEditor.putInt(INTEGRAL, value);
		return mSaveEditor.commit();
	}

	public int getIntegral() {
		return saveInfo.getInt(INTEGRAL, 0);
	}

	/**
	 * After removal, getIntegral falls back to 0.
	 */
	public boolean clearIntegral() {
		mSaveEditor.remove(INTEGRAL);
		return mSaveEditor.commit();
	}

	public boolean setIntroduce(String value) {
		mSaveEditor.putString(INTRODUCE, value);
		return mSaveEditor.commit();
	}

	public String getIntroduce() {
		// The default here is "0", not "" as for the other strings.
		return saveInfo.getString(INTRODUCE, "0");
	}

	public boolean setPassword(String value) {
		mSaveEditor.putString(PASSWORD, value);
		return mSaveEditor.commit();
	}

	public String getPassword() {
		return saveInfo.getString(PASSWORD, "");
	}

	public boolean setAccount(String value) {
		mSaveEditor.putString(ACCOUNT, value);
		return mSaveEditor.commit();
	}

	public String getAccount() {
		return saveInfo.getString(ACCOUNT, "");
	}

	/**
	 * Replaces the shared saveInfo and editor with fresh ones from the current mContext; every
	 * later setter then commits through the new editor.
	 */
	public boolean setAutoLogin(int value) {
		saveInfo = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		mSaveEditor = saveInfo.edit();
		mSaveEditor.putInt(AUTO_LOGIN, value);
		return mSaveEditor.commit();
	}

	/**
	 * Also replaces the shared saveInfo as a side effect of reading.
	 */
	public int getAutoLogin() {
		saveInfo = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		return saveInfo.getInt(AUTO_LOGIN, 0);
	}

	/**
	 * No null check here. A null value makes UserDB's update return -1, then its insert return -1,
	 * so the result is false.
	 */
	public boolean setFeedNum(String value) {
		return userDb.setValue(FEED_NUM, value) > 0L;
	}

	public String getFeedNum() {
		String value = userDb.getValue(FEED_NUM);
		return (value == null ? "0" : value);
	}

	public boolean setName(String value) {
		return userDb.setValue(NAME, value) > 0L;
	}

	public String getName() {
		String name = userDb.getValue(NAME);
		return name == null ? "" : name;
	}

	public boolean setTalentUsePasword(String value) {
		return userDb.setValue(TALENT_USE_PASSWORD, value) > 0L;
	}

	public String getTalentUsePassword() {
		String pw = userDb.getValue(TALENT_USE_PASSWORD);
		return pw == null ? "" : pw;
	}

	public boolean setKey(String value) {
		return userDb.setValue(KEY, value) > 0L;
	}

	public String getKey() {
		String key = userDb.getValue(KEY);
		return key == null ? "" : key;
	}

	public boolean setCommonID(String value) {
		return userDb.setValue(COMMON_ID, value) > 0L;
	}

	public String getCommonId() {
		String id = userDb.getValue(COMMON_ID);
		return (id == null ? "" : id);
	}

	/**
	 * The caller's memberID string is used directly as the tab_user key. It shares that table with
	 * fixed keys such as "member_id", and a matching string would overwrite that row.
	 */
	public boolean setUUID(String memberID, String value) {
		return userDb.setValue(memberID, value) > 0L;
	}

	/**
	 * A missing row gives "0", the same as getMemberId.
	 */
	public String getUUID(String memberID) {
		String id = userDb.getValue(memberID);
		return (id == null ? "0" : id);
	}

	/**
	 * tabid is used as a raw tab_user key, as in setUUID; clearAllItem erases these rows along
	 * with the rest of the table.
	 */
	public boolean setFoodTab(String tabid, String value) {
		return userDb.setValue(tabid, value) > 0L;
	}

	public String getFoodTab(String tabid) {
		String id = userDb.getValue(tabid);
		return (id == null ? "0" : id);
	}
}
