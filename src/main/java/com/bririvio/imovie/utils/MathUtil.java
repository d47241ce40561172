/*
 * Unit conversion and MD5 hashing pass straight to helpers in com.bririvio.personal. The other
 * methods set a GridView or ListView to the full height of all its rows, so the view shows
 * everything at once and does not scroll by itself. The grid methods measure only the first item
 * and use its height for every row. The list method measures each item and adds the dividers
 * between them.
 */
package com.bririvio.imovie.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bririvio.personal.AppConfig;
import com.bririvio.personal.util.MD5Util;

/**
 * 尺寸换算和列表高度工具
 */
public class MathUtil {

	public static int dip2px(Context context, float dpValue) {
		return AppConfig.dipToPx(context, dpValue);
	}

	public static String getMD5Str(String str) {
		return MD5Util.getMD5Str(str);
	}

	/**
	 * 三列的场次表：按子项高度设置GridView高度，以便放在ListView的行中
	 */
	public static void setGridViewHeightBasedOnChildren(Activity activity, GridView gridView) {
		setGridViewHeight(gridView, 3);
	}

	/**
	 * 四列的场次表
	 */
	public static void setGridViewHeightBasedOnChildren2(Activity activity, GridView gridView) {
		setGridViewHeight(gridView, 4);
	}

	private static void setGridViewHeight(GridView gridView, int columns) {
		ListAdapter adapter = gridView.getAdapter();
		// A missing or empty adapter leaves the grid's current height untouched.
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// measure(0, 0) passes UNSPECIFIED specs, so the item takes its natural size; item 0's
		// height then stands for every row.
		View item = adapter.getView(0, null, gridView);
		item.measure(0, 0);
		// Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
		int rows = (adapter.getCount() + columns - 1) / columns;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// For example, 3 rows of 120 px with 10 px top and bottom padding give 380 px.
		params.height = item.getMeasuredHeight() * rows + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}

	/**
	 * 按子项高度设置ListView高度，显示全部子项
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers; max(…, 0) keeps an empty adapter at height 0 instead of
		// subtracting one divider.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
