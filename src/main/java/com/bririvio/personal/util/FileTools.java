/*
 * Static helpers for external storage and bitmap files. Two methods pass straight through to the
 * shared AsyncImageLoader instance, one reads free space with StatFs, and one writes a PNG.
 */
package com.bririvio.personal.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 存储卡和图片文件工具
 */
public class FileTools {

	/**
	 * 存储卡是否可用
	 */
	public static boolean isExternalStorage() {
		return AsyncImageLoader.getInstance().avaiableSdcard();
	}

	/**
	 * 存储卡剩余空间是否不足1M
	 */
	public static boolean storageIsFull() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiply, so large cards cannot overflow int; e.g. 200
		// free blocks of 4096 bytes give 819200, under 1048576, so the result is true.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() < 1024 * 1024;
	}

	/**
	 * 把图片以PNG保存为dir + fileName（fileName以"/"开头）
	 */
	public static void writeBitmap(String dir, String fileName, Bitmap bitmap) {
		// Missing directories are created first. fileName is appended as is, and write errors are
		// only printed, not reported to the caller.
		new File(dir).mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dir + fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		return AsyncImageLoader.getInstance().getRCB(bitmap, radius);
	}
}
