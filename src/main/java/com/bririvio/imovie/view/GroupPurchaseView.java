/*
 * Holds a titled pull-to-refresh list inflated from a layout. initView wires the inner ListView,
 * exposed through getLv, with a transparent selector and cache colour, no fading edge and 10-pixel
 * dividers.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.R;

/**
 * 团购列表
 * 
 */
public class GroupPurchaseView extends LinearLayout {

	private Context mContext;
	private ListView lv;
	private TextView title;
	private PullToRefreshListView pullToRefreshListView;

	public ListView getLv() {
		return lv;
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return pullToRefreshListView;
	}

	public GroupPurchaseView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public void setTitleText(CharSequence c) {
		// A null or empty title leaves the current text unchanged.
		if (c != null && c.length() > 0) {
			if (title != null) {
				title.setText(c);
			}
		}
	}

	public void setPullToRefreshListView(PullToRefreshListView pullToRefreshListView) {
		// Replaces only the stored reference; lv and the list added in initView stay as they were.
		this.pullToRefreshListView = pullToRefreshListView;
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_group_purchase, null);
		title = (TextView) view.findViewById(R.id.title_tv);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.group_lv);
		// lv is the list inside the pull-to-refresh wrapper, so the styling below applies to the
		// rows themselves.
		lv = pullToRefreshListView.getAdapterView();
		lv.setAnimationCacheEnabled(false);
		lv.setScrollBarStyle(8);
		lv.setDividerHeight(10);
		// the cache color hint takes a color value, not a resource id
		lv.setCacheColorHint(getResources().getColor(R.color.color_transparent));
		lv.setSelector(R.color.color_transparent);
		lv.setFadingEdgeLength(0);
		addView(view);
	}
}
