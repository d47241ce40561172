package com.bririvio.personal.db;

import android.content.Context;

/**
 * 
 * @ClassName AppSettingDB
 * @Description 应用设置
 * 
 */
public class AppSettingDB {
	private static AppSettingDB appSettingDB;
	private static SettingDB mDB;
	private static String PUSH_OPEN = "push_open";

	/**
	 * The context is only used on the first call. Later calls return the existing instance and
	 * ignore their argument.
	 */
	public static AppSettingDB getInstance(Context context) {
		if (appSettingDB == null) {
			synchronized (AppSettingDB.class) {
				if (appSettingDB == null) {
					appSettingDB = new AppSettingDB();
					mDB = SettingDB.getInstance(context);
				}
			}
		}
		return appSettingDB;
	}

	/**
	 * 设置推送服务开关
	 * @param isStart true 开启 false 关闭
	 */
	public void setPushServerOpen(boolean isStart){
		// "On" is stored as an empty string and "off" as "0".
		mDB.setValue(PUSH_OPEN, isStart?"":"0");
	}
	
	/**
	 * 获取推送服务开关状态
	 * @return true 开启 false 关闭
	 */
	public boolean getPushServerOpen(){
		// Any value other than "0" reads as on, including a key that was never written.
		return !"0".equals(mDB.getValue(PUSH_OPEN));
	}
	
	private AppSettingDB() {
	}
}
