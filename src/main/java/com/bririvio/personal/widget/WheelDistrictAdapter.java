/*
 * Supplies one text row per Linkage to the wheel, showing its name. Rows are inflated from a
 * layout, or reused when the wheel passes back a cached view.
 */
package com.bririvio.personal.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.Linkage;
import com.lanbelia.view.wheelview.WheelViewAdapter;

import java.util.List;

/**
 * 地区滚轮的适配器：每项显示 Linkage 的名称。
 */
public class WheelDistrictAdapter implements WheelViewAdapter {

	private Context mContext;
	private List<Linkage> mList;
	private DataSetObservable mObservable = new DataSetObservable();

	public WheelDistrictAdapter(Context context, List<Linkage> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getItemsCount() {
		// The count follows the list given to the constructor; it is held by reference, so later
		// changes to that list show up here.
		return mList.size();
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (cachedView == null) {
			// attachToRoot is false, so the row gets the parent's layout params but comes back
			// unattached; WheelView's buildItems adds it itself.
			cachedView = LayoutInflater.from(mContext).inflate(R.layout.layout_station_wheel_text, parent, false);
		}
		TextView textView = (TextView) cachedView.findViewById(R.id.station_wheel_textView);
		// index must lie in 0..size-1, or List.get throws.
		textView.setText(mList.get(index).getName());
		return cachedView;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// No empty-item view is provided; callers receive null.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
