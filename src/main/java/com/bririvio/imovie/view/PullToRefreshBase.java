/*
 * Makes the library's pull-to-refresh base and its OnRefreshListener2 available under this
 * package; the constructors and the empty interface only forward to the library types.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 影片模块用的下拉刷新外壳，实现在 com.lanbelia.view.pullrefreshview.PullToRefreshBase。
 */
public abstract class PullToRefreshBase<T extends View> extends
		com.lanbelia.view.pullrefreshview.PullToRefreshBase<T> {

	public static interface OnRefreshListener2 extends
			com.lanbelia.view.pullrefreshview.PullToRefreshBase.OnRefreshListener2 {
	}

	public PullToRefreshBase(Context context) {
		super(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
