package com.bririvio.personal.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bririvio.personal.R;
import com.bririvio.personal.db.AppSettingDB;
import com.bririvio.personal.server.PushService;

/**
 * 主界面中的推送开关
 */
public class MainPushSwitch extends RelativeLayout {
	/**
	 * Switch state is persisted in AppSettingDB and drives the PushService start/stop.
	 */
	private ToggleButton pushSwitch;
	private AppSettingDB appSettingDB;

	public MainPushSwitch(Context context) {
		super(context);
		init();
	}

	public MainPushSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainPushSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		initView();
		setListener();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.cv_push_switch, this);
		pushSwitch = (ToggleButton) findViewById(R.id.movie_center_push_switch);
		appSettingDB = AppSettingDB.getInstance(getContext());
		// The initial state is set before the listener is attached, so restoring the saved value
		// does not start or stop the service.
		pushSwitch.setChecked(appSettingDB.getPushServerOpen());
	}

	private void setListener() {
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Intent intent = new Intent(getContext(), PushService.class);
				// The service is started or stopped before the preference is saved, keeping the
				// stored flag matched to the last user action.
				if (isChecked) {
					getContext().startService(intent);
					appSettingDB.setPushServerOpen(true);
				} else {
					getContext().stopService(intent);
					appSettingDB.setPushServerOpen(false);
				}
			}
		});
	
	}

}
