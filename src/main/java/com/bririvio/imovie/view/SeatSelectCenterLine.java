/*
 * A LinearLayout that inflates view_seat_selected_center_line into itself. Both constructors do
 * the same work, so it can be built in code, as SelectSeatView does for its divider, or from XML.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bririvio.imovie.R;

public class SeatSelectCenterLine extends LinearLayout {
	public SeatSelectCenterLine(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as the root, the layout's views become children of this LinearLayout.
		inflater.inflate(R.layout.view_seat_selected_center_line, this);
	}

	public SeatSelectCenterLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_seat_selected_center_line, this);
	}
}
