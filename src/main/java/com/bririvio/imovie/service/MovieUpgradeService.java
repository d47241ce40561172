/*
 * Checks a server for a newer app version during the splash screen and, if the user agrees,
 * downloads the package and opens the system installer. getInstance must run first, because it
 * replaces the static activity, request helper and handler that every later step reads.
 * checkVersion starts GetDataTask, which fetches JSON off the main thread, then parses it and
 * compares it with the installed versionName in onPostExecute. Confirming the dialog starts a
 * download thread that writes the package to external storage while updating a progress dialog.
 * Failures are posted to MyHandler, which moves on to the main screen through SplashActivity.
 */
package com.bririvio.imovie.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.R;
import com.bririvio.imovie.activity.SplashActivity;
import com.bririvio.imovie.bean.CheckVersionBean;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.personal.bean.ObjectResultBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovieUpgradeService {

	/**
	 * Shared by the single instance and the static handler, and replaced on each getInstance call;
	 * every navigation call casts it to SplashActivity, so it must be that activity.
	 */
	private static Activity mContext;
	
	private CheckVersionBean checkVersionBean = null;

	private ProgressDialog mProgressDialog;

	/**
	 * Set to true by getFileFromServer once external storage is mounted, then passed to installApk
	 * as its type.
	 */
	private boolean flag = false;
	
	/**
	 * When true, the update dialog and the progress dialog are built but not shown; checkVersion
	 * resets it to false.
	 */
	private boolean isPause = false; // 是否暂停后台机制
	
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	/**
	 * Becomes true only when the server's force field is "1"; it removes the "next" button and
	 * makes cancelling exit instead of continuing.
	 */
	private boolean isForceUpdate = false; // 是否为强制更新
	
	/**
	 * Checked on every chunk of the download loop; cancelling the progress dialog clears it, which
	 * stops writing and skips installation.
	 */
	private boolean isInstallFlag = true;
	
	private static MyHandler handler;

	private static MovieUpgradeService movieUpgradeService;

	private static LanbeliaRequest lanbeliaRequest;

	private MovieUpgradeService() {
	}
	
	/**
	 * Only one instance is ever created, but the activity, the request helper and the handler are
	 * swapped for the caller's on every call.
	 */
	public static MovieUpgradeService getInstance(Activity context, boolean show) {
		mContext = context;
		if (movieUpgradeService == null) {
			movieUpgradeService = new MovieUpgradeService();
		}
		lanbeliaRequest = new LanbeliaRequest(context);
		// Handler's no-argument constructor binds to the calling thread's Looper, so calling this
		// on the UI thread routes posted errors back there.
		handler = new MyHandler(context);
		return movieUpgradeService;
	}
	
	/**
	 * 检查版本
	 */
	public void checkVersion() {
		// Clears any forced state and pause from an earlier check before starting a new request.
		isForceUpdate = false;
		setPause(false);
		new GetDataTask(mContext).execute("");
	}
	
	/**
	 * 判断是否是新版本
	 * 
	 * @param newVersionName
	 *            服务器返回的版本号
	 * @param versionName
	 *            当前版本
	 * @return 是否为新版本
	 */
	private boolean isNew(String newVersionName, String versionName) {
		// An empty server version becomes "1.0", so it is still compared part by part.
		newVersionName = TextUtils.isEmpty(newVersionName) ? "1.0" : newVersionName;

		String[] newValues = newVersionName.split("\\.");

		String[] values = versionName.split("\\.");
		// Equal part counts compare left to right: "1.2.3" against "1.2.0" returns true at the
		// third part, and identical versions return false.
		if (newValues.length == values.length) {
			for (int i = 0, len = newValues.length; i < len; i++) {
				int newCode = Integer.parseInt(newValues[i]);
				int code = Integer.parseInt(values[i]);
				if (newCode > code) {
					return true;
				} else if (newCode < code) {
					return false;
				}
			}
		} else if (newValues.length > values.length) {
			for (int i = 0, len = values.length; i < len; i++) {
				int newCode = Integer.parseInt(newValues[i]);
				int code = Integer.parseInt(values[i]);
				if (newCode > code) {
					return true;
				} else if (i == len - 1 && newCode == code) {
					return true;
				} else if (newCode < code) {
					return false;
				}
			}
		} else if (newValues.length < values.length) {
			for (int i = 0, len = newValues.length; i < len; i++) {
				int newCode = Integer.parseInt(newValues[i]);
				int code = Integer.parseInt(values[i]);
				if (newCode > code) {
					return true;
				} else if (newCode < code) {
					return false;
				}
			}
		}
		return false;
	}
	
	private class GetDataTask extends AsyncTask<String, String, String> {

		private Context context;

		public GetDataTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String json = "";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appid", "6"));
			try {
				// On an IOException or a timeout an error message is posted, but the empty json is
				// still returned, so onPostExecute runs as well.
				json = lanbeliaRequest.getJSON(params, "system", "api", "check_version");
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
				e.printStackTrace();
			} catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			ObjectResultBean<CheckVersionBean> bean = null;
			Type cvbType = new TypeToken<ObjectResultBean<CheckVersionBean>>() {
			}.getType();
			try {
				// 解析json
				bean = new Gson().fromJson(result, cvbType);
			} catch (JsonSyntaxException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e.printStackTrace();
			}
			if (bean != null) {
				// A result of 1 stores the data; 0 posts the server's error text; any other value
				// leaves checkVersionBean as it was.
				if (1 == bean.getResult()) {
					checkVersionBean = bean.getData();
				}else if(bean.getResult() == 0){
					Message msg = Message.obtain();
					msg.obj=bean.getError_msg();
					msg.what=MSG_WHAT_ERROR_RETURN;
					handler.sendMessage(msg);
				}
			}
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				((SplashActivity)mContext).lanchMain();
				e.printStackTrace();
			}
			String versionName = pi.versionName;
			// With no version data the splash simply continues to the main screen.
			if(checkVersionBean == null){
				((SplashActivity)mContext).lanchMain();
			}else{
				if (isNew(checkVersionBean.getVersion(), versionName)) {
					if("1".equals(checkVersionBean.getForce())){
						isForceUpdate = true;
					}
					AlertDialog.Builder builer = new AlertDialog.Builder(context);
					builer.setTitle("升级提示");
					builer.setMessage(checkVersionBean.getMsg());
					// Cancelling, for example with the back key, exits the app for a forced update
					// and otherwise continues to the main screen.
					builer.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if(isForceUpdate){
		 						dialog.dismiss();
								((SplashActivity)mContext).exitMain();
							}else{
								((SplashActivity)mContext).lanchMain();
							}
						}
					});
					builer.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downLoadApk();
						}
					});
					// The "next" button, which skips the update, is offered only when the update
					// is optional.
					if(!isForceUpdate){
						builer.setNegativeButton(R.string.next_btn, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((SplashActivity)mContext).lanchMain();
							}
						});
					}
					AlertDialog dialog = builer.create();
					// setThreadStart(true) is called only when the dialog is actually shown.
					if(!isPause){
						((SplashActivity)mContext).setThreadStart(true);
						dialog.show();
					}
				}else{
					((SplashActivity)mContext).lanchMain();
				}
				super.onPostExecute(result);
			}
		}

	}
	
	/**
	 * 询问升级情况下下载APK
	 */
	private void downLoadApk() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载新版本");
		mProgressDialog.setCancelable(true);
		// Clearing isInstallFlag makes the running download loop return null, so nothing is
		// installed even after the dialog closes.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(isForceUpdate){
					isInstallFlag = false;
					mProgressDialog.dismiss();
					((SplashActivity) mContext).exitMain();
				}else{
					isInstallFlag = false;
					((SplashActivity) mContext).lanchMain();
				}
			}
		});
		if(!isPause){
			mProgressDialog.show();
		}
		// The download runs on a plain thread; any exception from getFileFromServer or installApk
		// sends the splash to the main screen.
		new Thread() {
			public void run() {
				try {
					File mFile = getFileFromServer(checkVersionBean.getUrl(), mProgressDialog);
					mProgressDialog.dismiss();
					if (null != mFile && isInstallFlag)
						installApk(mFile, flag);
				} catch (Exception e) {
					((SplashActivity) mContext).lanchMain();
				}
			}

		}.start();
	}


	/**
	 * Returns null when storage is not mounted (after posting MSG_WHAT_NO_SDCARD) or when the
	 * download is cancelled, otherwise the saved file.
	 */
	public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String savepath = Environment.getExternalStorageDirectory()
					.getPath();
			savepath += "/bririvio";
			flag = true;
			File dirFile = new File(savepath);
			// mkdir creates one level only, so the parent folder is made before the cache folder.
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				dirFile.mkdir();
			}
			savepath += "/cache";
			dirFile = new File(savepath);
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				dirFile.mkdir();
			}

			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// The file name is fixed, so each download overwrites the previous package.
			File file = new File(savepath, "bririvio_imovie.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Progress is the running byte total: reads of 1024, 1024 and 452 bytes set it to
			// 1024, 2048 and 2500.
			while ((len = bis.read(buffer)) != -1) {
				if(isInstallFlag){
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}else{
					return null;
				}
			}
			
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			handler.sendEmptyMessage(MSG_WHAT_NO_SDCARD);
			return null;
		}
	}
	
	/**
	 * 询问升级情况下安装APK
	 * 
	 * @param f
	 *            安装包
	 * @param type
	 *            安装类型
	 */
	private void installApk(File f, boolean type) {
		// Both branches build the same ACTION_VIEW intent with NEW_TASK and request code 1, so
		// type does not change what is launched.
		if (type) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type1 = getMIMEType(f);
			// 调用系统默认的程序打开文件
			intent.setDataAndType(Uri.fromFile(f), type1);

			mContext.startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type1 = getMIMEType(f);
			// 调用系统默认的程序打开文件
			intent.setDataAndType(Uri.fromFile(f), type1);

			mContext.startActivityForResult(intent, 1);
		}
	}
 
	/**
	 * 
	 * 获取MIME类型 确定获取文件的MIME类型
	 * 
	 * @param f
	 * 
	 * @return MIME类型
	 */

	private String getMIMEType(File f) {
		// The extension is the text after the last dot, lowercased; a name with no dot uses the
		// whole name, since lastIndexOf returns -1.
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		/* 按扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		// 非apk类型追加通配子类型
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}
	
	/**
	 * Message codes shared by the background code and MyHandler.
	 */
	private static final int MSG_WHAT_ERROR_NETWORK = 101;
	
	private static final int MSG_WHAT_ERROR_TIMEOUT = 102; 
	
	private static final int MSG_WHAT_ERROR_JSON = 103;
	
	private static final int MSG_WHAT_ERROR_RETURN = 104;
	
	private static final int MSG_HIDE_CHECK_NEW_VERSION_DIALOG = 105;
	
	private static final int MSG_WHAT_NO_SDCARD = 106;
	
	/**
	 * Static so it holds no reference to the service; it keeps its own context for the toast but
	 * navigates through the static mContext.
	 */
	private static class MyHandler extends Handler {

		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// Each error code continues to the main screen; MSG_WHAT_NO_SDCARD first shows a
			// toast, then falls through into the empty case and stops there.
			switch (msg.what) {
			case MSG_WHAT_ERROR_NETWORK:
				((SplashActivity)mContext).lanchMain();
				break;
			case MSG_WHAT_ERROR_TIMEOUT:
				((SplashActivity)mContext).lanchMain();
				break;
			case MSG_WHAT_ERROR_JSON:
				((SplashActivity)mContext).lanchMain();
				break;
			case MSG_WHAT_ERROR_RETURN:
				((SplashActivity)mContext).lanchMain();
				break;
			case MSG_WHAT_NO_SDCARD: 
				ImovieToast.show(context, "无法下载升级包，请插入sd卡");
				((SplashActivity)mContext).lanchMain();
			case MSG_HIDE_CHECK_NEW_VERSION_DIALOG:

				break;
			}
			super.handleMessage(msg);
		}
	}
}
