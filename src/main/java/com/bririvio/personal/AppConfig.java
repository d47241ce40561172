/*
 * Holds app-wide storage paths under a BririVio folder, plus dp/px conversion helpers. The paths
 * come in pairs: one under external storage and one under the download cache directory. initPath
 * picks a pair by whether external storage is available, then creates the image-cache and download
 * folders there.
 */
package com.bririvio.personal;

import android.content.Context;
import android.os.Environment;

import com.bririvio.personal.util.FileTools;

import java.io.File;

/**
 * 应用常量
 */
public class AppConfig {

	public static final String APP_NAME="BririVio";
    public static final String TYPE_JPG = ".png";

	/**
	 * 获取SD卡路径
	 */
	public static String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * 获取下载缓存目录路径
	 */
	public static String DATA_PATH = Environment
			.getDownloadCacheDirectory().getAbsolutePath();

	/**
	 * 图片缓存路径
	 */
	public static final String IMAGE_SD_CACHE_PATH = SD_PATH + "/" + APP_NAME
			+ "/image_cache/";
	public static final String IMAGE_DATA_CACHE_PATH = DATA_PATH + "/"
			+ APP_NAME + "/image_cache/";

	/**
	 * 下载文件保存路径
	 */
	public static final String DOWNLOAD_SD_PATH = SD_PATH + "/" + APP_NAME
			+ "/download/";
	public static final String DOWNLOAD_DATA_PATH = DATA_PATH + "/"
			+ APP_NAME + "/download/";

	/**
	 * 应用根目录
	 */
	public static final String ROOT_SD_PATH = SD_PATH + "/" + APP_NAME + "/";
	public static final String ROOT_DATA_PATH = DATA_PATH + "/" + APP_NAME
			+ "/";
	
	/**
	 * 裁剪后图片保存名称
	 */
	public static final String CROP_LOGO = "/crop_logo.png";
	/**
	 * 拍照后生成图片文件
	 */
	public static File CamerPhotoFile;
	/**
	 * 初始化缓存路径
	 */
	public static void initPath() {
		// Only the chosen pair of folders is created; mkdirs also creates missing parents such as
		// the app root folder.
		if (FileTools.isExternalStorage()) {
			File temp = new File(IMAGE_SD_CACHE_PATH);
			if (!temp.exists()){
				temp.mkdirs();
			}
			File temp2 = new File(DOWNLOAD_SD_PATH);
			if (!temp2.exists()){
				temp2.mkdirs();
			}
		} else {
			File temp = new File(IMAGE_DATA_CACHE_PATH);
			if (!temp.exists()){
				temp.mkdirs();
			}
			File temp2 = new File(DOWNLOAD_DATA_PATH);
			if (!temp2.exists()){
				temp2.mkdirs();
			}
		}
	}

	/**
	 * 根据手机分辨率从DP转成PX
	 */
	public static int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest whole number:
		// 11dp at density 1.5 gives 16.5 + 0.5 = 17.0, stored as 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机分辨率PX(像素)转成DP
	 */
	public static int pxToDip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// This uses the same rounding: 25px at density 2.0 gives 12.5 + 0.5 = 13.0, stored as 13.
		return (int) (pxValue / scale + 0.5f);
	}

}
