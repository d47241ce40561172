/*
 * Shows a screen with a back button and a WebView that loads the page at APIProtocol.TimeUrl, with
 * JavaScript and zoom turned on. Every link followed inside the page opens in the same WebView. A
 * progress dialog is created on the first page start and reused after that. It shows while a page
 * loads and is dismissed when the page finishes or an SSL error cancels the load. The back button
 * closes the activity.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;

public class TimeTableUI extends Activity implements View.OnClickListener {
	private WebView webView1;
	private ProgressDialog mProgressDialog;
	private Button back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more_timeexcle);
		// initView must run before setListener, because setListener uses back_btn, which initView
		// looks up.
		initView();
		setListener();

	}

	private void setListener() {
		back_btn.setOnClickListener(this);

	}

	private void initView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		webView1 = (WebView) findViewById(R.id.browser_webView1);
		webView1.setFocusable(true);
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setSupportZoom(true);
		webView1.getSettings().setBuiltInZoomControls(true);
		webView1.getSettings().setUseWideViewPort(true);
		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView.
				webView1.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is built only once and kept in the field, so later page loads reuse
				// it.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(TimeTableUI.this);
					mProgressDialog.setMessage("请稍候...");
					// Any exception from show() is only printed, so the page keeps loading without
					// the dialog.
					try {
						mProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						mProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// cancel() stops the load on every certificate error, so such a page is never
				// shown.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressDialog.dismiss();
				super.onPageFinished(view, url);
			}

		});

		webView1.loadUrl(APIProtocol.TimeUrl);

	}

	@Override
	public void onClick(View v) {
		// Compares by identity, so only the back button finishes the activity.
		if (back_btn == v) {
			finish();
		}

	}

}
