/*
 * Compound view that opens NewsBoxUI when tapped and holds a HaveNewsImageView as the new-message
 * marker. reSetFlag passes the refresh to that marker's setIsVisible, which decides whether the
 * mark shows.
 */
package com.bririvio.personal.centerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bririvio.personal.R;
import com.bririvio.personal.activity.NewsBoxUI;
import com.bririvio.personal.widget.HaveNewsImageView;

/**
 * 个人中心的消息盒子：有新消息时显示红点，点击进入消息盒子
 */
public class MessageBoxButton extends LinearLayout implements View.OnClickListener {

	private HaveNewsImageView mNewsFlag;

	public MessageBoxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.cv_message_box_view, this);
		mNewsFlag = (HaveNewsImageView) findViewById(R.id.news_flag_center);
		// The listener is on the container itself, so a tap on any child that does not handle
		// clicks reaches onClick.
		setOnClickListener(this);
	}

	/**
	 * 刷新新消息标示
	 */
	public void reSetFlag() {
		mNewsFlag.setIsVisible();
	}

	@Override
	public void onClick(View v) {
		getContext().startActivity(new Intent(getContext(), NewsBoxUI.class));
	}
}
