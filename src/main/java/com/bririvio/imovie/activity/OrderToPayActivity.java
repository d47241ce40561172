/*
 * Runs the movie order payment inside a WebView and reports the outcome back to the caller as the
 * activity result. initData POSTs the order form to the app's server, and the WebViewClient keeps
 * every redirect in the same WebView while showing and hiding a loading dialog. After each page
 * loads, a script hands the page text to InJavaScriptLocalObj. Once the text shows a successful
 * payment, it is parsed as JSON to choose the result. The bridge runs off the main thread, so
 * closing goes through the handler, which destroys the WebView and finishes.
 */
package com.bririvio.imovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderToPayActivity extends BaseActivity {
	private WebView webvPayOrder;
	private UserInfoSharedPreferences mSPUtil;
	/**
	 * URL-encoded form body sent with postUrl.
	 */
	private StringBuilder post;
	private LanbeliaRequest lanbeliaRequest;
	private String mOrderid;

	private static final int MSG_WHAT_RETURN = 10;

	/**
	 * loadingShowFlag is set when a page starts and cleared when a link is intercepted; isSuccess,
	 * once set by the bridge, stays true.
	 */
	private boolean loadingShowFlag = false;
	private boolean isSuccess = false;
	private LoadingDataDialog loadingDataDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_payment_order);
		// Default result of 1 (RESULT_FIRST_USER) for a caller when the screen closes without a
		// parsed outcome.
		setResult(1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		webvPayOrder = (WebView) findViewById(R.id.webvPayOrder);
	}

	/**
	 * Posting MSG_WHAT_RETURN here moves the close onto the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_RETURN:
				dismissLoadingDialog();
				webvPayOrder.destroy();
				finish();
				break;
			}
		}
	};

	/**
	 * Any exception from dismiss is swallowed.
	 */
	private void dismissLoadingDialog() {
		if (loadingDataDialog != null) {
			try {
				loadingDataDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reuses one dialog, creating it on first use, and shows it only if it is not already showing.
	 */
	private void showLoadingDialog() {
		if (loadingDataDialog == null) {
			loadingDataDialog = new LoadingDataDialog(this);
		}
		if (!loadingDataDialog.isShowing())
			loadingDataDialog.show();
	}

	@Override
	public void initData() {
		mSPUtil = UserInfoSharedPreferences.getInstance(OrderToPayActivity.this);
		mOrderid = getIntent().getStringExtra("orderid");
		lanbeliaRequest = new LanbeliaRequest(OrderToPayActivity.this);
		post = new StringBuilder();
		// The body names the module, controller and action, then adds a signature for the member
		// id, the module id, the order id and a count of 1.
		post.append("m=movie&c=api&a=pay_movie_order");
		post.append("&_secdata=" + lanbeliaRequest.getSign(mSPUtil.getMemberId()));
		post.append("&moduleid=" + 6);
		post.append("&orderid=" + mOrderid);
		post.append("&count=" + 1);

		webvPayOrder.setFocusable(true);
		webvPayOrder.getSettings().setPluginState(WebSettings.PluginState.ON);
		webvPayOrder.getSettings().setPluginsEnabled(true);
		webvPayOrder.getSettings().setJavaScriptEnabled(true);
		// Exposed under the name local_obj, which the script injected in onPageFinished calls.
		webvPayOrder.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webvPayOrder.getSettings().setSupportZoom(true);
		webvPayOrder.getSettings().setSavePassword(false);
		webvPayOrder.getSettings().setSaveFormData(false);

		webvPayOrder.getSettings().setBuiltInZoomControls(true);
		webvPayOrder.getSettings().setUseWideViewPort(true);
		webvPayOrder.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// After success, every later page is hidden.
				if (isSuccess) {
					webvPayOrder.setVisibility(View.GONE);
				}
				loadingShowFlag = true;
				showLoadingDialog();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadingShowFlag = false;
				showLoadingDialog();
				webvPayOrder.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is closed on the payment-result page, or on any page whose start set
				// loadingShowFlag.
				if (url.contains("http://wapcashier.alipay.com/cashier/asyn_payment_result.htm")) {
					dismissLoadingDialog();
				} else if (loadingShowFlag) {
					dismissLoadingDialog();
				}
				// Pages returned by the app's own server are hidden.
				if (url.contains(LanbeliaRequest.APP_SCHME + "/index.php?")) {
					webvPayOrder.setVisibility(View.GONE);
				}
				// Sends the page's visible text to showSource after every load.
				view.loadUrl("javascript:window.local_obj.showSource(document.documentElement.innerText);");//通知java层

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (loadingDataDialog != null) {
					loadingDataDialog.dismiss();
					loadingDataDialog = null;
				}
				handler.cancel();
			}
		});

		// The body is converted with the platform default charset.
		webvPayOrder.postUrl(LanbeliaRequest.APP_SCHME, post.toString().getBytes());

	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history and closes the screen only when there is no page to go back
		// to; after success the key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isSuccess) {
				if (webvPayOrder.canGoBack()) {
					webvPayOrder.goBack();
				} else {
					handler.sendEmptyMessage(MSG_WHAT_RETURN);
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			if (html.contains("成功付款")) {
				isSuccess = true;
			}
			if (isSuccess) {
				try {
					// The whole page text must be a JSON object; otherwise the exception is
					// dropped and the screen stays open.
					JSONObject objectStr = new JSONObject(html);
					int result_code = objectStr.optInt("result");
					// A result of 1 gives RESULT_OK; anything else gives 0 (RESULT_CANCELED) with
					// the server's error_msg.
					if (result_code == 1) {
						setResult(RESULT_OK);
					} else {
						Intent intent = new Intent();
						intent.putExtra("error_msg", objectStr.optString("error_msg"));
						setResult(0, intent);
					}
					handler.sendEmptyMessage(MSG_WHAT_RETURN);
				} catch (JSONException e) {
				}
			}
		}
	}
}
