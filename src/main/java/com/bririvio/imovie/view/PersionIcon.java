/*
 * A FrameLayout that inflates view_icon_persion_center into itself on construction. Its children
 * come from that layout, and the class adds no behaviour of its own.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bririvio.imovie.R;

/**
 * 标题栏上的个人中心图标，右上角带信息箱新消息标记（HaveNewsImageView）。
 * 点击由布局交给所在界面的 onClick。
 */
public class PersionIcon extends FrameLayout {

	public PersionIcon(Context context) {
		super(context);
		init(context);
	}

	public PersionIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_icon_persion_center, this);
	}
}
