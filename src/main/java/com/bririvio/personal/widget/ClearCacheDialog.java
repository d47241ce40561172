package com.bririvio.personal.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.bririvio.personal.util.ClearCacheFileUtil;
import com.bririvio.personal.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * Dialog builder that shows the current cache size and, on confirm, clears the image loader's
 * memory and disc caches.
 */
public class ClearCacheDialog extends AlertDialog.Builder {
	private Context mContext;
	private File cacheFile;

	private String cacheSize;

	public ClearCacheDialog(Context context) {
		super(context);
		mContext = context;
		initData();
	}

	private void initData() {
		// The size is measured once, when the dialog is built, so the message and the success
		// toast show that same value even if the cache changes before confirmation.
		cacheSize = setCacheSize();
		setIcon(android.R.drawable.ic_delete);
		setTitle("清空缓存");
		setMessage("共有" + cacheSize + "缓存，您确定要清空吗？");
		setPositiveButton("清空", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The toast is shown before the caches are actually cleared, and it reports the
				// size measured at construction.
				ToastUtil.shortToast(mContext, cacheSize + "缓存清空成功");
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache(); // 清除缓存
				imageLoader.clearDiscCache();
				dialog.dismiss();
			}
		});
		setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Measures the external app cache when external storage is mounted, otherwise the internal
	 * cache dir; returns "" if measuring throws.
	 */
	private String setCacheSize() {
		cacheFile = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheFile = getExternalCacheDir(mContext);
		}
		// Covers both unmounted storage and a failed attempt to create the external directory.
		if (cacheFile == null) {
			cacheFile = mContext.getCacheDir();
		}
		String cacheSize = "";
		try {
			cacheSize = ClearCacheFileUtil.FormetFileSize(ClearCacheFileUtil
					.getDirectorySize(cacheFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Presumably the formatter yields ".00B" for an empty directory; it is shown as "0.00K"
		// instead.
		if (".00B".equals(cacheSize)) {
			cacheSize = "0.00K";
		}
		return cacheSize;
	}

	/**
	 * Returns a directory used for caching content
	 */
	private File getExternalCacheDir(Context context) {
		File dataDir = new File(new File(Environment
				.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(
				new File(dataDir, context.getPackageName()), "cache");
		// The ".nomedia" file is created in Android/data rather than in the app's own folder, and
		// only when the cache dir does not exist yet.
		if (!appCacheDir.exists()) {
			try {
				new File(dataDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				Log.w(ImageLoader.TAG,
						"Can't create \".nomedia\" file in application external cache directory"
								+ e);
			}
			// Returning null here makes the caller fall back to the internal cache dir.
			if (!appCacheDir.mkdirs()) {
				Log.w(ImageLoader.TAG,
						"Unable to create external cache directory");
				return null;
			}
		}
		return appCacheDir;
	}
}
