/*
 * Runs a third-party web login inside a WebView and stores the account data that the server
 * returns. Loading starts in onCreate and shows a progress dialog. The WebViewClient hides that
 * dialog after each page. When the callback page loads, the client injects JavaScript that passes
 * the page HTML to InJavaScriptLocalObj.showSource. That method parses the JSON in the page body
 * and writes the fields to UserInfoSharedPreferences. It then posts the server's result code to
 * mHandler, which shows a dialog or toast, opens the next screen, or finishes the activity.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentLoginUI extends Activity implements View.OnClickListener {
	private Context mContext;
	private Button mBackBtn;
	private WebView mOAuthWeb;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by showSource only when the result is 0, and read by the FAILED branch of mHandler,
	 * which shows it in a toast.
	 */
	private String error_msg;
	/**
	 * These message codes double as server result values: showSource posts the parsed "result"
	 * unchanged, so 0, 1 and 2 arrive here directly, and -1 arrives when parsing fails.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 0;
	private static final int EXIT = -1;
	private static final int NOBIND = 2;
	static final int LOGIN_SUCCESS = 3;
	private AlertDialog mSucAlertDialog;
	private UserInfoSharedPreferences mSPUtil;
	private String appid = null;
	private TextView title;
	/**
	 * Created while the activity is being constructed, so its messages run on the thread that owns
	 * the views. The JavaScript bridge calls arrive on another thread and reach the UI only
	 * through this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FAILED:
				// The activity stays open underneath LoginUI, because this branch does not call
				// finish.
				Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT).show();
				Intent loginLoading=new Intent(TencentLoginUI.this, LoginUI.class);
				loginLoading.putExtra("APPID", appid);
				startActivity(loginLoading);
				break;
			case SUCCESS:
				mSucAlertDialog = new AlertDialog.Builder(mContext).create();
				mSucAlertDialog.setCancelable(false);
				mSucAlertDialog.show();
				Window sucwindow = mSucAlertDialog.getWindow();
				sucwindow.setContentView(R.layout.dlg_login);
				TextView sucTv = (TextView) sucwindow.findViewById(R.id.dlg_text);
				sucTv.setText(R.string.msg_login_success);
				// The success dialog stays up for about 100 ms before the LOGIN_SUCCESS message
				// dismisses it and closes the activity.
				mHandler.sendEmptyMessageDelayed(LOGIN_SUCCESS, 100);
				break;
			case LOGIN_SUCCESS:
				if (mSucAlertDialog != null && mSucAlertDialog.isShowing()) {
					mSucAlertDialog.dismiss();
				}
				TencentLoginUI.this.finish();
				break;
			// Codes 11 and 22 show and hide the loading dialog. The dialog is built once and then
			// reused.
			case 11:
				// show progress dialog
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_loading), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;

			case 22:
				// hide progress dialog
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			// Result 2 from the server: the third-party fields have already been stored, and the
			// user is sent to BindLoginUI with isDitch set to "1". This screen closes.
			case NOBIND:
				Toast.makeText(mContext, "未绑定昆山账号", Toast.LENGTH_SHORT).show();
				Intent i=new Intent(TencentLoginUI.this, BindLoginUI.class);
				i.putExtra("isDitch", "1");
				i.putExtra("APPID", appid);
				startActivity(i);
				finish();
				break;
			// Reached when the JSON could not be parsed, because result keeps its starting value
			// of -1. Nothing is shown and the page stays as it is.
			case EXIT:
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	/**
	 * initData must run last, because it loads the page and the page's callbacks rely on mContext,
	 * mClient and mSPUtil being set.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_account);
		appid=getIntent().getStringExtra("APPID");
		initView();
		mContext = this;
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mOAuthWeb = (WebView) findViewById(R.id.webview);
		WebSettings set = mOAuthWeb.getSettings();

		set.setSavePassword(false);
		set.setSaveFormData(false);

		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();

		CookieManager manager = CookieManager.getInstance();
		// Every stored cookie is removed, so the login page starts without any earlier web
		// session.
		manager.removeAllCookie();
		mOAuthWeb.getSettings().setJavaScriptEnabled(true);
		// The name "local_obj" must match the window.local_obj reference in the script that
		// onPageFinished injects.
		mOAuthWeb.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		mOAuthWeb.setWebViewClient(mClient);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		initData();
	}
	private void initView()
	{
		title=(TextView)findViewById(R.id.bind_title_tv);
		title.setText(R.string.title_qq);
	}
	private void initData() {
		mOAuthWeb.loadUrl("https://app.portal.example/index.php?m=member&c=api&a=open_login&type=2");
		mHandler.sendEmptyMessage(11);
	}

	private WebViewClient mClient = new WebViewClient() {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// When the callback URL starts loading, the WebView is hidden so its raw result body
			// is not shown.
			if (url.indexOf("https://app.portal.example/index.php?m=member&c=api&a=callback") != -1) {
				mOAuthWeb.setVisibility(View.INVISIBLE);
			}
		}

		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including the first login page, which hides the dialog
			// that initData showed.
			mHandler.sendEmptyMessage(22);
			if (url.indexOf("https://app.portal.example/index.php?m=member&c=api&a=callback") != -1) {
				// hand the callback page's HTML to InJavaScriptLocalObj.showSource
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
			}
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// On any certificate error the load is cancelled, and no other handling takes place.
			handler.cancel();
		}
	};
	final class InJavaScriptLocalObj {
		// parses the JSON result found in the callback page body
		@JavascriptInterface
		public void showSource(String html) {

			// The JSON is taken to be the whole text between the body tags. For example, with
			// "<head></head><body>{...}</body>", "<body>" is at index 13, so start_index is 19.
			int start_index = html.indexOf("<body>") + 6;
			int end_index = html.indexOf("</body>");
			String temp_json = html.substring(start_index, end_index);
			JSONObject json = null;
			int result = -1;

			// A JSONException leaves result as -1 or, after getInt succeeds, as the parsed value.
			// The message below is still sent in both cases.
			try {
				json = new JSONObject(temp_json);
				result = json.getInt("result");
				if (result == 1) {
					JSONObject data = json.getJSONObject("data");
					
					mSPUtil.setAccount(JSONUtils.getString(data,
							"member_name"));
					mSPUtil.setPassword(JSONUtils
							.getString(
									data,
									"password"));
					// The member id goes both to a static field of BririVioAppConfig and to the
					// preferences.
					BririVioAppConfig.mMemberID = JSONUtils.getString(data,
							"memberid");
					mSPUtil.setMemberId(JSONUtils.getString(data,
							"memberid"));
					mSPUtil.setSchedule(JSONUtils.getInt(data,
							"schedule"));
					mSPUtil.setNickName(JSONUtils.getString(data,
							"nick"));
					mSPUtil.setGender(JSONUtils.getInt(data,
							"gender"));
					mSPUtil.setHeadFace(JSONUtils.getString(data,
							"headface"));
					mSPUtil.setBirthday(JSONUtils.getLong(data,
							"birthday"));
					mSPUtil.setArea(JSONUtils.getInt(data,
							"area"));
					mSPUtil.setStreet(JSONUtils.getInt(data,
							"street"));
					mSPUtil.setCommunity(JSONUtils.getInt(data,
							"community"));
					mSPUtil.setAddress(JSONUtils.getString(data,
							"location"));
					mSPUtil.setIntroduce(JSONUtils.getString(data,
							"introduce"));
					mSPUtil.setIntegral(JSONUtils.getInt(data,
							"integral"));
					mSPUtil.setConsume(JSONUtils.getInt(data,
							"consume_count"));

					// Each *_open_user entry counts as bound only when its value is a JSON object.
					// Any other value records the binding as false.
					Object object_sina = data.get("weibo_open_user");
					if (object_sina instanceof JSONObject) {
						JSONObject mSina = (JSONObject) object_sina;
						mSPUtil.setBindSina("true");
						mSPUtil.setSinaUid(JSONUtils.getString(mSina,
								"userid"));
						mSPUtil.setSinaAccount(JSONUtils.getString(mSina,
								"nick"));
					} else {
						mSPUtil.setBindSina("false");
					}

					Object object_qq = data.get("qq_open_user");
					if (object_qq instanceof JSONObject) {
						JSONObject mQq = (JSONObject) object_qq;
						mSPUtil.setBindQq(true);
						mSPUtil.setQqUid(JSONUtils.getString(mQq,
								"userid"));
						mSPUtil.setQqAccount(JSONUtils.getString(mQq,
								"nick"));
					} else {
						mSPUtil.setBindQq(false);
					}

					Object object_rr = data.get("renren_open_user");
					if (object_rr instanceof JSONObject) {
						JSONObject mRr = (JSONObject) object_rr;
						mSPUtil.setBindRr(true);
						mSPUtil.setRrUid(JSONUtils.getString(mRr,
								"userid"));
						mSPUtil.setRrAccount(JSONUtils.getString(mRr,
								"nick"));
					} else {
						mSPUtil.setBindRr(false);
					}

				} else if (result == 0) {
					error_msg = json.getString("error_msg");

				} else if (result == 2) {
					// When the result is 2, the data object holds the third-party profile, which
					// is stored in the *_dsf fields with type "2".
					JSONObject data = json.getJSONObject("data");
					mSPUtil.setBindQq(true);
					mSPUtil.setQqUid(JSONUtils.getString(data,
							"userid"));
					mSPUtil.setQqAccount(JSONUtils.getString(
							data,
							"nick"));
					
					mSPUtil.setUserid_dsf(JSONUtils.getString(data,
							""));
					mSPUtil.setHeadface_dsf(JSONUtils.getString(data,
							"headface"));
					mSPUtil.setGender_dsf(JSONUtils.getString(data,
							"gender"));
					mSPUtil.setType_dsf("2");
					mSPUtil.setNick_dsf(JSONUtils.getString(data,
							"nick"));
					mSPUtil.setMemberid_dsf("");
					mSPUtil.setOpenid_dsf(JSONUtils.getString(data,
							"openid"));
					mSPUtil.setName_dsf(JSONUtils.getString(data,
							"name"));
					mSPUtil.setLastloginip_dsf(JSONUtils.getString(data,
							"lastloginip"));
					mSPUtil.setPassword_dsf(JSONUtils.getString(data,
							"password"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// msg.obj carries the parsed object, or null if parsing failed. The handler branches
			// shown here read only msg.what.
			Message msg = new Message();
			msg.what = result;
			msg.obj = json;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it just closes the activity.
		if (mBackBtn == v) {
			finish();
		}

	}
}
