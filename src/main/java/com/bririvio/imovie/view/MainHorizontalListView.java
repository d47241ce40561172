/*
 * Selecting a position marks it in a MultiFilmAdapter, then the next layout smoothly scrolls the
 * item toward the centre. The scroll waits for layout because item widths are known only once
 * children exist.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.bririvio.imovie.adapter.MultiFilmAdapter;

/**
 * 首页和影片详情顶部的影片横条：setSelection 会高亮该项并把它滚到中间。
 */
public class MainHorizontalListView extends HorizontalListView {

	/** 等排好子视图、知道每项宽度后再滚过去的位置，-1 表示没有 */
	private int mPendingSelection = -1;

	public MainHorizontalListView(Context context) {
		super(context);
	}

	public MainHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setSelection(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof MultiFilmAdapter) {
			((MultiFilmAdapter) adapter).setSelection(position);
			((MultiFilmAdapter) adapter).notifyDataSetChanged();
		}
		mPendingSelection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mPendingSelection >= 0 && getChildCount() > 0) {
			// 各项用同一个布局，宽度相同
			View child = getChildAt(0);
			int width = child.getWidth();
			// With position 5, item width 200 and view width 1080: 1000 - 440 = 560, so the item
			// spans 440..640 on screen. Early items give negative targets, which become 0.
			int x = mPendingSelection * width - (getWidth() - width) / 2;
			// Cleared before scrolling, so the layouts the scroll triggers do not start it again.
			mPendingSelection = -1;
			smoothScrollToX(x);
		}
	}
}
