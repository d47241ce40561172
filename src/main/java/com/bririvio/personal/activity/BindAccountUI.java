/*
 * Binds the signed-in member to a Sina account by loading the server's binding page in a WebView,
 * with cookies, cache and history wiped first. When the page reaches the callback URL, injected
 * JavaScript hands the page's html to a bridge object, which reads the body as JSON and posts the
 * result code to mHandler. The handler then stores the returned user id and nickname and finishes
 * with RESULT_OK, or shows the failure text and finishes. Codes 11 and 22 show and hide a loading
 * dialog around page loads.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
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
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountUI extends Activity implements View.OnClickListener{
	
	/**
	 * Values for msg.what: SUCCESS and FAILED match the server's result field, and EXIT is also
	 * the fallback code when the callback JSON cannot be parsed.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 0;
	private static final int EXIT = -1;
	
	private TextView title;
	private Button mBackBtn;
	private WebView mOAuthWeb;
	private Context mContext;
	/**
	 * Default failure text, replaced by the server's error_msg whenever the callback JSON carries
	 * one.
	 */
	private String msg_f = "绑定失败";
	private UserInfoSharedPreferences mSPUtil;
	private ProgressDialog mProgressDialog;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				JSONObject obj = (JSONObject) msg.obj;
				if(obj != null){
					// A missing data object or field is only logged and leaves the stored binding
					// unchanged, yet the success toast and RESULT_OK still follow.
					try {
						JSONObject data = obj.getJSONObject("data");
						mSPUtil.setSinaUid(data.getString("userid"));
						mSPUtil.setSinaAccount(data.getString("nick"));
						mSPUtil.setBindSina("true");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			case FAILED:
			case EXIT:
				Toast.makeText(mContext, msg_f, Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Code 11 creates one non-cancelable progress dialog on first use and reshows it
			// afterwards; code 22 hides it if it is showing.
			case 11:
				if(mProgressDialog == null){
					mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.dlg_loading), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}else{
					mProgressDialog.show();
				}
				break;
			case 22:
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_account);
		
		initView();
		mContext = this;
		mBackBtn = (Button)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mOAuthWeb = (WebView) findViewById(R.id.webview);
		WebSettings set = mOAuthWeb.getSettings();
		// Keeps credentials typed into the binding page from being stored by the WebView.
		set.setSavePassword(false);
		set.setSaveFormData(false);
		// Cookies, cache and history are cleared so the binding page starts with no earlier
		// session.
		CookieSyncManager.createInstance(this);  
		CookieSyncManager.getInstance().startSync();  
		CookieManager.getInstance().removeAllCookie();
		
		mOAuthWeb.clearCache(true);
		mOAuthWeb.clearHistory();
		
		mOAuthWeb.getSettings().setJavaScriptEnabled(true);  
		// The name local_obj must match the object that the script injected in onPageFinished
		// calls.
		mOAuthWeb.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");  
		mOAuthWeb.setWebViewClient(mClient);
		// Must be set before initData, which reads the member id from it to build the binding URL.
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		initData();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.bind_title_tv);
		title.setText(R.string.title_sina_weibo);
	}
	private void initData() {
		// The member id tells the server which local account to bind; the progress dialog is
		// requested right after the load starts.
		mOAuthWeb.loadUrl(APIProtocol.BING_URL + "&type=" + "1" + "&memberid=" + mSPUtil.getMemberId());
		mHandler.sendEmptyMessage(11);
	}
	@Override
	public void onClick(View v) {
		if(mBackBtn == v){
			finish();
		}
	}
	
	private WebViewClient mClient = new WebViewClient(){

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Hides the WebView once the callback URL starts loading, so the raw JSON body is
			// never shown.
			if(url.indexOf(APIProtocol.CALLBACK_URL) != -1){
				mOAuthWeb.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Every finished page dismisses the loading dialog opened by code 11 in initData.
			mHandler.sendEmptyMessage(22);
			if(url.indexOf(APIProtocol.CALLBACK_URL) != -1){
				// Passes the whole innerHTML of the html element to
				// InJavaScriptLocalObj.showSource for parsing.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error aborts the load instead of proceeding.
			handler.cancel();
		}
		
	};
	
	/**
	 * Object exposed to page JavaScript; its method runs on a WebView thread rather than the main
	 * thread, so results go through mHandler instead of touching views.
	 */
	final class InJavaScriptLocalObj {      
        /**
         * Both body tags must be present; 6 is the length of "<body>". For innerHTML
         * "<head></head><body>{...}</body>", "<body>" starts at 13, so startIndex is 13 + 6 = 19,
         * the first character of the JSON.
         */
        @JavascriptInterface
        public void showSource(String html) {  
        	// 回调页面的body内容即为JSON结果
        	int startIndex = html.indexOf("<body>") + 6; 
        	int endIndex = html.indexOf("</body>");
        	String tempJson = html.substring(startIndex, endIndex);
			JSONObject json = null;
			// -1 equals EXIT, so JSON that cannot be parsed ends in the failure toast; if result
			// parses but error_msg is absent, msg_f keeps its previous text.
			int resultCode = -1;
			try {
				json = new JSONObject(tempJson);
				resultCode = json.getInt("result");
				msg_f = json.getString("error_msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = resultCode;
			// Sending the parsed object lets the SUCCESS branch read its data field on the main
			// thread.
			msg.obj = json;
			mHandler.sendMessage(msg);
        }  
    }
}
