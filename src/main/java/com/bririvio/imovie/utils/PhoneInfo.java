/*
 * Reads one value from the application's manifest meta-data, returning an empty string when the
 * key or bundle is absent or the package lookup fails.
 */
package com.bririvio.imovie.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 手机和安装包信息
 */
public class PhoneInfo {

	/**
	 * 读取清单中application的meta-data，如渠道号；没有时返回""
	 */
	public static String getChanel(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// toString is needed because manifest meta-data may hold numbers or booleans, not only
			// strings.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return info.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
