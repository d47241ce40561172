/*
 * Static helpers that add up a directory tree's size, format a byte count with two decimals and a
 * unit, and delete files older than a given time.
 */
package com.bririvio.imovie.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小和清理
 */
public class ClearCacheFileUtil {

	/**
	 * 目录下所有文件的字节数
	 */
	public static long getDirectorySize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles returns null for a path that is not a directory or cannot be read; such a path
		// counts as 0 bytes.
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirectorySize(file) : file.length();
			}
		}
		return size;
	}

	/**
	 * 如 1536 -> "1.50K"，0 -> ".00B"
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			// Example: 1572864 bytes is past the K range, so 1572864 / 1048576 = 1.5 gives
			// "1.50M".
			return df.format((double) size / 1048576) + "M";
		}
		return df.format((double) size / 1073741824) + "G";
	}

	/**
	 * 删除目录下修改时间早于curTime的文件，返回删除的个数
	 */
	public static int clearCacheFolder(File dir, long curTime) {
		int deleted = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleted += clearCacheFolder(file, curTime);
				}
				// Runs after the recursion, so a directory is removed only if it is old enough and
				// File.delete succeeds, which needs it to be empty; deleted directories count
				// toward the total like files.
				if (file.lastModified() < curTime && file.delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}
}
