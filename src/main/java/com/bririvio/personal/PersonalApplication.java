/*
 * An Application subclass that fills static request-header fields once in onCreate: app version,
 * an MD5 device id, build brand, SDK and model, app name and network type. Unlike
 * BririVioAppConfig, it needs no separate setup call. Its device id is hashed from a fixed
 * literal, not read from the phone.
 */
package com.bririvio.personal;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.MD5Util;

/**
 * 应用入口，初始化请求头信息
 *
 */
public class PersonalApplication extends Application {
    public static final String PLATFORM = "android";
    public static final String mLanguage = "zh";
    /**
     * This app id is "2", while BririVioAppConfig defaults to "1".
     */
    public static final String mAppID = "2";
    public static String mAppVersion;
    public static String mDid;//设备标识（MD5）
    public static String mDname;//设备名称
    public static String mDeviceVersion;//设备操作系统的版本
    public static String mModel;//设备型号
    public static String mFrom;//来源（应用名称）
    public static String mDevicetoken = "fsjlkfs";
    public static String mAppType = "xxxxx";
    public static int mNetType;//网络类型

    public void initHeader() {
        mAppVersion = getVersion();
        // Hashes a fixed literal, so every install reports the same device id.
        mDid = getEncryptCode("011472001975695");
        mDname = Build.BRAND;
        mDeviceVersion = Build.VERSION.SDK;
        mModel = Build.MODEL;
        mFrom = getString(R.string.app_name);
        mNetType = NetworkManager.searchNetworkType(this);
    }

    /**
     * 生成md5密文
     */
    public String getEncryptCode(String data) {
        return MD5Util.getMD5Str(data);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initHeader();
    }

    /**
     * 获取当前应用版本号
     */
    private String getVersion() {
        // Returns null, not an empty string, when the package lookup fails.
        String versionName = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
