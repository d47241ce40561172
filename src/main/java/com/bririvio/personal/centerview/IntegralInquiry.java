/*
 * Compound view that inflates its layout into itself. It shows a points value passed in through
 * setPoint and opens PointQueryUI when tapped anywhere on it.
 */
package com.bririvio.personal.centerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.activity.PointQueryUI;

/**
 * 个人中心的积分查询：显示积分，点击进入积分查询
 */
public class IntegralInquiry extends LinearLayout implements View.OnClickListener {

	private TextView mPointTV;

	public IntegralInquiry(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.cv_integral_inquiry_view, this);
		// This is looked up after inflate, so the layout must contain this id, or setPoint will
		// hit a null field.
		mPointTV = (TextView) findViewById(R.id.center_integral_tv);
		setOnClickListener(this);
	}

	public void setPoint(String point) {
		mPointTV.setText(point);
	}

	@Override
	public void onClick(View v) {
		getContext().startActivity(new Intent(getContext(), PointQueryUI.class));
	}
}
