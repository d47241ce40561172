/*
 * A lazily created singleton whose initHeader fills static request-header fields: app version, an
 * MD5 of the device IMEI, build brand, SDK and model, app name, network type and the stored member
 * id. initHeader must run before getUID or the private helpers, because they read the context it
 * stores.
 */
package com.bririvio.personal;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.MD5Util;

/**
 * 项目常量
 *
 */
public class BririVioAppConfig {
    public static final String LANGUAGE = "zh";
    public final static String PLATFORM = "1";
    private static BririVioAppConfig mAppConfig;
    /**
     * Stays PLATFORM until initHeader replaces it with the given app id.
     */
    public static String mAppId = PLATFORM;
    public static String mAppVersion;
    public static String mImei;
    public static String mDeviceName;
    public static String mDeviceVersion;
    public static String mDeviceModel;
    public static String mFrom;
    public static int mNetType;
    /**
     * BaseCenterActivity also overwrites this after a successful login.
     */
    public static String mMemberID;// 会员ID
    private Application mContext;

    public static BririVioAppConfig getInstance() {
        if (mAppConfig == null) {
            mAppConfig = new BririVioAppConfig();
        }
        return mAppConfig;
    }

    public void initHeader(Application context) {
        initHeader(context, PLATFORM);
    }

    public void initHeader(Application context, String app_id) {
        mContext = context;
        mAppId = app_id;
        mAppVersion = getVersion();
        // Only the MD5 digest of the IMEI is kept, not the raw id.
        mImei = getEncryptCode(getIMEI());
        mDeviceName = Build.BRAND;
        mDeviceVersion = Build.VERSION.SDK;
        mDeviceModel = Build.MODEL;
        mFrom = mContext.getString(R.string.app_name);
        mNetType = NetworkManager.searchNetworkType(mContext);
        // Reads the member id saved by an earlier login, so the value is whatever the preferences
        // hold at this point.
        mMemberID = getUID();
    }

    /**
     * 获取当前应用版本号
     */
    private String getVersion() {
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取手机的IMEI
     */
    private String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // A null device id becomes an empty string, so MD5Util always receives a non-null value.
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /**
     * 生成md5密文
     */
    public String getEncryptCode(String data) {
        return MD5Util.getMD5Str(data);
    }

    /**
     * 获取已保存的会员ID
     */
    public String getUID() {
        UserInfoSharedPreferences mSPUtil = UserInfoSharedPreferences.getInstance(mContext);
        return mSPUtil.getMemberId();
    }
}
