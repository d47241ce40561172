/*
 * Logs a user in with RenRen through a WebView, using a callback-page and prompt bridge: the HTML
 * of a page under CALLBACK_URL goes to showSource, which parses the JSON in its body, writes
 * results to UserInfoSharedPreferences and posts the result code to mHandler. On success the
 * member profile and the three third-party binding flags are stored, a success dialog shows
 * briefly and the screen closes. On failure the user is sent to LoginUI. When the RenRen account
 * has no member bound, its details are saved and BindLoginUI opens. The APPID extra read in
 * onCreate is forwarded to whichever screen comes next.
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人人登录
 * 
 */
public class RenRenLoginUI extends Activity implements View.OnClickListener {

	/**
	 * Server result codes, used directly as Handler message codes next to 11 (show progress) and
	 * 22 (hide progress).
	 */
	private static final int FAILED = 0;
	private static final int SUCCESS = 1;
	private static final int NOBIND = 2;
    /**
     * Posted by the SUCCESS case itself, after a delay, to close the success dialog and the
     * screen.
     */
    static final int LOGIN_SUCCESS = 3;
	private Button mBackBtn;
	private String error_msg;
	private Context mContext;
	private UserInfoSharedPreferences mSPUtil;
	private ProgressDialog mProgressDialog;
	private AlertDialog mFailAlertDialog;
	private AlertDialog mSucAlertDialog;
	private WebView mOAuthWeb;
	private TextView title;
    /**
     * APPID extra from the starting Intent, forwarded to LoginUI or BindLoginUI; stays null when
     * the extra is absent.
     */
    private String appid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_account);
		appid = getIntent().getStringExtra("APPID");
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
		// 清除cookie
		CookieManager.getInstance().removeAllCookie();
		set.setJavaScriptEnabled(true);
		final InJavaScriptLocalObj localObj = new InJavaScriptLocalObj();
		mOAuthWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Only the prompt injected from a callback page is captured; confirm() completes
				// the JavaScript call and returning true suppresses the default dialog.
				if ("local_obj".equals(message) && url != null
						&& url.indexOf(APIProtocol.CALLBACK_URL) != -1) {
					result.confirm();
					localObj.showSource(defaultValue);
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		mOAuthWeb.setWebViewClient(mClient);

		mSPUtil = UserInfoSharedPreferences.getInstance(this);

		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.bind_title_tv);
		title.setText(R.string.title_rr);
	}

	private void initData() {

		// Appends type=3, the same type value the NOBIND branch of showSource stores for the
		// third-party account.
		mOAuthWeb.loadUrl(APIProtocol.LOGIN_SINA_URL + "&type=" + 3);
		// Shows progress until the first onPageFinished sends 22.
		mHandler.sendEmptyMessage(11);
	}

	@Override
	public void onClick(View v) {
		if (mBackBtn == v)
			finish();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FAILED:
				Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT).show();

                // Returns the user to the regular login screen with the same APPID.
                Intent intent = new Intent(RenRenLoginUI.this, LoginUI.class);
                intent.putExtra("APPID", appid);
                RenRenLoginUI.this.startActivity(intent);
				finish();
				break;
			case SUCCESS:

				mSucAlertDialog = new AlertDialog.Builder(mContext).create();
				mSucAlertDialog.setCancelable(false);
				mSucAlertDialog.show();

				// The layout is set after show(), because an AlertDialog installs its own content
				// when first shown and would replace a layout set earlier.
				Window sucwindow = mSucAlertDialog.getWindow();
				sucwindow.setContentView(R.layout.dlg_login);

				TextView sucTv = (TextView) sucwindow.findViewById(R.id.dlg_text);
				sucTv.setText(R.string.msg_login_success);
                // The 100 ms delay lets the dialog appear before LOGIN_SUCCESS dismisses it and
                // finishes the activity.
                mHandler.sendEmptyMessageDelayed(LOGIN_SUCCESS, 100);
				break;
			case NOBIND:
				Toast.makeText(mContext, "未绑定昆山账号", Toast.LENGTH_SHORT).show();
                Intent intent_nobind = new Intent(RenRenLoginUI.this, BindLoginUI.class);
                // The RenRen details the bind screen relies on were already saved by showSource
                // before this message was sent.
                intent_nobind.putExtra("isDitch", "1");
                intent_nobind.putExtra("APPID", appid);
                RenRenLoginUI.this.startActivity(intent_nobind);
                finish();
				break;
            case LOGIN_SUCCESS:
                if(mSucAlertDialog!= null && mSucAlertDialog.isShowing()){
                    mSucAlertDialog.dismiss();
                }
                finish();
                break;
			case 11:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_loading), true, true);
					// show() made it cancelable; these two calls undo that so only message 22
					// closes it.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else
					mProgressDialog.show();
				break;
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private WebViewClient mClient = new WebViewClient() {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.indexOf(APIProtocol.CALLBACK_URL) != -1) {
				// Hides the callback page so its raw JSON reply is not displayed.
				mOAuthWeb.setVisibility(View.INVISIBLE);
			}
		}

		public void onPageFinished(WebView view, String url) {
			mHandler.sendEmptyMessage(22);
			if (url.indexOf(APIProtocol.CALLBACK_URL) != -1) {
				// The html element's inner markup becomes the prompt's default value, which
				// onJsPrompt hands to showSource.
				view.loadUrl("javascript:prompt('local_obj', document.getElementsByTagName('html')[0].innerHTML);");
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

	};

	final class InJavaScriptLocalObj {
		public void showSource(String html) {
			// Adds 6, the length of "<body>". For "<head></head><body>{"result":1}</body>",
			// startIndex is 19 and endIndex 31, leaving just the JSON.
			int startIndex = html.indexOf("<body>") + 6;
			int endIndex = html.indexOf("</body>");
			String tempJson = html.substring(startIndex, endIndex);
			JSONObject json = null;
			int resultCode = -1;
			try {
				json = new JSONObject(tempJson);
				// resultCode is set before any branch reads data, so a JSONException inside a
				// branch still dispatches that code, with only the earlier settings written; an
				// unparsable body leaves -1, which no case handles.
				resultCode = json.getInt("result");
				if (resultCode == SUCCESS) {
					JSONObject data = json.getJSONObject("data");

					mSPUtil.setAccount(JSONUtils.getString(data, "member_name"));
					mSPUtil.setPassword(JSONUtils.getString(data, "password"));
					// The member id goes both into the static BririVioAppConfig.mMemberID and into
					// preferences.
					BririVioAppConfig.mMemberID = JSONUtils.getString(data, "memberid");
					mSPUtil.setMemberId(JSONUtils.getString(data, "memberid"));

					mSPUtil.setSchedule(JSONUtils.getInt(data, "schedule"));
					mSPUtil.setNickName(JSONUtils.getString(data, "nick"));
					mSPUtil.setGender(JSONUtils.getInt(data, "gender"));
					mSPUtil.setHeadFace(JSONUtils.getString(data, "headface"));
					mSPUtil.setBirthday(JSONUtils.getLong(data, "birthday"));
					mSPUtil.setArea(JSONUtils.getInt(data, "area"));
					mSPUtil.setStreet(JSONUtils.getInt(data, "street"));
					mSPUtil.setCommunity(JSONUtils.getInt(data, "community"));
					mSPUtil.setAddress(JSONUtils.getString(data, "location"));
					mSPUtil.setIntroduce(JSONUtils.getString(data, "introduce"));
					mSPUtil.setIntegral(JSONUtils.getInt(data, "integral"));
					mSPUtil.setConsume(JSONUtils.getInt(data, "consume_count"));

					JSONObject mSina = null;
					// Each open-user entry counts as bound only when it is a JSON object; any
					// other value clears that binding. data.get throws if the key is absent,
					// ending parsing with later bindings unwritten.
					Object object_sina = data.get("weibo_open_user");
					if (object_sina instanceof JSONObject) {
						mSina = (JSONObject) object_sina;
						// The Sina flag is stored as the string "true" or "false", unlike the
						// boolean flags for QQ and RenRen.
						mSPUtil.setBindSina("true");
						mSPUtil.setSinaUid(JSONUtils.getString(mSina, "userid"));
						mSPUtil.setSinaAccount(JSONUtils.getString(mSina, "nick"));
					} else {
						mSPUtil.setBindSina("false");
					}

					JSONObject mQq = null;
					Object object_qq = data.get("qq_open_user");
					if (object_qq instanceof JSONObject) {
						mQq = (JSONObject) object_qq;
						mSPUtil.setBindQq(true);
						mSPUtil.setQqUid(JSONUtils.getString(mQq, "userid"));
						mSPUtil.setQqAccount(JSONUtils.getString(mQq, "nick"));
					} else {
						mSPUtil.setBindQq(false);
					}
					JSONObject mRr = null;
					Object object_rr = data.get("renren_open_user");
					if (object_rr instanceof JSONObject) {
						mRr = (JSONObject) object_rr;
						mSPUtil.setBindRr(true);
						mSPUtil.setRrUid(JSONUtils.getString(mRr, "userid"));
						mSPUtil.setRrAccount(JSONUtils.getString(mRr, "nick"));
					} else {
						mSPUtil.setBindRr(false);
					}
				} else if (resultCode == FAILED) {

					// error_msg is read only for FAILED; the handler shows it in a toast.
					error_msg = json.getString("error_msg");

				} else if (resultCode == NOBIND) {
					JSONObject data = json.getJSONObject("data");

					// RenRen is marked bound and its profile saved under the third-party fields,
					// with type 3, for the bind screen to use.
					mSPUtil.setBindRr(true);
					mSPUtil.setRrUid(JSONUtils.getString(data, "userid"));
					mSPUtil.setRrAccount(JSONUtils.getString(data, "nick"));
					mSPUtil.setUserid_dsf(JSONUtils.getString(data, ""));
					mSPUtil.setHeadface_dsf(JSONUtils.getString(data, "headface"));
					mSPUtil.setGender_dsf(JSONUtils.getString(data, "gender"));
					mSPUtil.setType_dsf(3 + "");
					mSPUtil.setNick_dsf(JSONUtils.getString(data, "nick"));
					mSPUtil.setMemberid_dsf("");
					mSPUtil.setOpenid_dsf(JSONUtils.getString(data, "openid"));
					mSPUtil.setName_dsf(JSONUtils.getString(data, "name"));
					mSPUtil.setLastloginip_dsf(JSONUtils.getString(data, "lastloginip"));
					mSPUtil.setPassword_dsf(JSONUtils.getString(data, "password"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = resultCode;
			// json is null when the body failed to parse.
			msg.obj = json;
			mHandler.sendMessage(msg);
		}
	}
}
