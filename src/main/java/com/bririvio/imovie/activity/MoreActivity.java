/*
 * Runs the app's "more" settings screen: it shows the cache size and installed version, keeps the
 * movie-reminder switch in the "SHARE" preferences in step with MovieMessagePushService, and fills
 * a horizontal row of recommended apps from a background request. Taps are routed through onClick
 * to other screens or to GetDataTask, which either clears the cache or checks the server for a
 * newer version. A newer version opens UpdateVersionDialog, whose button calls downLoadApk; that
 * downloads the package on a worker thread and opens the installer only if the file matches this
 * app's package name and signatures. Worker threads report errors and dialog dismissal by posting
 * codes to MyHandler, which shows toasts on the main thread.
 */
package com.bririvio.imovie.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.Listener.RecommandAppListener;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.RecommandAppAdapter;
import com.bririvio.imovie.bean.CheckVersionBean;
import com.bririvio.imovie.bean.DataBean;
import com.bririvio.imovie.bean.RecommandAppBean;
import com.bririvio.imovie.bean.ResultBean;
import com.bririvio.imovie.service.MovieMessagePushService;
import com.bririvio.imovie.utils.AppComparator;
import com.bririvio.imovie.utils.ClearCacheFileUtil;
import com.bririvio.imovie.utils.JumpToActivity;
import com.bririvio.imovie.view.CheckNewVersionDialog;
import com.bririvio.imovie.view.HorizontalListView;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.UpdateVersionDialog;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoreActivity extends BaseActivity {

	private File cacheFile;
	private TextView tvCacheSize, tvCurrentVersion;
	private ToggleButton toggBtnRemind;
	private SharedPreferences preferences;
	private Context mContext;
	private LanbeliaRequest lanbeliaRequest;

	/**
	 * Static, so the check dialog outlives a single activity instance; GetDataTask reuses it only
	 * while its owner activity is this one and builds a new one otherwise.
	 */
	private static CheckNewVersionDialog checkNewVersionDialog;
	private static final int MSG_WHAT_ERROR_NETWORK = 101;
	private static final int MSG_WHAT_ERROR_TIMEOUT = 102;
	private static final int MSG_WHAT_ERROR_JSON = 103;
	private static final int MSG_WHAT_ERROR_RETURN = 104;
	// ...请求结束,业务正常,准备消除确认升级框来显示"已经是最新版本"
	private static final int MSG_HIDE_CHECK_NEW_VERSION_DIALOG = 105;
	// 未检测SDCARD
	private static final int MSG_WHAT_NO_SDCARD = 106;

	/**
	 * Receives the MSG_* codes from the version check and the download thread; it is created in
	 * initData, so those paths need initData to have run first.
	 */
	private Handler handler;
	private HorizontalListView appGridView;
	/**
	 * Shared by the adapter and the recommendation thread; entries are added off the main thread
	 * and only sorted and redrawn in mHandler.
	 */
	private List<RecommandAppBean> appBeans;
	private RecommandAppAdapter adapter;
	private static final int SET_APP_VALUE = 2;

	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it binds to
	 * that thread's looper and the sort and notifyDataSetChanged run on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_APP_VALUE:
				Collections.sort(appBeans, new AppComparator());
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Cleared by the progress dialog's cancel listener; the download loop keeps reading while it
	 * is false but stops writing bytes.
	 */
	private boolean isDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.activity_more);
		appBeans = new ArrayList<RecommandAppBean>();
		adapter = new RecommandAppAdapter(mContext, appBeans);
		// The list and adapter are created before super.onCreate, so they already exist if the
		// base class calls the overridden hooks during it.
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findViewById() {
		tvCacheSize = (TextView) findViewById(R.id.tvCacheSize);
		toggBtnRemind = (ToggleButton) findViewById(R.id.toggBtnRemind);
		tvCurrentVersion = (TextView) findViewById(R.id.tvCurrentVersion);
		// 推荐 app
		appGridView = (HorizontalListView) findViewById(R.id.activity_more_apps);
	}

	@Override
	public void initData() {
		appGridView.setAdapter(adapter);
		preferences = getSharedPreferences("SHARE", MODE_PRIVATE);
		lanbeliaRequest = new LanbeliaRequest(mContext);
		handler = new MyHandler(this);
		// The reminder defaults to on when the "movieRemind" key has never been saved.
		boolean movieRemid = preferences.getBoolean("movieRemind", true);
		toggBtnRemind.setChecked(movieRemid);
		setCacheSize();
		setCurrentVersion();
		getRecommandApp();

	}

	@Override
	public void setListener() {
		appGridView.setOnItemClickListener(new RecommandAppListener(mContext));

	}

	protected void onResume() {
		/** 设置应用的场景名称分页统计 **/
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imavPersonalCenter:
			MobclickAgent.onEvent(mContext, "new_logo");
			// A member id of "0" is treated as not logged in, so the login screen opens with
			// request code 1; any other id opens the personal center.
			if ("0".equals(mSPUtil.getMemberId())) {
				Intent intent = new Intent(this, LoginUI.class);
				intent.putExtra("APPID", (short) 1);
				startActivityForResult(intent, 1);

			} else {
				Intent personalIntent = new Intent(this,
						MoviePersonalCenterActivity.class);
				personalIntent.putExtra("APPID", (short) 1);
				startActivity(personalIntent);
			}
			break;
		case R.id.more_back:
			JumpToActivity.jumpToMain(this);
			break;
		// The text row flips the toggle itself, starting the service when it was off and stopping
		// it when it was on, then saves the new state.
		case R.id.textView2:
			if (toggBtnRemind.isChecked()) {
				stopService(new Intent(this, MovieMessagePushService.class));
				toggBtnRemind.setChecked(false);
			} else {
				startService(new Intent(this, MovieMessagePushService.class));
				toggBtnRemind.setChecked(true);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("movieRemind", toggBtnRemind.isChecked());
			editor.commit();
			break;
		// By the time this runs the toggle has already flipped its own checked state, so the new
		// value is saved first and then the service is started or stopped to match.
		case R.id.toggBtnRemind:
			SharedPreferences.Editor editor1 = preferences.edit();
			editor1.putBoolean("movieRemind", toggBtnRemind.isChecked());
			editor1.commit();
			if (toggBtnRemind.isChecked()) {
				startService(new Intent(this, MovieMessagePushService.class));
			} else {
				stopService(new Intent(this, MovieMessagePushService.class));
			}

			break;
		case R.id.textView5:
			startActivity(new Intent(this, MyFavoritesActivity.class));
			break;

		case R.id.textView6:
			// Cache clearing happens entirely in onPreExecute; for this id doInBackground does no
			// work and returns an empty string.
			new GetDataTask(this, R.id.textView6).execute("");
			break;

		// New user help。
		case R.id.activity_more_new_user_help:
			startActivity(new Intent(this, NoviceHelpActivity.class));
			break;
		// Give me good
		case R.id.activity_more_give_me_good:
			JumpToActivity.jumpToMarket(mContext, "com.bririvio.imovie");
			break;
		// Update app
		case R.id.textView31:
			new GetDataTask(this, R.id.textView31).execute("");
			break;

		// 意见反馈
		case R.id.textView21:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		// 关于我们
		case R.id.tvAbout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches "recommand_app" on a plain thread, so no network call blocks the main thread; any
	 * exception, such as a parse error or a null identifier, is printed and leaves the list as it
	 * was at that point.
	 */
	private void getRecommandApp() {
		new Thread() {
			@Override
			public void run() {
				try {
					LanbeliaRequest lanbeliaRequest = new LanbeliaRequest(mContext);
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					String result = lanbeliaRequest.getJSON(pairs, "system",
							"api", "recommand_app");
					Type cvbType = new TypeToken<ResultBean<RecommandAppBean>>() {
					}.getType();
					ResultBean<RecommandAppBean> resultB = new Gson().fromJson(
							result, cvbType);
					if (resultB != null) {
						DataBean<RecommandAppBean> dataBean = resultB.getData();
						if (dataBean != null) {
							for (RecommandAppBean bean : dataBean.getList()) {
								// Drops the entry whose identifier is this app's own package
								// string, so the app never recommends itself.
								if(!bean.getUrl_identifier().equals("com.bririvio.imovie")){
									appBeans.add(bean);
								}
							}
							// Only the Message is built here; the sort and redraw it requests run
							// in mHandler on the main thread.
							message = Message.obtain();
							message.what = SET_APP_VALUE;
							mHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 设置当前版本
	 */
	private void setCurrentVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvCurrentVersion.setText("当前版本  V" + pi.versionName);
	}

	/**
	 * 设置缓存大小
	 */
	private void setCacheSize() {

		// Uses the external cache directory when storage is mounted and it can be created,
		// otherwise the internal cache directory.
		cacheFile = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheFile = getExternalCacheDir(this);
		}
		if (cacheFile == null) {
			cacheFile = getCacheDir();
		}
		String s = "";
		try {
			s = ClearCacheFileUtil.FormetFileSize(ClearCacheFileUtil
					.getDirectorySize(cacheFile));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A zero size comes back as ".00B"; it is shown as "0.00M" because GetDataTask compares
		// the label with "0.00M" to decide whether there is anything to clear.
		if (".00B".equals(s)) {
			s = "0.00M";
		}
		tvCacheSize.setText(s);
	}

	/**
	 * Static because MyHandler is a static class and can reach only the static dialog field.
	 */
	private static void dismissLoadingDataDialog() {
		if ((checkNewVersionDialog != null) && checkNewVersionDialog.isShowing()) {
			checkNewVersionDialog.dismiss();

		}
	}

	/**
	 * Of all the codes, only the hide code and the network-error code close the check dialog;
	 * timeout, JSON and server-error codes only show a toast.
	 */
	private static class MyHandler extends Handler {

		private Context context;

		public MyHandler(Context context) {
			super();

			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_CHECK_NEW_VERSION_DIALOG:
				dismissLoadingDataDialog();
				break;
			case MSG_WHAT_ERROR_NETWORK:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_network);
				break;
			case MSG_WHAT_ERROR_TIMEOUT:
				ImovieToast.show(context, R.string.error_timeout);
				break;
			case MSG_WHAT_ERROR_JSON:
				ImovieToast.show(context, R.string.error_json);
				break;
			case MSG_WHAT_ERROR_RETURN:
				// A server error whose message is null shows nothing.
				if (msg.obj != null) {
					ImovieToast.show(context, msg.obj.toString());
				}
				break;
			case MSG_WHAT_NO_SDCARD:
				ImovieToast.show(context, "无法下载升级包，请插入sd卡");
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Holds the last successful check result; downLoadApk reads its URL later, from the update
	 * dialog's button.
	 */
	private CheckVersionBean checkVersionBean = null;
	/**
	 * 是否需要强制更新
	 */
	private boolean isForceUpdate = false;

	/**
	 * Reset to true at each download start and cleared by cancelling the progress dialog; the
	 * download thread installs only while it is still true.
	 */
	private boolean isInstall = true;

	/**
	 * 比较新旧版本大小的方法(1.22.3.4)
	 * 
	 * @return true: 新 false:旧
	 */
	private boolean isNew(String newStr, String old) {
		// An empty server version is treated as "1.0"; each part is compared as a decimal integer,
		// and a part that is not one makes Integer.parseInt throw NumberFormatException, which
		// this method does not catch.
		if ("".equals(newStr)) {
			newStr = "1.0";
		}
		String[] newValues = newStr.split("\\.");
		String[] values = old.split("\\.");
		int len;
		// Same number of parts: the first differing part decides, e.g. "1.0.1" against "1.0.0"
		// gives true at the third part, and identical versions give false.
		if (newValues.length == values.length) { // (1.0.0.0)
													// (1.0.1.0)|(1.201.0.0)|(2.0.0.0)
			len = newValues.length;
			for (int i = 0; i < len; i++) {
				int newCode = Integer.parseInt(newValues[i]);
				int code = Integer.parseInt(values[i]);
				if (newCode > code) {
					return true;
				}
				if (newCode < code) {
					return false;
				}
			}
			return false;
		} else if (newValues.length > values.length) { // 1.0.0.1.1.1 1.0.0.1.0.0
													// --1.0.0.0
													// 1.0.0.0.1.1
			len = values.length;
			for (int i = 0; i < len; i++) {
				int newCode = Integer.parseInt(newValues[i]);
				int code = Integer.parseInt(values[i]);
				if (newCode > code || (i == len - 1 && newCode == code)) {
					return true;
				}
			}
			return false;
		} else if (newValues.length < values.length) { // 1.0.0.0 1.0.1 --1.0.0
													// 1.0.0.0.0.1
			len = newValues.length;
			// New has fewer parts: true only if some compared part is greater, e.g. "1.1" against
			// "1.0.5" gives true while "1.0" against "1.0.5" gives false.
			for (int i = 0; i < len; i++) {
				int newCode = Integer.parseInt(newValues[i]);
				int code = Integer.parseInt(values[i]);
				if (newCode > code) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Set once the download has chosen the external-storage path and passed on to installApk.
	 */
	private boolean flag = false;

	/**
	 * Handles two buttons by view id: the cache button works in onPreExecute on the main thread,
	 * and the version button shows the dialog first, fetches in doInBackground and acts on the
	 * reply in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<String, String, String> {
		Context context;
		int viewId;

		public GetDataTask(Context context, int viewId) {
			super();
			this.context = context;
			this.viewId = viewId;
		}

		@Override
		protected void onPreExecute() {
			switch (viewId) {
			case R.id.textView6:
				// The success toast is shown before clearing, and setCacheSize then refreshes the
				// label from the directory.
				if (!"0.00M".equals(tvCacheSize.getText().toString())) {
					ImovieToast.show(context, "缓存清理成功");
					ClearCacheFileUtil.clearCacheFolder(cacheFile,
							System.currentTimeMillis());
					setCacheSize();
				}else{
					ImovieToast.show(context, "无缓存");
				}
				break;
			case R.id.textView31:
				// A dialog made by an earlier activity instance is replaced, and it is shown only
				// if not already showing, so repeated taps do not stack dialogs.
				if (checkNewVersionDialog == null
						|| checkNewVersionDialog.getOwnerActivity() != MoreActivity.this) {
					checkNewVersionDialog = new CheckNewVersionDialog(
							MoreActivity.this);

				}
				if ((checkNewVersionDialog != null)
						&& !checkNewVersionDialog.isShowing()) {
					checkNewVersionDialog.show();
					checkNewVersionDialog.showLoading();
					checkNewVersionDialog.setShowMessage("正在检查新版本...");

				}
				break;
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the request throws; the error has then already been posted to the
			// handler.
			String json = "";
			switch (viewId) {
			case R.id.textView31:
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("appid", "6"));
				try {
					json = lanbeliaRequest.getJSON(pairs, "system", "api",
							"check_version");
				} catch (IOException e1) {
					handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
					e1.printStackTrace();
				} catch (TimeoutException e1) {
					// 连接超时
					handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
					e1.printStackTrace();
				}
				break;
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			switch (viewId) {
			case R.id.textView31:
				// If the dialog was closed meanwhile, for example by a network-error message, the
				// reply is ignored.
				if ((checkNewVersionDialog != null)
						&& checkNewVersionDialog.isShowing()) {
					checkNewVersionDialog.hideLoading();
					ObjectResultBean<CheckVersionBean> resultBean = null;
					Type cvbType = new TypeToken<ObjectResultBean<CheckVersionBean>>() {
					}.getType();
					try {
						// Gson returns null for the empty string left by a failed request, which
						// leads to the network-error branch at the end.
						resultBean = new Gson().fromJson(result, cvbType);
					} catch (JsonSyntaxException e) {
						handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
						e.printStackTrace();
					}
					if (resultBean != null) {
						if (1 == resultBean.getResult()) {
							// 正常
							checkVersionBean = resultBean.getData();
						} else if (resultBean.getResult() == 0) {
							Message message = Message.obtain();
							message.obj = resultBean.getError_msg();
							message.what = MSG_WHAT_ERROR_RETURN;
							handler.sendMessage(message);
						}
						// Any result other than 1, or a success without data, closes the dialog
						// and stops here; only result 0 also shows the server's message.
						if (1 != resultBean.getResult() || checkVersionBean == null) {
							checkNewVersionDialog.dismiss();
							break;
						}

						PackageManager pm = context.getPackageManager();
						PackageInfo pi = null;
						try {
							pi = pm.getPackageInfo(context.getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e1) {
							e1.printStackTrace();
						}
						String versionName = pi.versionName;
						if (versionName != null && versionName.length() > 0) {

						}

						// The server version is compared with the installed versionName using
						// isNew.
						if (!isNew(checkVersionBean.getVersion(), versionName)) {
						
							checkNewVersionDialog.setShowMessage("当前已是最新版本哟！");
							
							// Leaves the "latest version" text visible for one second, then asks
							// MyHandler to close the dialog on the main thread.
							Thread thread = new Thread(){
								
								@Override
								public void run() {
								try {
									sleep(1000);
									handler.sendEmptyMessage(MSG_HIDE_CHECK_NEW_VERSION_DIALOG);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								}
							};
							thread.start();
							
							
						} else {
							// Clearing the static field makes the next check build a fresh dialog.
							checkNewVersionDialog.dismiss();
							checkNewVersionDialog = null;
							
							// 更新版本
							if ("1".equals(checkVersionBean.getForce())) {
								isForceUpdate = true;
							}

							updateVersionDialog = new UpdateVersionDialog(context);
							updateVersionDialog.setMessage(checkVersionBean.getMsg());
							updateVersionDialog.show();
							
							// The update button starts the download and then closes the update
							// dialog; the progress dialog that downLoadApk shows stays open.
							updateVersionDialog.getBtnGoUpdate().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									downLoadApk();
									updateVersionDialog.dismiss();
								}

								private void loadNewVersionAndInstall() {
									AlertDialog.Builder builer = new AlertDialog.Builder(context);
									builer.setTitle("升级提示");
									builer.setMessage(checkVersionBean.getMsg());
									builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {

										}
									});

									builer.setPositiveButton(R.string.ok_btn,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													downLoadApk();
												}
											});
									builer.setNegativeButton(R.string.next_btn,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													
												}
											});
									AlertDialog dialog = builer.create();
									dialog.show();
								}
							});
							
							updateVersionDialog.getBtnRefuseUpdate().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									updateVersionDialog.dismiss();
								}
							});
						
						
						}

					} else {
						//返回空
						handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
					}
				}
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds <external storage>/Android/data/<package>/cache and returns null when it is missing
	 * and cannot be created, which makes setCacheSize fall back to the internal cache.
	 */
	private static File getExternalCacheDir(Context context) {
		File dataDir = new File(
				new File(Environment.getExternalStorageDirectory(), "Android"),
				"data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()),
				"cache");
		// The .nomedia marker is attempted only when the cache directory does not exist yet, and a
		// failure to create it is only logged.
		if (!appCacheDir.exists()) {
			try {
				new File(dataDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				Log.w(ImageLoader.TAG,
						"Can't create \".nomedia\" file in application external cache directory"
								+ e);
			}
			if (!appCacheDir.mkdirs()) {
				Log.w(ImageLoader.TAG,
						"Unable to create external cache directory");
				return null;
			}
		}
		return appCacheDir;
	}

	// 下载APK包
	// 注@指定SDCARD下载
	// @指定特定目录/bririvio/cache
	public File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// Set at the start of each download, so a cancel from an earlier download does not block
		// this one.
		isDownload = true;
		// 如果相等的话表示sd卡已经挂载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 获取sd卡路径
			String savepath = Environment.getExternalStorageDirectory()
					.getPath();
			// The package is saved as <sdcard>/bririvio/cache/bririvio_imovie.apk. The fixed name
			// means each download overwrites the previous file.
			savepath += "/bririvio";
			flag = true;
			File dirFile = new File(savepath);
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				// mkdir creates one level only, which is why the parent folder is made before its
				// cache subfolder.
				dirFile.mkdir();
			}

			// 特定目录升级包存放路径
			savepath = savepath + "/cache";
			File dirFile1 = new File(savepath);
			if (!dirFile1.exists() || !dirFile1.isDirectory()) {
				dirFile1.mkdir();
			}

			// 1.获取Url
			URL url = new URL(path);
			// 2.获取连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 3.设置连接超时
			conn.setConnectTimeout(5 * 1000);
			// The progress maximum is the reported content length, which HttpURLConnection gives
			// as -1 when the length is unknown.
			pd.setMax(conn.getContentLength());
			// 4.获取文件流
			InputStream is = conn.getInputStream();
			// 5.创建文件
			File file = new File(savepath, "bririvio_imovie.apk");
			// 6.创建文件流
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int total = 0;
			while (true) {
				int len = bis.read(buffer);
				if (len == -1) {
					break;
				}
				// After a cancel the stream is still read to its end, but nothing more is written,
				// so the file is left incomplete and isInstall keeps it from being installed.
				if (isDownload) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			}

			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			// Without mounted storage nothing is downloaded, a toast is queued, and null tells
			// downLoadApk to install nothing.
			handler.sendEmptyMessage(MSG_WHAT_NO_SDCARD);
			return null;
		}
	}

	private ProgressDialog mProgressDialog;
	
	private UpdateVersionDialog updateVersionDialog;

	/**
	 * Runs on the main thread: it shows a cancelable progress dialog and then downloads
	 * checkVersionBean's URL on a worker thread.
	 */
	private void downLoadApk() {

		isInstall = true;
		mProgressDialog = new ProgressDialog(this);
		// 设置进度条风格
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 提示信息
		mProgressDialog.setMessage("正在下载新版本");
		// 设置ProgressDialog 是否可以按退回按键取消
		mProgressDialog.setCancelable(true);
		// Cancelling sets both flags, which the download loop and the install check read from the
		// worker thread.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isInstall = false;
				isDownload = false;
			}
		});

		mProgressDialog.show();
		new Thread() {
			public void run() {
				try {
					File mFile = getFileFromServer(
							checkVersionBean.getUrl(), mProgressDialog);
					mProgressDialog.dismiss();
					// Installs only when a file came back, the user did not cancel, and the
					// archive matches this app's package name and signatures. Any exception during
					// download closes the dialog, shows a network error and installs nothing.
					if (mFile != null && isInstall && isSignedLikeThisApp(mFile)) {
						installApk(mFile, flag);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mProgressDialog.dismiss();
					handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
				}

			}
		}.start();
	}

	// 校验升级包的包名和签名与当前应用一致
	private boolean isSignedLikeThisApp(File f) {
		// Returns false when the archive cannot be parsed, names another package, or has no
		// signatures.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(f.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals matches the two signature arrays element by element, so both the count
			// and the order of signatures must agree.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * 程序安装
	 * @param f 要安装的文件,需要APK结尾
	 * 注@指定SDCARD安装
	 * @指定特定目录安装
	 */
	private void installApk(File f, boolean flag) {
		// Both branches build the same ACTION_VIEW intent with the file URI and the MIME type from
		// getMIMEType.
		if (flag) {
			Intent intent = new Intent();
			// 执行动作
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			String type = getMIMEType(f);
			intent.setDataAndType(Uri.fromFile(f), type);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			// 执行动作
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			String type = getMIMEType(f);
			intent.setDataAndType(Uri.fromFile(f), type);
			startActivity(intent);
		}

	}

	// 获取文件类型。
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();// 获取文件名。
		// Text after the last dot, lowercased. A name without a dot yields the whole name. For
		// example, "bririvio_imovie.apk" gives "apk".
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();// 获取文件后缀名。默认转换为小写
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
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so Activity's own key handling for Back is
		// skipped; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}



	/**
	 * Pairs with MobclickAgent.onResume in onResume so the analytics session for this screen is
	 * closed.
	 */
	protected void onPause() {

		/** 页面结束时间并记录时长 **/
		MobclickAgent.onPause(this);
		super.onPause();

	}
}
