/*
 * A compound view holding a toggle and a label that starts or stops a push service and saves the
 * choice through AppSettingDB. The toggle starts in the saved state, and each change picks a
 * service by the numeric app id in BririVioAppConfig.mAppId: the in-package PushService class, or
 * a service named by class string inside the current package.
 */
package com.bririvio.personal.imove;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.db.AppSettingDB;
import com.bririvio.personal.server.PushService;

public class PushSwitch extends RelativeLayout{
	private ToggleButton pushSwitch;
	private AppSettingDB appSettingDB;
	private TextView textTV;

	public PushSwitch(Context context) {
		super(context);
		init();
	}
	public PushSwitch(Context context,AttributeSet attrs) {
		super(context);
		init();
	}
	public PushSwitch(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		init();
	}
	private void init(){
		// The view is inflated and the toggle set before the listener is attached, so restoring
		// the saved state does not start or stop a service.
		initView();
		setListener();
	}
	private void initView() {
		View.inflate(getContext(), R.layout.imovie_push_switch, this);
		pushSwitch=(ToggleButton)findViewById(R.id.movie_center_push_switch);
		appSettingDB = AppSettingDB.getInstance(getContext());
		pushSwitch.setChecked(appSettingDB.getPushServerOpen());
		textTV=(TextView)findViewById(R.id.cv_push_switch_rext);
	}
	private void setListener() {
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The id is parsed on every change; a non-numeric mAppId throws
				// NumberFormatException here.
				int appid=Integer.parseInt(BririVioAppConfig.mAppId);
				switch (appid) {
				// App ids 1, 4, 5, 7 and 12 control the PushService class directly; every other id
				// uses the component named in serverControl.
				case 1:case 4:case 5:case 7:case 12:
					mainServerControl(isChecked);
					break;
				default:
					serverControl(isChecked);
					break;
				}
			
			}
		});
	}
	private void mainServerControl(boolean isChecked) {
		Intent intent=new Intent(getContext(),PushService.class);
		if (isChecked) {
			this.getContext().startService(intent);
			appSettingDB.setPushServerOpen(true);
		}else{
			this.getContext().stopService(intent);
			appSettingDB.setPushServerOpen(false);
		}
	}
	
	private void serverControl(boolean isChecked) {
		Intent intent=new Intent("android.intent.action.MAIN");
		// An explicit component built from this app's own package name and a fixed class name, so
		// the intent goes only to that service.
		ComponentName component=new ComponentName(getContext().getPackageName(), "com.bririvio.main.service.PushService");
		intent.setComponent(component);
		if (isChecked) {
			this.getContext().startService(intent);
			// The saved setting is written after each start or stop, so it matches the toggle on
			// the next inflate.
			appSettingDB.setPushServerOpen(true);
		}else{
			this.getContext().stopService(intent);
			appSettingDB.setPushServerOpen(false);
		}
	}
	
	/**
	 * Sets the label's text; it must be called after construction, since init creates the label.
	 */
	public void setTital(String tital){
		textTV.setText(tital);
	}
	
}
