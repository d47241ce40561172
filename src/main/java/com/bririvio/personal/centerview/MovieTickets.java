/*
 * Compound view that, on each tap, inflates a fresh chooser layout and shows it in a
 * MovieTicketsChoose popup anchored to itself.
 */
package com.bririvio.personal.centerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bririvio.personal.R;
import com.bririvio.personal.widget.MovieTicketsChoose;

/**
 * 个人中心的我的电影票：点击弹出MovieTicketsChoose，选择选座订单或团购券
 */
public class MovieTickets extends LinearLayout implements View.OnClickListener {

	public MovieTickets(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.cv_movie_tickets_view, this);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		View content = View.inflate(getContext(), R.layout.layout_movie_tickes_choose, null);
		// The popup is full width with wrapped height and is anchored to this view. A new popup is
		// built for each tap; none is kept.
		new MovieTicketsChoose(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				.showAsDropDown(this);
	}
}
