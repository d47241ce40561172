/*
 * Loads images by URL without blocking: loadDrawable returns a cached Drawable at once, or starts
 * a thread that downloads it and hands the result to a Handler, which stores it in the cache and
 * calls back. Entries are soft references, so the system may clear them under memory pressure and
 * the next call downloads again.
 */
package com.bririvio.imovie.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片：有缓存直接返回，否则开线程下载，下载完在主线程回调。
 * 缓存只在主线程读写（回调的 Handler 里写入）。
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();

	public AsyncImageLoader() {
	}

	/**
	 * 在主线程调用。缓存里有则返回它，否则返回 null，下载完后回调 imageCallback。
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = mImageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		// The Handler binds to the calling thread's looper, so that thread must have one; this is
		// why loadDrawable has to run on the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				// A failed download stores a soft reference to null, which the check above treats
				// as a miss, and the callback is still called with null.
				mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				imageCallback.imageLoaded(drawable, imageUrl);
			}
		};
		// Each miss starts its own thread, so two calls for the same URL before the first finishes
		// download it twice.
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	/**
	 * 下载失败（包括空地址）返回 null。
	 */
	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(is, "src");
			is.close();
			return drawable;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
