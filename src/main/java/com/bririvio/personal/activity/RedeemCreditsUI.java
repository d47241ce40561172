/*
 * Shows the credit redemption page in a WebView, loading a fixed address in onCreate, with a back
 * button that closes the screen.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.bririvio.personal.R;

public class RedeemCreditsUI extends Activity implements View.OnClickListener{
	private WebView mWebView;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem_credits);
		initView();
		initData();
		setListener();
	}
	
	private void initView(){
		mWebView = (WebView) findViewById(R.id.point_web);
		backButton = (Button) findViewById(R.id.back_btn);
	}
	private void setListener(){
		backButton.setOnClickListener(this);
	}
	private void initData(){
		// The page is loaded once each time the activity is created; nothing here reloads it on
		// resume.
		mWebView.loadUrl("http://app.credits.example:89/jf/");
	}
	@Override
	public void onClick(View v) {
		if(backButton==v){
			finish();
		}
	}

}
