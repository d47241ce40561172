/*
 * Links an external account to the signed-in member by loading a bind page with the stored member
 * id in a WebView, then reading the JSON reply from the callback page. The WebViewClient hides the
 * callback page and injects script that passes its HTML to InJavaScriptLocalObj.showSource. That
 * method parses the body text off the main thread and posts the result code to mHandler. On
 * SUCCESS the handler saves the linked account's uid and nick, returns RESULT_OK and closes; on
 * FAILED it shows the server message and closes.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import com.bririvio.personal.R;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentBindAccountUI extends Activity implements View.OnClickListener{
	
	private WebView mOAuthWeb;
	private UserInfoSharedPreferences mSPUtil;
	private Button mBackBtn;
	private Context mContext;
	private AlertDialog mFailAlertDialog;
	private AlertDialog mSucAlertDialog;
	private ProgressDialog mProgressDialog;
	
	private static final int FAILED = 0 ;
	private static final int SUCCESS = 1 ;
	private static final int NOBIND = 2 ;
	static final int LOGIN_SUCCESS = 3 ;
	private static final int EXIT = -1 ;
	private String error_msg;
	private TextView title;
	/**
	 * Volatile because it is set on the main thread and read on the bridge thread; it is raised
	 * only when the callback page finishes and is cleared on each page start and on use, so one
	 * reply is handled per callback load.
	 */
	private volatile boolean mSourceRequested = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_account);
		initView();
		mContext = this;
		mBackBtn = (Button)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mOAuthWeb = (WebView)findViewById(R.id.webview);
		WebSettings set = mOAuthWeb.getSettings();
		set.setSavePassword(false); // 关闭密码保存提醒功能
		set.setSaveFormData(false); // 关闭用户名保存
		
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();// 同步操作
		// 清除Cookie，使整个登录流程不会因为之前的登陆是属于登陆状态
		CookieManager.getInstance().removeAllCookie();
		mOAuthWeb.getSettings().setJavaScriptEnabled(true);
		mOAuthWeb.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		mOAuthWeb.setWebViewClient(mClient);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		initData();
	}

	private void initView() {
		title = (TextView)findViewById(R.id.bind_title_tv);
		title.setText(R.string.title_qq);
	}

	/**
	 * The member id from preferences ties the bind request to the current member; code 11 shows
	 * the loading dialog until a page finishes.
	 */
	private void initData() {
		mOAuthWeb.loadUrl("http://app.cityportal.example/index.php?m=member&c=api&a=bind&type=2&memberid="
				+ mSPUtil.getMemberId());
		mHandler.sendEmptyMessage(11);
	}
	
	@Override
	public void onClick(View v) {
		if (mBackBtn == v) {
			finish();
		}
	}

	/**
	 * Created on the main thread, so replies posted from the bridge thread run where toasts and
	 * dialogs can. Codes other than FAILED, SUCCESS, 11 and 22, such as NOBIND or EXIT, match no
	 * case and leave the screen open.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED: 
				Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT).show();
				TencentBindAccountUI.this.finish();
				break ;
			case SUCCESS:
				// For SUCCESS, obj is never null, because resultCode only leaves EXIT after json
				// has been parsed; the check just guards the cast.
				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					try {
						// A missing data, userid or nick throws and skips the remaining saves, yet
						// the success toast and RESULT_OK still follow.
						JSONObject data = obj.getJSONObject("data");
						mSPUtil.setQqUid(data.getString("userid"));
						mSPUtil.setQqAccount(data.getString("nick"));
						mSPUtil.setBindQq(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK lets a caller that started this screen for a result see that the bind
				// finished.
				TencentBindAccountUI.this.setResult(RESULT_OK);
				TencentBindAccountUI.this.finish();
				break ;
			case 11:
				// Built once and reused; setCancelable(false) overrides the cancelable flag given
				// to show, so only message 22 hides it.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_loading), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break ;
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break ;
			}
			super.handleMessage(msg);
		}
	};
	
	final class InJavaScriptLocalObj {
	    @JavascriptInterface
	    public void showSource(String html) {
			if (!mSourceRequested) {
				return;
			}
			mSourceRequested = false;
			// The +6 skips the six characters of "<body>", so the slice holds only the JSON text
			// before "</body>".
			int startIndex = html.indexOf("<body>") + 6 ;
			int endIndex = html.indexOf("</body>");
			String tempJson = html.substring(startIndex, endIndex);
			JSONObject json = null ;
			int resultCode = EXIT ;
			try {
				json = new JSONObject(tempJson);
				resultCode = json.getInt("result");
				// error_msg is read for every reply; because resultCode is set first, a reply
				// without error_msg still keeps its code even though this line throws.
				error_msg = json.getString("error_msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Message msg = new Message();
			msg.what = resultCode ;
			msg.obj = json ;
			// Sent even when parsing failed, with json null and the code EXIT.
			mHandler.sendMessage(msg);
	    }
	}
	
	private WebViewClient mClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			mSourceRequested = false;
			// The callback page is hidden as it starts, so the raw JSON reply is not shown.
			if (url.indexOf("http://app.cityportal.example/index.php?m=member&c=api&a=callback") != -1) {
				mOAuthWeb.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			mHandler.sendEmptyMessage(22);
			if (url.indexOf("http://app.cityportal.example/index.php?m=member&c=api&a=callback") != -1) {
				// Raised before the javascript URL runs, so the showSource call it triggers passes
				// the check.
				mSourceRequested = true;
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load of any page with a certificate error instead of
			// proceeding.
			handler.cancel();
		}
	};
	
}
