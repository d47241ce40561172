/*
 * Builds every row an Adapter produces as direct children of this LinearLayout, with a divider
 * image between rows, so all rows exist at once and none are recycled.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bririvio.imovie.R;

public class FixedHeightListView extends LinearLayout {

	private Context context;

	public FixedHeightListView(Context context) {
		super(context);
		this.context = context;
	}

	public FixedHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for each row.
			addView(adapter.getView(i, null, null));
			// A divider follows every row but the last, so three rows give row, line, row, line,
			// row.
			if (adapter.getCount() != 0 && i != adapter.getCount() - 1) {
				ImageView iv = new ImageView(context);
				iv.setImageResource(R.drawable.activity_review_dividing_line);
				addView(iv);
			}
		}
	}
}
