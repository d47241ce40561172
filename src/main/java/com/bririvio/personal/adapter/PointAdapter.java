/*
 * Binds each Point to a row showing its title and its points with a "分" suffix. Rows are recycled
 * through a holder stored as the view's tag, so view lookups happen only when a row is inflated.
 */
package com.bririvio.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.Point;

import java.util.List;

/**
 * 各应用积分：应用名和积分。getItem 返回 Point，点击后进入明细。
 */
public class PointAdapter extends BaseAdapter {

	private Context mContext;
	private List<Point> mData;

	public PointAdapter(Context context, List<Point> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// The element is returned as-is, not copied.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_point, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.app_name);
			holder.point = (TextView) convertView.findViewById(R.id.txt_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Point point = mData.get(position);
		holder.title.setText(point.getTitle());
		// Concatenation appends the unit, so 150 displays as "150分".
		holder.point.setText(point.getIntegral() + "分");
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView point;
	}
}
