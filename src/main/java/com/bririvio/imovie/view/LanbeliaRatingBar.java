/*
 * Adds no behaviour to RatingBar; its three constructors forward to RatingBar's, so it can be
 * declared in layouts with or without a style attribute.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 影片评分的星级条，样式由布局给出。
 */
public class LanbeliaRatingBar extends RatingBar {

	public LanbeliaRatingBar(Context context) {
		super(context);
	}

	public LanbeliaRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LanbeliaRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
