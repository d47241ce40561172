/*
 * Supplies a ListView to PullToRefreshBase, adding the header and footer as unselectable list
 * entries according to ptrMode. It answers the top and bottom edge tests from child positions and
 * list padding.
 */
package com.lanbelia.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。头部和尾部是列表的 header / footer，
 * 所以有头部时（ptrMode 为 both 或 pullDownFromTop）列表项的 position 比数据下标多 1；
 * pullUpFromBottom 没有头部，position 就是数据下标。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 布局里写给外壳的列表属性（分割线等）也交给里面的 ListView
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		if ((mMode & MODE_PULL_DOWN) != 0) {
			lv.addHeaderView(createHeaderView(lv), null, false);
		}
		if ((mMode & MODE_PULL_UP) != 0) {
			lv.addFooterView(createFooterView(lv), null, false);
		}
		return lv;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = mRefreshableView;
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		// An empty list, with no child, counts as being at the top.
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = mRefreshableView;
		if (lv.getLastVisiblePosition() < lv.getCount() - 1) {
			return false;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	protected void onFooterPulled(int pull) {
		// 尾部不能被选中，所以把最后一项数据放到尾部正上方
		ListView lv = mRefreshableView;
		// getCount includes the header and footer, so the last data row is count - 2; a header, 10
		// rows and a footer give 12, so the index is 10.
		int last = lv.getCount() - 2;
		View lastView = lv.getChildAt(last - lv.getFirstVisiblePosition());
		if (last < lv.getHeaderViewsCount() || lastView == null) {
			return;
		}
		// This top offset places the row's bottom pull px above the list's inner bottom edge.
		lv.setSelectionFromTop(last, lv.getHeight() - lv.getPaddingTop() - lv.getPaddingBottom() - pull
				- lastView.getHeight());
	}

	@Override
	protected void scrollToHeader() {
		// Position 0 is the header when one exists.
		mRefreshableView.setSelection(0);
	}

	static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Routes EmptyViewMethodAccessor's call to ListView.setEmptyView.
			super.setEmptyView(emptyView);
		}
	}
}
