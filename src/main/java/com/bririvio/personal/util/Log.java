/*
 * Logging helpers: messages go to logcat under a fixed or given tag, JSON strings are parsed and
 * logged compactly, and text can be written to files under the external storage root. The public
 * canPrint flag gates every method except addStr2SDCard and getFormatDate.
 */
package com.bririvio.personal.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Log {
	
	public static final String TAG = "bririvio_iMovie";
	public static boolean canPrint = true;
	
	public static void i(String msg) {
		if (canPrint) {
			android.util.Log.i(TAG, msg);
		}
	}
	
	public static void e(String msg) {
		if (canPrint) {
			android.util.Log.e(TAG, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (canPrint) {
			android.util.Log.i(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (canPrint) {
			android.util.Log.e(tag, msg);
		}
	}
	
	public static void json(String json) {
		try {
			if (canPrint) {
				// Invalid JSON throws here and only a stack trace is printed; valid JSON is logged
				// without its original whitespace.
				JSONObject obj = new JSONObject(json);
				i(obj.toString());
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean saveToSD(String fileName, String json) {
		boolean success = false;
		if (canPrint) {
			
			FileOutputStream fops = null;
			String filePath = Environment.getExternalStorageDirectory().getPath() + "/BririVio/movie/";
			File fileDir = new File(filePath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			
			try {
				// Overwrites any file of that name; if the folder could not be made, opening
				// throws and false is returned.
				fops = new FileOutputStream(fileDir.getPath() + "/" + fileName);
				fops.write(json.getBytes());
				fops.flush();
				fops.close();
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
	/**
	 * 从SD卡上写日志信息。
	 * 
	 * @param strValue
	 *            添加到文件中的日志信息。
	 * @param strPath
	 *            SD卡中的文件名称。
	 */
	public static void addStr2SDCard(String strValue, String strPath) {
		try {
			File dirsFile = new File(Environment.getExternalStorageDirectory().getPath()+ "/BririVio/logs");
			if (!dirsFile.exists()) {
				dirsFile.mkdirs();
			}
			File sdLogFile = new File(dirsFile, strPath);
			// Append mode, so repeated calls add to the same file.
			FileWriter fw = new FileWriter(sdLogFile, true);
			fw.write(strValue);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String getFormatDate(long time) {
		Calendar calendar = Calendar.getInstance();
		// Zero stands for the current time; the H pattern leaves hours unpadded, as in 9:05:07.
		calendar.setTimeInMillis(time == 0 ? System.currentTimeMillis() : time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
		return sdf.format(calendar.getTime());
	}

}
