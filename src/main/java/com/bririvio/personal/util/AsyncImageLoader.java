/*
 * Loads bitmaps by URL through three tiers: a process-wide map of soft references, a file cache on
 * external storage (or an app data directory when that storage is not mounted), and an HTTP
 * download run on a ten-thread pool. The load methods return a bitmap at once when memory or disk
 * has it, and otherwise return null and later deliver the downloaded bitmap through the shared
 * handler to an ImageCallback. Downloads are decoded at a reduced sample size, put in the memory
 * map and written to disk on separate threads, so the next lookup hits memory or disk. The view
 * helpers wrap this for list rows, switchers, avatars and ad images.
 */
package com.bririvio.personal.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bririvio.personal.AppConfig;
import com.bririvio.personal.util.GPSVolume.ThreeGVolumeListner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	/**
	 * Single shared instance, so the memory cache and thread pool are common to every caller of
	 * getInstance().
	 */
	private static AsyncImageLoader mImageLoader = new AsyncImageLoader();

	// softReference是软引用，它是为了更好的为了系统回收变量
	public Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	/**
	 * After shutdownThreadPool, the load methods skip downloading, return null and never invoke
	 * their callback.
	 */
	public ExecutorService pool = Executors.newFixedThreadPool(10); // 固定线程池

	private AsyncImageLoader() {
	}

	public static AsyncImageLoader getInstance() {
		return mImageLoader;
	}

	/**
	 * shutdownNow also interrupts tasks already running; the pool cannot be restarted, so this is
	 * a final step for the singleton.
	 */
	public void shutdownThreadPool() {
		// 关闭线程池
		pool.shutdownNow();
	}

	/**
	 * True even for an entry whose bitmap was reclaimed or whose download failed.
	 */
	public boolean iscontainImage(String url) {
		return imageCache.containsKey(url);
	}

	/**
	 * <p>
	 * This method is from the url to get the image data stream to read,
	 * </p>
	 * 
	 * @param urlPath
	 *            URL
	 * @return byte[] byte data, or null on failure
	 */
	public byte[] getImageFromURL(String urlPath) {
		// Returns null for a malformed URL, any I/O error or any status other than 200; only a 200
		// response is read into bytes.
		byte[] data = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30000); // 设置连接超时时间
			is = conn.getInputStream(); // 通过输入流获取图片数据
			if (conn.getResponseCode() == 200) {
				data = readInputStream(is); // 获得图片的二进制数据
			} else {
				Log.v("", "net state" + conn.getResponseCode());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				conn.disconnect();
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * <p>
	 * This method reads a stream fully into a byte array
	 * </p>
	 * 
	 * @param is
	 *            input stream, closed afterwards
	 * @return byte[] byte data
	 */
	public byte[] readInputStream(InputStream is) {
		// Null comes back when the read runs out of memory or fails with an IOException, because
		// complete stays false; the caller's stream is closed either way.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies in 1 KB chunks; a 3000-byte body takes three reads of 1024, 1024 and 952 bytes.
		byte[] buffer = new byte[1024];
		int length = -1;
		boolean complete = false;
		try {
			while ((length = is.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			baos.flush();
			complete = true;
		} catch (OutOfMemoryError e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] data = null;
		try {
			if (complete) {
				data = baos.toByteArray();
			}
		} catch (OutOfMemoryError e) {
		}

		try {
			is.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Recycles every live cached bitmap before emptying the map, so no view may still be
	 * displaying one of them after this call.
	 */
	public void clearImageMap() {
		Log.v("", "clear_small_ImageMap begin");
		SoftReference<Bitmap> softvalue;
		Bitmap value;
		Iterator<Entry<String, SoftReference<Bitmap>>> iter = imageCache.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, SoftReference<Bitmap>> entry = iter.next();
			softvalue = entry.getValue();
			value = softvalue.get();
			if (value != null && !value.isRecycled()) {
				value.recycle();
			}
		}
		imageCache.clear();
		System.gc();
		Log.v("", "clear_small_ImageMap end");
	}

	/**
	 * <li>get bitmap data on disk</li>
	 * 
	 * @param imageUrl
	 */
	public Bitmap getBitmapFromDisk(final String imageUrl) {
		// Reads the same directory the save path used: the sd cache when external storage is
		// mounted, else the data directory. A hit is also placed in the memory cache.
		Bitmap drawable = null;
		if (avaiableSdcard()) {
			drawable = getPic_Draw_ByPath(AppConfig.IMAGE_SD_CACHE_PATH, imageUrl);
			if (drawable != null) {
				Log.v("", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
				} catch (OutOfMemoryError e) {
					return drawable;
				}
				return drawable;
			}
		} else {
			drawable = getPic_Draw_ByPath(AppConfig.IMAGE_DATA_CACHE_PATH, imageUrl);
			if (drawable != null) {
				Log.v("", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
				} catch (OutOfMemoryError e) {
					return drawable;
				}
				return drawable;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * This method to start a new thread from the network to get a picture, and
	 * the image will be buffered in memory storage, in order to take advantage
	 * of next
	 * </p>
	 * 
	 * @param imageUrl
	 * @param callback
	 *            If the specified url in the in-store, you do not need to
	 *            execute callback
	 * @return
	 */
	public Bitmap loadDrawable(Context context, final String imageUrl, final ImageCallback callback, boolean bigger) {
		// Lookup order is memory, then disk, then network; only the network path is asynchronous
		// and reports through the callback.
		if (imageCache.containsKey(imageUrl)) { // Get the data from the memory
			// cache.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap drawable = softReference.get();
			if (drawable != null) {
				Log.v("", "get bitmap from cache");
				return drawable;
			}
		}
		if (avaiableSdcard()) {
			Bitmap d = getPic_Draw_ByPath(AppConfig.IMAGE_SD_CACHE_PATH, imageUrl);
			if (d != null) {
				Log.v("", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(d));
				} catch (Exception e) {
					// Only the data-directory branch below clears the whole cache when the put
					// runs out of memory.
					Log.v("", e.getMessage());
					return d;
				}
				return d;
			}
		} else {
			Bitmap d = getPic_Draw_ByPath(AppConfig.IMAGE_DATA_CACHE_PATH, imageUrl);
			if (d != null) {
				Log.v("", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(d));
				} catch (OutOfMemoryError e) {
					clearImageMap();
					return d;
				}

				return d;
			}
		}

		// download from the network on the thread pool

		if (!pool.isShutdown()) {
			// Runs on a pool thread; the bitmap, URL and callback travel in a Message so the
			// callback runs on the handler's thread.
			Runnable task = new Runnable() {
				public void run() {
					Log.v("", "get bitmap from net");
					// May be null when the download or decode failed; the message is still sent,
					// so callbacks must check for null.
					Bitmap drawable = getBitmapFromURL(imageUrl, context);
					try {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					} catch (OutOfMemoryError e) {
					}

					// use handler send data to UI thread
					Message message = handler.obtainMessage(0, drawable);
					message.getData().putString("imageUrl", imageUrl);
					message.getData().putSerializable("callback", callback);
					handler.sendMessage(message);
				}
			};
			pool.execute(task);
		}
		return null;
	}

	/**
	 * Same three-tier lookup as loadDrawable, but network images are sampled by byte size through
	 * getMiddleBitmapFromURL.
	 */
	public Bitmap middleLoadDrawable(Context context, final String imageUrl, final ImageCallback callback, boolean bigger) {
		if (imageCache.containsKey(imageUrl)) { // Get the data from the memory
			// cache.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap drawable = softReference.get();
			if (drawable != null) {
				Log.v("", "get bitmap from cache");
				return drawable;
			}
		}
		if (avaiableSdcard()) {
			Bitmap d = getPic_Draw_ByPath(AppConfig.IMAGE_SD_CACHE_PATH, imageUrl);
			if (d != null) {
				Log.v("", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(d));
				} catch (OutOfMemoryError e) {
					return d;
				}
				return d;
			}
		} else {
			Bitmap d = getPic_Draw_ByPath(AppConfig.IMAGE_DATA_CACHE_PATH, imageUrl);
			if (d != null) {
				Log.v("", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(d));
				} catch (OutOfMemoryError e) {
					return d;
				}

				return d;
			}
		}

		// download from the network on the thread pool

		if (!pool.isShutdown()) {
			Runnable task = new Runnable() {
				public void run() {
					Log.v("", "get bitmap from net");
					Bitmap drawable = getMiddleBitmapFromURL(imageUrl, context);
					try {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					} catch (OutOfMemoryError e) {
					}
					// use handler send data to UI thread
					Message message = handler.obtainMessage(0, drawable);
					message.getData().putString("imageUrl", imageUrl);
					message.getData().putSerializable("callback", callback);
					handler.sendMessage(message);
				}
			};
			pool.execute(task);
		}
		return null;
	}

	/**
	 * Same lookup again, with network images sampled against a 200-pixel height through
	 * getBiggerBitmapFromURL.
	 */
	public Bitmap loadBiggerDrawable(Context context, final String imageUrl, final ImageCallback callback, boolean bigger) {
		if (imageCache.containsKey(imageUrl)) { // Get the data from the memory
			// cache.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap drawable = softReference.get();
			if (drawable != null) {
				Log.v("", "get bitmap from cache");
				return drawable;
			}
		}
		if (avaiableSdcard()) {
			Bitmap d = getPic_Draw_ByPath(AppConfig.IMAGE_SD_CACHE_PATH, imageUrl);
			if (d != null) {
				Log.v("", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(d));
				} catch (OutOfMemoryError e) {
					return d;
				}
				return d;
			}
		} else {
			Bitmap d = getPic_Draw_ByPath(AppConfig.IMAGE_DATA_CACHE_PATH, imageUrl);
			if (d != null) {
				Log.v("", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(d));
				} catch (OutOfMemoryError e) {
					return d;
				}

				return d;
			}
		}

		// download from the network on the thread pool

		if (!pool.isShutdown()) {
			Runnable task = new Runnable() {
				public void run() {
					Log.v("", "get bitmap from net");
					Bitmap drawable = getBiggerBitmapFromURL(imageUrl, context);
					try {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					} catch (OutOfMemoryError e) {
					}

					// use handler send data to UI thread
					Message message = handler.obtainMessage(0, drawable);
					message.getData().putString("imageUrl", imageUrl);
					message.getData().putSerializable("callback", callback);
					handler.sendMessage(message);
				}
			};
			pool.execute(task);
		}
		return null;
	}

	/**
	 * Memory-only lookup; it never reads disk or starts a download, and returns null on a miss or
	 * a reclaimed reference.
	 */
	public Bitmap loadDrawable(final String imageUrl) {
		Bitmap drawable = null;
		if (imageCache.containsKey(imageUrl)) { // Get the data from the memory
			// cache.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			drawable = softReference.get();
		}
		return drawable;
	}

	/**
	 * <p>
	 * This method to download image from the new thread
	 * </p>
	 * 
	 * @param imageUrl
	 *            Picture URL
	 */
	public void saveImageFromUrl(final String imageUrl) {

		// The cache file name is the text after the last slash; with no slash, lastIndexOf gives
		// -1 and the whole URL is used.
		String temp = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		String filePath = AppConfig.IMAGE_SD_CACHE_PATH + temp;
		File file = new File(filePath);
		Log.i("test", "large file.exists()  : " + file.exists());
		// Only the sd cache is checked here, while saveImage may write to the data directory when
		// storage is not mounted. The download runs on a new thread, outside the pool.
		if (!file.exists()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					saveImage(imageUrl);
				}
			}).start();

		}
	}

	/** maps an image url to its cache file path on the sd card */
	public String getPathUrl2Path(String imageUrl) {
		// Returns null when the URL ends with a slash, since the last segment is then empty.
		String path = null;
		String temp = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		if (!"".equals(temp)) {
			path = AppConfig.IMAGE_SD_CACHE_PATH + temp;
		}
		return path;
	}

	protected Bitmap getBitmapFromURL(String urlPath, Context context) {
		Bitmap bitmap = null;
		// The URL is trimmed before fetching but not when naming the saved file.
		byte[] imageByte = getImageFromURL(urlPath.trim());
		if (imageByte != null) {
			// The context is notified only after bytes actually arrived.
			if (context instanceof ThreeGVolumeListner) {
				ThreeGVolumeListner listener = (ThreeGVolumeListner) context;
				listener.sendInformMessageDeal();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode reads only the dimensions into options and returns no bitmap.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
			options.inJustDecodeBounds = false;
			// Sample size is the height in hundreds of pixels: an 850-pixel-high image gives 8; an
			// 80-pixel one gives 0, raised to 1. Undecodable data reports outHeight -1, which also
			// ends up as 1.
			int be = (int) (options.outHeight / (float) 100);
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;
			try {
				bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
				// savePic ignores a null bitmap, so a failed decode writes nothing.
				savePic(bitmap, urlPath);
			} catch (OutOfMemoryError e) {
			}

		}
		return bitmap;
	}

	protected Bitmap getMiddleBitmapFromURL(String urlPath, Context context) {
		Bitmap bitmap = null;
		byte[] imageByte = getImageFromURL(urlPath.trim());
		Log.v("", "urlPath" + urlPath);
		if (imageByte != null) {
			if (context instanceof ThreeGVolumeListner) {
				ThreeGVolumeListner listener = (ThreeGVolumeListner) context;
				listener.sendInformMessageDeal();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
			options.inJustDecodeBounds = false;
			Log.v("", "imageByte.length" + imageByte.length);
			// sample size grows by one for every 50 KB of data
			int be = imageByte.length / 51200;
			Log.v("", "options.inSampleSize" + be);
			if (be <= 0) {
				be = 1;
			}
			Log.v("", "options.inSampleSize" + be);
			options.inSampleSize = be;
			try {
				bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
				savePic(bitmap, urlPath);
			} catch (OutOfMemoryError e) {
			}

		}
		return bitmap;
	}

	protected Bitmap getBiggerBitmapFromURL(String urlPath, Context context) {
		Bitmap bitmap = null;
		byte[] imageByte = getImageFromURL(urlPath.trim());
		if (imageByte != null) {
			if (context instanceof ThreeGVolumeListner) {
				ThreeGVolumeListner listener = (ThreeGVolumeListner) context;
				listener.sendInformMessageDeal();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
			options.inJustDecodeBounds = false;
			// Height measured against 200 pixels: 1200 pixels gives 6, 150 gives 0, which is
			// raised to 1.
			int be = (int) (options.outHeight / (float) 200);
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;
			try {
				bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
				savePic(bitmap, urlPath);
			} catch (OutOfMemoryError e) {
			}
		}
		return bitmap;
	}

	/**
	 * Decodes the stream at full size and hands it to savePic; an out-of-memory decode is dropped
	 * silently.
	 */
	public void saveImage(String imageUrl) {
		HttpURLConnection conn;
		InputStream inputStream;
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.connect();
			inputStream = conn.getInputStream();
			Options opts = new Options();
			opts.inSampleSize = 1;
			bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
			savePic(bitmap, imageUrl);
			inputStream.close();
			conn.disconnect();
		} catch (OutOfMemoryError e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each write runs on its own new thread; the inner Thread object serves only as the Runnable
	 * of the outer one.
	 */
	public void savePic(final Bitmap bitmap, final String imageUrl) {
		if (bitmap != null && imageUrl != null && !"".equals(imageUrl)) {
			if (avaiableSdcard()) {
				new Thread(new Thread() {
					public void run() {
						savePicToSdcard(bitmap, imageUrl);
					}
				}).start();
			} else {
				new Thread(new Thread() {
					public void run() {
						saveToDataDir(bitmap, imageUrl);
					}
				}).start();
			}
		}
	}

	/**
	 * Same last-slash naming as the save methods, so a saved URL maps back to its file; decodeFile
	 * yields null when the file is missing or unreadable.
	 */
	public Bitmap getPic_Draw_ByPath(String path, String picName) {
		String temp = picName.substring(picName.lastIndexOf("/") + 1);
		String filePath = path + temp;
		Bitmap mBitmap = null;
		try {
			mBitmap = BitmapFactory.decodeFile(filePath);

		} catch (OutOfMemoryError e) {
		}
		return mBitmap;
	}

	public Bitmap getPicByPath(String path, String picName) {
		// Ad images are named by the text after the last '&' instead of the last slash, matching
		// saveAdImage. For example "x?id=3&ad.jpg" becomes "ad.jpg".
		String temp = picName.substring(picName.lastIndexOf("&") + 1);
		String filePath = path + temp;
		Log.i("test", "filePath :" + filePath);
		Bitmap bitmap = null;
		// A name whose canonical path falls outside the cache directory, such as one climbing with
		// "..", yields null without decoding.
		if (!isWithinDir(path, new File(filePath))) {
			return bitmap;
		}
		try {
			bitmap = BitmapFactory.decodeFile(filePath);

		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}

	private void savePicToSdcard(Bitmap bitmap, String picName) {
		String temp = picName.substring(picName.lastIndexOf("/") + 1);
		String path = AppConfig.IMAGE_SD_CACHE_PATH;
		File f = new File(path + temp);
		// An existing file is never overwritten, so the first saved copy of a name stays. Files
		// are written as PNG, and any exception is swallowed.
		if (!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
				FileOutputStream fOut = null;
				fOut = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Mirror of savePicToSdcard for the data directory, except failures are logged.
	 */
	void saveToDataDir(Bitmap bitmap, String fileName) {
		String temp = fileName.substring(fileName.lastIndexOf("/") + 1);
		String path = AppConfig.IMAGE_DATA_CACHE_PATH;
		File f = new File(path + temp);
		if (!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
				FileOutputStream fOut = null;
				fOut = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.close();
			} catch (Exception e) {
				Log.e("", e.toString());
			}
		}
	}

	public boolean avaiableSdcard() {
		// Only the fully mounted state counts; a read-only mount returns false, so the data
		// directory is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Skip keeps calling the wrapped stream until n bytes are skipped or a call skips nothing: for
	 * n = 100, skips of 60 and 40 return 100, and a skip of 60 followed by 0 returns 60.
	 */
	class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					break;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * 截取圆角图片
	 * 
	 * @param bitmap
	 * @param roundPX
	 *            圆角半径
	 * @return
	 */
	public Bitmap getRCB(Bitmap bitmap, float roundPX) {
		// Returns null when allocation fails, recycling any partly drawn result.
		Bitmap dstbmp = null;
		try {
			dstbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(dstbmp);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			// Clears to transparent, draws an opaque rounded rectangle, then SRC_IN keeps the
			// source only where that rectangle was painted, leaving the corners transparent.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (OutOfMemoryError e) {
			if (dstbmp != null) {
				dstbmp.recycle();
				dstbmp = null;
			}
		}
		return dstbmp;
	}

	public Bitmap getBiggerBitmap(Context context, Bitmap bitmap) {
		// The context must be an Activity or the cast throws. The target is the screen width by a
		// fixed 360-pixel height.
		int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		int h = 360;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the aspect ratio is not kept: on a
		// 480-pixel-wide screen a 240x180 bitmap gets factors 2.0 and 2.0 and becomes 480x360.
		float scaleWidht = (float) w / width;
		float scaleHeight = (float) h / height;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = null;
		try {
			newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError e) {
		}
		return newbmp;
	}

	/**
	 * The row's ImageView must carry the URL as its tag; the callback finds the view by that tag,
	 * so a recycled row showing another URL is not overwritten.
	 */
	public void getListViewLogoItem(Context context, String url, final ImageView cacheImage, final ListView listView) {
		if (!"".equals(url)) {
			Bitmap getImage = loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageDrawable != null && imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageDrawable);
					}
				}
			}, false);
			// Also runs on a miss, setting null so a recycled row drops its previous image until
			// the download arrives.
			cacheImage.setImageBitmap(getImage);
		} else {
			cacheImage.setImageBitmap(null);
		}
	}

	/**
	 * The progress bar stays visible while the image is pending and also when the URL is empty.
	 */
	public void getImageSwitcherItem(Context context, final String url, final ImageView imageView, final ProgressBar progressBar) {
		if (!"".equals(url)) {
			Bitmap loadDrawable = loadBiggerDrawable(context, url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && imageView != null) {
						imageView.setImageBitmap(imageDrawable);
						if (progressBar != null) {
							progressBar.setVisibility(View.INVISIBLE);
						}
					}
				}
			}, false);
			if (loadDrawable != null) {
				imageView.setImageBitmap(loadDrawable);
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			} else {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}

			}
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}

		}
	}

	public void getImageItem(Context context, final String url, final ImageView imageView) {
		if (!"".equals(url)) {
			Bitmap loadDrawable = loadBiggerDrawable(context, url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && imageView != null) {
						imageView.setImageBitmap(imageDrawable);
					}
				}
			}, false);
			if (loadDrawable != null) {
				imageView.setImageBitmap(loadDrawable);
			}
		}
	}

	/**
	 * Both the immediate and the delayed bitmap are passed through
	 * FileTools.getRoundedCornerBitmap with radius 5 before display.
	 */
	public void getAvatarImage(Context context, final String url, final ImageView imageView) {
		if (!"".equals(url)) {
			Bitmap loadDrawable = loadBiggerDrawable(context, url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && imageView != null) {
						Bitmap roundedCornerBitmap = FileTools.getRoundedCornerBitmap(imageDrawable, 5);
						imageView.setImageBitmap(roundedCornerBitmap);
					}
				}
			}, false);
			if (loadDrawable != null) {
				Bitmap roundedCornerBitmap = FileTools.getRoundedCornerBitmap(loadDrawable, 5);
				imageView.setImageBitmap(roundedCornerBitmap);
			}
		}
	}

	/**
	 * Loads an ad image from the disk cache, or downloads it in the background
	 * 
	 * @param context
	 * @param imageUrl
	 * @param callback
	 */

	public Bitmap loadAdImage(Context context, final String imageUrl, final ImageCallback callback) {
		// Ad images bypass the memory cache and look only at disk, using the '&' naming and
		// directory check of getPicByPath.
		if (avaiableSdcard()) {
			Bitmap d = getPicByPath(AppConfig.IMAGE_SD_CACHE_PATH, imageUrl);
			if (d != null) {
				return d;
			}
		} else {
			Bitmap d = getPicByPath(AppConfig.IMAGE_DATA_CACHE_PATH, imageUrl);
			if (d != null) {
				return d;
			}
		}

		// download from the network on the thread pool

		if (!pool.isShutdown()) {
			Runnable task = new Runnable() {
				public void run() {
					Log.v("", "get bitmap from net");
					Bitmap bitmap = null;
					byte[] imageByte = getImageFromURL(imageUrl.trim());
					if (imageByte != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decoded at full size with default options, unlike the sampled downloads.
						bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
						saveAdImage(bitmap, imageUrl);
					}
					// use handler send data to UI thread
					Message message = handler.obtainMessage(0, bitmap);
					message.getData().putString("imageUrl", imageUrl);
					message.getData().putSerializable("callback", callback);
					handler.sendMessage(message);
				}
			};
			pool.execute(task);
		}
		return null;

	}

	private void saveAdImage(final Bitmap bitmap, final String imageUrl) {
		// Nothing is written when external storage is not mounted, although loadAdImage also reads
		// the data directory.
		if (bitmap != null && imageUrl != null && !"".equals(imageUrl) && avaiableSdcard()) {
			new Thread(new Thread() {
				@Override
				public void run() {
					String temp = imageUrl.substring(imageUrl.lastIndexOf("&") + 1);
					String path = AppConfig.IMAGE_SD_CACHE_PATH;
					File f = new File(path + temp);
					// Writes only a new file whose canonical path stays inside the cache
					// directory; it is saved as JPEG and errors are swallowed.
					if (!f.exists() && isWithinDir(path, f)) {
						try {
							f.getParentFile().mkdirs();
							f.createNewFile();
							FileOutputStream fOut = null;
							fOut = new FileOutputStream(f);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							fOut.close();
						} catch (Exception e) {

						}
					}
				}
			}).start();

		}
	}

	private static boolean isWithinDir(String baseDir, File file) {
		try {
			// Canonical paths resolve "." and ".." segments, so the comparison uses the real
			// location; a null base is treated as the current directory.
			String base = new File(baseDir == null ? "" : baseDir).getAbsoluteFile().getCanonicalPath();
			// The trailing separator keeps a sibling such as "/cache2/x" from matching a base of
			// "/cache".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			// Any IOException while resolving paths counts as outside.
			return file.getAbsoluteFile().getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void getADImage(Context context, final String url, final ImageView imageView) {
		if (!"".equals(url)) {
			Bitmap loadDrawable = loadAdImage(context, url, new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && imageView != null) {
						// Both the immediate and the delayed bitmap are shown with FIT_CENTER
						// scaling.
						imageView.setScaleType(ScaleType.FIT_CENTER);
						imageView.setImageBitmap(imageDrawable);
					}
				}
			});
			if (loadDrawable != null) {
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setImageBitmap(loadDrawable);
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that built the singleton; callbacks touch views, which expects that to be the UI
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			String imageUrl = message.getData().getString("imageUrl");
			// The callback was stored with putSerializable, which is why ImageCallback must be
			// Serializable.
			ImageCallback callback = (ImageCallback) message.getData().getSerializable("callback");
			callback.imageLoaded((Bitmap) message.obj, imageUrl);
		}
	};

	/**
	 * Receives the downloaded bitmap, possibly null, together with the URL it was requested for,
	 * so one callback can route results to the matching view.
	 */
	public interface ImageCallback extends Serializable {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

}
