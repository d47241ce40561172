/*
 * A personal-centre screen that only supplies a layout; every hook the base class declares is left
 * empty.
 */
package com.bririvio.personal;

import android.os.Bundle;
import android.view.View;

/**
 * 没有应用专属内容的个人中心
 */
public class NullPersonCenterActivity extends BaseCenterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id is handed over before super.onCreate runs.
		setLayou(R.layout.layout_null_person_center);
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
	}

	@Override
	public void onLoginSuccess() {
	}
}
