/*
 * Wraps android.util.Log under one default tag and adds file output on external storage. The
 * canPrint flag gates the console methods, json and saveToSD, but addStr2SDCard writes regardless
 * of it. getFormatDate turns millisecond timestamps into readable text.
 */
package com.bririvio.imovie.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des: Log 增强 <br>
 */
public class Log {
	public static final String TAG = "bririvio_iMovie";
	/**
	 * Public and mutable. Setting it false silences the console methods and makes saveToSD return
	 * false without writing.
	 */
	public static boolean canPrint = true;

	public static void i(String msg) {
		if (canPrint && true)
			android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		if (canPrint && true)
			android.util.Log.e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (canPrint && true)
			android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (canPrint && true)
			android.util.Log.e(tag, msg);
	}

	/**
	 * Parses and re-serializes the string, so the log shows compact JSON. Invalid JSON only prints
	 * a stack trace and logs nothing.
	 */
	public static void json(String jsonStr) {
		JSONObject obj;
		try {
			if (canPrint) {
				obj = new JSONObject(jsonStr);
				Log.i(obj.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean saveToSD(String filename, String message) {
		boolean isSuccess = false;
		if (canPrint) {
			// Creates BririVio/movie/ under external storage if it is missing.
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/" + "BririVio/movie/";
			File dir = new File(path);
			if (!dir.exists())
				dir.mkdirs();
			try {
				// The stream is not in append mode, so an existing file with the same name is
				// overwritten. Any IOException, including one caused by a failed mkdirs, leaves
				// the result false.
				FileOutputStream fos = new FileOutputStream(dir.getPath() + "/"
						+ filename);
				fos.write(message.getBytes());
				fos.flush();
				fos.close();
				isSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	public static void addStr2SDCard(String strValue, String filename) {
		try {
			File fp = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/BririVio/movie/" + "log");
			if (!fp.exists())
				fp.mkdirs();
			File f = new File(fp, filename);

			// Append mode, so each call adds to the end of BririVio/movie/log/filename.
			FileWriter fos = new FileWriter(f, true);

			fos.write(strValue);
			fos.flush();
			fos.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public static String getFormatDate(long mTime) {
		Calendar rightNow = Calendar.getInstance();
		// Zero means now. The pattern letter H prints the hour without padding, so nine o'clock
		// shows as 9:05:00, while minutes and seconds keep two digits.
		rightNow.setTimeInMillis(mTime == 0 ? System.currentTimeMillis()
				: mTime);
		SimpleDateFormat simpleDate = new SimpleDateFormat(
				"yyyy-MM-dd H:mm:ss");
		return simpleDate.format(rightNow.getTime());
	}
}
