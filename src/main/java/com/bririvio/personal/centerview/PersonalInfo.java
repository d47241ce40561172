/*
 * Compound view that shows text passed through setText and opens PersonalInfoUI when tapped
 * anywhere on it.
 */
package com.bririvio.personal.centerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.activity.PersonalInfoUI;

/**
 * 个人中心的个人资料：显示资料完成度，点击进入个人资料
 */
public class PersonalInfo extends LinearLayout implements View.OnClickListener {

	private TextView mInfoTV;

	public PersonalInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.cv_personal_info_view, this);
		// This is found after inflate, so setText relies on the layout containing this id; without
		// it, the field is null.
		mInfoTV = (TextView) findViewById(R.id.center_person_tv);
		setOnClickListener(this);
	}

	public void setText(String text) {
		mInfoTV.setText(text);
	}

	@Override
	public void onClick(View v) {
		getContext().startActivity(new Intent(getContext(), PersonalInfoUI.class));
	}
}
