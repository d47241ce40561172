/*
 * Asks a server for the current app version while the splash screen is showing. It then goes on
 * into the app, redirects to another installed app, or downloads and installs an APK. getInstance
 * stores the calling Activity, a new request object and a new handler in static fields, and
 * checkMainApp runs GetDataTask. The task fetches JSON in the background, then parses it with Gson
 * on the UI thread and chooses a dialog from the parsed fields. Errors are posted to MyHandler,
 * and each message type it handles ends in lanchMain. The stored Activity is cast to
 * SplashActivity throughout, so it must be one.
 */
package com.bririvio.imovie.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.LanbeliaApplication;
import com.bririvio.imovie.R;
import com.bririvio.imovie.activity.SplashActivity;
import com.bririvio.imovie.bean.CheckMainAppBean;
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
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 升级
 * */
public class MovieCheckMainAppService {

	/**
	 * The single shared instance; the private constructor forces callers through getInstance.
	 */
	private static MovieCheckMainAppService movieCheckMainAppService;
	/**
	 * Message codes for MyHandler; the no-SD-card code also shows a toast before continuing.
	 */
	private static final int MSG_WHAT_ERROR_NETWORK = 101;
	private static final int MSG_WHAT_ERROR_TIMEOUT = 102;
	private static final int MSG_WHAT_ERROR_JSON = 103;
	private static final int MSG_WHAT_ERROR_RETURN = 104;
	private static final int MSG_HIDE_CHECK_NEW_VERSION_DIALOG = 105;
	private static final int MSG_WHAT_NO_SDCARD = 106;
	private CheckMainAppBean checkMainAppBean = null;
	/**
	 * Static and replaced on each getInstance call, so the singleton always works with the most
	 * recently passed Activity.
	 */
	private static Activity mContext;
	private static LanbeliaRequest lanbeliaRequest;
	private PackageManager packageManager;
	private Intent intent;
	private static MyHandler handler;
	/**
	 * Set to true once getFileFromServer finds external storage mounted, then passed to
	 * installApk.
	 */
	private boolean flag = false;
	private ProgressDialog mProgressDialog;
	/**
	 * While true, dialogs are still built but not shown; checkMainApp resets it to false.
	 */
	private boolean isPause = false;
	/**
	 * Reset by checkMainApp and read by the progress dialog's cancel listener to choose between
	 * exitMain and lanchMain.
	 */
	private boolean isForceUpdate = false;

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	private MovieCheckMainAppService() {
	}

	/**
	 * The instance is created only once, but the request and the handler are rebuilt on every call
	 * around the given Activity; the show argument is not read.
	 */
	public static MovieCheckMainAppService getInstance(Activity context,
			boolean show) {
		mContext = context;
		if (movieCheckMainAppService == null) {
			movieCheckMainAppService = new MovieCheckMainAppService();
		}
		lanbeliaRequest = new LanbeliaRequest(context);
		handler = new MyHandler(context);
		return movieCheckMainAppService;
	}

	/**
	 * Call getInstance first, since the task relies on the static mContext, request and handler
	 * that it sets.
	 */
	public void checkMainApp() {
		isForceUpdate = false;
		setPause(false);
		new GetDataTask(mContext).execute("");
	}

	/**
	 * get data task
	 */
	private class GetDataTask extends AsyncTask<String, String, String> {

		private Context context;
		/**
		 * Cleared by the progress dialog's cancel listener; once it is false, the download loop
		 * returns null and installation is skipped.
		 */
		private boolean isInstallFlag = true;

		public GetDataTask(Context context) {
			Log.e("进入检查更新异步任务", "^^^^^^^^^^" + null);
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the request throws; only a timeout is reported to the handler, and
			// other failures just pass the empty string on to onPostExecute.
			String json = "";
			ArrayList<NameValuePair> itotempParNameValuePairs = new ArrayList<NameValuePair>();
			itotempParNameValuePairs
					.add(new BasicNameValuePair("appid", "6"));
			itotempParNameValuePairs.add(new BasicNameValuePair("type", "1"));
			try {
				json = lanbeliaRequest.getJSON(itotempParNameValuePairs,
						"version", "api", "get_app_version_info");
				Log.i("MUSer json=", json);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (TimeoutException e1) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			ObjectResultBean<CheckMainAppBean> resultBean = null;
			Type cvbType = new TypeToken<ObjectResultBean<CheckMainAppBean>>() {
			}.getType();
			try {
				// Gson returns null for an empty string, so a failed request leaves resultBean
				// null and this method takes no further action.
				resultBean = new Gson().fromJson(result, cvbType);
			} catch (JsonSyntaxException e2) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e2.printStackTrace();
			}
			if (resultBean != null) {
				// A result of 1 carries data, 0 carries an error message that is forwarded to the
				// handler, and any other value is ignored.
				if (1 == resultBean.getResult()) {
					checkMainAppBean = resultBean.getData();
					try {
						String version = checkMainAppBean.getVersion();
						// Exact string equality with the installed versionName means no update is
						// needed, so the splash activity goes straight to the main screen; 2.1 and
						// 2.1.0 would count as different.
						if (version.equals(context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0).versionName)) {
							((SplashActivity) mContext).lanchMain();
						} else {
							boolean isCunzai = isAvilible(context,
									checkMainAppBean.getAppname());
							// If the server names a different package that is already installed,
							// the dialog launches that app's activity instead of downloading.
							if (isCunzai
									&& !checkMainAppBean.getAppname().equals(
											"com.bririvio.imovie")) {
								packageManager = mContext.getPackageManager();
								intent = new Intent(Intent.ACTION_MAIN);
								ComponentName component = new ComponentName(
										checkMainAppBean.getAppname(),
										checkMainAppBean.getUrlactivity());
								intent.setComponent(component);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

								if (intent != null) {
									AlertDialog.Builder builer = new AlertDialog.Builder(
											context);
									builer.setTitle("升级提示");
									builer.setMessage(checkMainAppBean.getMsg());
									builer.setCancelable(false);
									builer.setPositiveButton(R.string.ok_btn,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// The launch happens only when some activity
													// resolves the explicit intent; otherwise the click
													// does nothing.
													List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
													if (list.size() > 0) {
														mContext.startActivity(intent);
														// This app exits right after handing off to the
														// other one.
														LanbeliaApplication.exitNow(mContext);
													}
												}
											});
									AlertDialog dialog = builer.create();
									// setThreadStart(true) is called on the splash activity only
									// when the dialog is actually shown.
									if (!isPause) {
										((SplashActivity) mContext)
												.setThreadStart(true);
										dialog.show();
									}

								}
							} else if ("1".equals(checkMainAppBean.getForce())) {
								// Force value 1 offers only an OK button, which starts the
								// download.
								AlertDialog.Builder builer = new AlertDialog.Builder(
										context);
								builer.setTitle("升级提示");
								builer.setMessage(checkMainAppBean.getMsg());
								builer.setCancelable(false);
								builer.setPositiveButton(R.string.ok_btn,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												downLoadApk();
											}
										});
								AlertDialog dialog = builer.create();
								if (!isPause) {
									((SplashActivity) mContext)
											.setThreadStart(true);
									dialog.show();
								}

							} else if ("0".equals(checkMainAppBean.getForce())) {

								// Force value 0 also allows skipping: if oldcanuse is 1 the app
								// continues, otherwise it exits. Any force value other than 0 or 1
								// shows no dialog.
								AlertDialog.Builder builer = new AlertDialog.Builder(
										context);
								builer.setTitle("升级提示");
								builer.setMessage(checkMainAppBean.getMsg());
								builer.setCancelable(false);
								builer.setPositiveButton(R.string.ok_btn,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												downLoadApk();
											}
										});
								builer.setNegativeButton(R.string.next_btn,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if ("1".equals(checkMainAppBean
														.getOldcanuse())) {
													((SplashActivity) mContext)
															.lanchMain();
												} else {
													dialog.dismiss();
													((SplashActivity) mContext)
															.exitMain();
												}
											}
										});
								AlertDialog dialog = builer.create();
								if (!isPause) {
									((SplashActivity) mContext)
											.setThreadStart(true);
									dialog.show();
								}
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else if (resultBean.getResult() == 0) {
					Message message = Message.obtain();
					message.obj = resultBean.getError_msg();
					message.what = MSG_WHAT_ERROR_RETURN;
					handler.sendMessage(message);
				}
			}
		}

		/**
		 * Builds and shows the progress dialog on the UI thread, then downloads on a plain
		 * background thread that updates the dialog's progress.
		 */
		private void downLoadApk() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("正在下载新版本");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (isForceUpdate) {
						isInstallFlag = false;
						mProgressDialog.dismiss();
						((SplashActivity) mContext).exitMain();
					} else {
						isInstallFlag = false;
						((SplashActivity) mContext).lanchMain();
					}

				}
			});
			// While paused the dialog stays hidden, but the download thread still starts.
			if (!isPause) {
				mProgressDialog.show();
			}
			new Thread() {
				@Override
				public void run() {
					// Any exception from the download or from starting the installer is caught,
					// and the splash activity moves on to lanchMain.
					try {
						Log.i("####", checkMainAppBean.getUrl());
						File mFile = getFileFromServer(
								checkMainAppBean.getUrl(), mProgressDialog);
						// Dismissed whether or not a file was returned; installation needs both a
						// file and an uncancelled download.
						mProgressDialog.dismiss();
						if (mFile != null && isInstallFlag) {
							installApk(mFile, flag);
						}
					} catch (Exception e) {
						((SplashActivity) mContext).lanchMain();
					}
				}
			}.start();
		}

		public File getFileFromServer(String path,
				ProgressDialog progressDialog) throws Exception {
			// Downloads only when external storage is mounted; otherwise it posts
			// MSG_WHAT_NO_SDCARD and returns null.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String savepath = Environment.getExternalStorageDirectory()
						.getPath();
				savepath += "/" + "bririvio";
				flag = true;
				File dirFile = new File(savepath);
				if (!dirFile.exists() || !dirFile.isDirectory()) {
					// mkdir creates a single level, so the parent folder is made before the cache
					// folder inside it.
					dirFile.mkdir();
				}
				savepath += "/" + "cache";
				File dirFile1 = new File(savepath);
				if (!dirFile1.exists() || !dirFile1.isDirectory()) {
					dirFile1.mkdir();
				}
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Sets only the connect timeout, 5 * 1000 ms = 5 seconds.
				conn.setConnectTimeout(5 * 1000);
				// The bar's maximum is the reported length in bytes, and getContentLength returns
				// -1 when the server sends none.
				progressDialog.setMax(conn.getContentLength());
				InputStream is = conn.getInputStream();
				// The file name is fixed, so each download overwrites the previous file.
				File file = new File(savepath, "bririvio_imovie.apk");
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// Reads up to 1024 bytes at a time, and progress is the running byte total; after
				// three full reads it is 3072.
				while ((len = bis.read(buffer)) != -1) {
					if (isInstallFlag) {
						fos.write(buffer, 0, len);
						total += len;
						progressDialog.setProgress(total);
					} else {
						// A cancel mid-download returns null here, so the caller skips
						// installation.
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

		private void installApk(File f, boolean flag) {
			if (flag) {
				// Opens the file with ACTION_VIEW and the MIME type from getMIMEType, started for
				// result with request code 1 from the stored Activity.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// /执行动作
				intent.setAction(Intent.ACTION_VIEW);
				// /执行的数据类型
				String type = getMIMEType(f);
				intent.setDataAndType(Uri.fromFile(f), type);
				mContext.startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// /执行动作
				intent.setAction(Intent.ACTION_VIEW);
				// /执行的数据类型
				String type = getMIMEType(f);
				intent.setDataAndType(Uri.fromFile(f), type);
				mContext.startActivityForResult(intent, 1);
			}
		}

		private String getMIMEType(File f) {
			String fName = f.getName();
			String end = fName
					.substring(fName.lastIndexOf(".") + 1, fName.length())
					.toLowerCase();// /获取后缀名
			String type = "";
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg")
					|| end.equals("wav")) {
				type = "audio"; // /音频文件
			} else if (end.equals("3gp") || end.equals("mp4")) {
				type = "video"; // /视频文件
			} else if (end.equals("jpg") || end.equals("gif")
					|| end.equals("png") || end.equals("jpeg")
					|| end.equals("bmp")) {
				type = "image"; // /图像文件
			} else if (end.equals("apk")) {
				type = "application/vnd.android.package-archive";
			} else {
				type = "*"; // /其他格式
			}
			if (!end.equals("apk")) {
				type += "/*";
			}
			return type;
		}

		public void jumpToMarket(Context mContext, String packageName) {
			// Opens the market details page for the package when some activity handles market
			// URIs, and shows a toast otherwise.
			PackageManager packageManager = mContext.getPackageManager();
			Intent intentM = new Intent(Intent.ACTION_VIEW);
			intentM.setData(Uri.parse("market://details?id=" + packageName));
			intentM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intentM, PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				mContext.startActivity(intentM);
			} else {
				ImovieToast.show(mContext, "Sorry! 您的手机不支持此功能。");
			}
		}

		/** 判断手机是否安装某个应用 */
		private boolean isAvilible(Context context, String packageName) {
			// Collects every installed package name and tests membership; a null list from
			// getInstalledPackages counts as not installed.
			final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
			List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
			// 从pinfo中将包名字逐一取出，压入pName list中
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					pName.add(pn);
				}
			}
			return pName.contains(packageName);
		}
	}

	/**
	 * Static nested handler that reaches the splash activity through the outer static mContext and
	 * uses its own context only for the toast. The no-argument Handler constructor binds it to the
	 * Looper of the thread that calls getInstance.
	 */
	private static class MyHandler extends Handler {
		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_ERROR_NETWORK:
				((SplashActivity) mContext).lanchMain();
				break;
			case MSG_WHAT_ERROR_TIMEOUT:
				((SplashActivity) mContext).lanchMain();
				break;
			case MSG_WHAT_ERROR_JSON:
				((SplashActivity) mContext).lanchMain();
				break;
			case MSG_WHAT_ERROR_RETURN:
				((SplashActivity) mContext).lanchMain();
				break;
			case MSG_WHAT_NO_SDCARD:
				ImovieToast.show(context, "无法下载升级包，请插入sd卡");
				((SplashActivity) mContext).lanchMain();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
