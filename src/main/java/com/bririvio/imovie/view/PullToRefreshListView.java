/*
 * A thin subclass of the library's pull-to-refresh list whose constructors forward unchanged.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 影片模块用的下拉刷新列表，实现在 com.lanbelia.view.pullrefreshview.PullToRefreshListView。
 */
public class PullToRefreshListView extends com.lanbelia.view.pullrefreshview.PullToRefreshListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the inner ListView held by the refresh wrapper.
	 */
	public ListView getAdapterView() {
		return getRefreshableView();
	}
}
