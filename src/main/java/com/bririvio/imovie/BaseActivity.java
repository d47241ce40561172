/*
 * Gives every screen a fixed start-up order: after the platform onCreate it fetches the user
 * preference store and the shared image loader, then calls findViewById, initData and setListener
 * in that order. Each subclass must call setContentView before super.onCreate, or the views its
 * hooks look up are not there yet.
 */
package com.bririvio.imovie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.bririvio.imovie.activity.ImovieHandler;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 界面基类：子类在super.onCreate()之前设置布局，这里依次调用findViewById()、initData()、setListener()。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected String errorStr;
	protected Message message;
	protected ImovieHandler myHandler;
	protected UserInfoSharedPreferences mSPUtil;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		imageLoader = ImageLoader.getInstance();
		findViewById();
		initData();
		setListener();
	}

	public abstract void findViewById();

	public abstract void initData();

	public abstract void setListener();
}
