/*
 * About screen that only reacts to clicks: the back button closes it and the call row opens the
 * dialer.
 */
package com.bririvio.imovie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;

/**
 * 描述：关于我们；点击客服电话拨号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, since the base class runs its view hooks
		// there.
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			finish();
			break;
		case R.id.rellCall:
			// ACTION_DIAL only fills in the number; the user still has to place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.about_tele))));
			break;
		}
	}
}
