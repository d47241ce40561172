/*
 * Application subclass that, when the process starts, fills public static request-header fields
 * (app version, hashed id, brand, SDK level, model, app name, network type), passes the app id to
 * BririVioAppConfig and sets up the shared ImageLoader. These fields are set once per process in
 * onCreate. The static exit and exitNow give any activity one way to stop the background message
 * service and end the process, with or without a confirmation dialog.
 */
package com.bririvio.imovie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.bririvio.personal.util.MD5Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LanbeliaApplication extends Application {
	
	public static final String EXTRAS_FILM_INFO = "com.lanbelia.bririvio.imovie.file.info";
	/*处理结果状况*/
	public final static int RESULT_SUCCESS = 100;	//成功
	public final static int RESULT_FAIL = 101;		//失败
	
	
	public final static String PLATFORM = "android";//平台号
	public final static String mAppID = "6";
	/**
	 * Not final, so this fixed default can be replaced at runtime.
	 */
	public static  String mDevicetoken = "fsjlkfs";//推送服务的设备标识
	public final static String mLanguage = "zh";
	
	public static final String TAB_MORE = "TAB_MORE";//更多
	public static final String TAB_SHOPPING = "TAB_SHOPPING";//购物
	public static final String TAB_PROVIDENT_FUND = "TAB_PROVIDENT_FUND";//公积金
	public static final String TAB_SOCIAL_SECURITY = "TAB_SOCIALSECURITY";//社保卡
	public static final String TAB_INSURANCE_POLICY = "TAB_INSURANCE_POLICY";//保单
	public static final String TAB_WOCHACHA = "TAB_WOCHACHA";//我查查
	public static final String TAB_UTILITIES = "TAB_UTILITIES";//生活缴费
	
	//请求头参数
	public static String mDname;
	public static String mAppType = "xxxxx";
	public static String mAppVersion;
	public static String mDeviceVersion;
	public static String mModel;
	public static String mFrom;
	
	
	public static String mDid;
	public static int mNetType;
	/**
	 * exit compares this with 100: 100 exits at once, while the default 0 or any other value shows
	 * a confirmation dialog first.
	 */
	public static int formWhere = 0;

	public LanbeliaApplication() {
		super();
	}
	
	/**
	 * Runs once per process before any activity. ImageLoader gets 3 loader threads at priority
	 * NORM_PRIORITY - 2 (5 - 2 = 3), a 1,500,000-byte memory cache that keeps one size per image,
	 * and disk cache file names hashed with MD5.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must run before BririVioAppConfig.initHeader and before any request, since those read the
		// static header fields set here.
		initHeader();
		
		// 初始化KunShanAppConfig请求头
		BririVioAppConfig.getInstance().initHeader(this, mAppID);
		
		// 初始化ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())  
        .threadPoolSize(3)  
        .threadPriority(Thread.NORM_PRIORITY - 2)  
        .memoryCacheSize(1500000)  
        .denyCacheImageMultipleSizesInMemory()  
        .discCacheFileNameGenerator(new Md5FileNameGenerator())  
        .build();  
		// Initialize ImageLoader with configuration.  
		ImageLoader.getInstance().init(config); 
	}
	

	/**
	 * 设置请求头部信息
	 */
	private void initHeader(){
		// May be null when the package info lookup fails.
		mAppVersion = getVersion();
		// Hashes a fixed literal, not a value read from the device.
		mDid = getEncryptCode("011472001975695");
		// 品牌
    	mDname = android.os.Build.BRAND;
    	mDeviceVersion = android.os.Build.VERSION.SDK; // 版本号
    	mModel = android.os.Build.MODEL; // 型号
    	mFrom = getString(R.string.app_name); // 应用名
    	// 网络类型
    	mNetType = NetworkManager.searchNetworkType(this);
	}

	/**
	 * Reads versionName for this app's own package; on NameNotFoundException it prints the trace
	 * and returns null.
	 */
	private String getVersion(){
		String version = null;
		try {
			PackageInfo mpackageManager = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = mpackageManager.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/*获取手机串号*/
	private String getIMEI(){
		// On Android this call requires the READ_PHONE_STATE permission.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		return telephonyManager.getDeviceId();  
	}
	
	public String getEncryptCode(String src){
		return MD5Util.getMD5Str(src);
	}
	
	/**
	 * Must be called on the UI thread because it may show a dialog bound to the given activity.
	 */
	public static void exit(final Activity activity) {
		
		if(formWhere == 100){
			exitNow(activity);
		}else{
			new AlertDialog.Builder(activity)
			.setTitle("您确定要退出吗?")
			.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// When getAutoLogin() returns 0, the in-memory member id and all saved preference
				// items are cleared before exit; any other value keeps them for the next launch.
				final UserInfoSharedPreferences mSPUtil = UserInfoSharedPreferences.getInstance(activity);
				// 判断是否自动登录
				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();
				}
				
				exitNow(activity);
			}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			//取消退出，不用作任何事
			}}).show();
		}
	}
   /**
    * The message service is stopped first. System.exit(0) then ends the whole process, so no later
    * activity callbacks run.
    */
   public static void exitNow(Activity activity){
	   Intent messageIntent = new Intent(activity, GetNewsBoxServer.class);
       activity.stopService(messageIntent);
       System.exit(0);
   }
}
