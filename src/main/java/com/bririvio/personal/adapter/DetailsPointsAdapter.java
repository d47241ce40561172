/*
 * Binds each DetailsPointsBean to a row showing its description, its points with a "分" suffix and
 * its formatted date. Rows are recycled through a holder stored as the view's tag, so lookups run
 * once per inflated row.
 */
package com.bririvio.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.DetailsPointsBean;
import com.bririvio.personal.util.TimeTools;

import java.util.List;

/**
 * 积分明细：说明、积分、时间。
 */
public class DetailsPointsAdapter extends BaseAdapter {

	private Context mContext;
	private List<DetailsPointsBean> mData;

	public DetailsPointsAdapter(Context context, List<DetailsPointsBean> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = View.inflate(mContext, R.layout.item_details_point, null);
			holder = new ViewHolder();
			// The description goes into the view with id app_name, the same id the per-app points
			// row uses.
			holder.bak = (TextView) convertView.findViewById(R.id.app_name);
			holder.point = (TextView) convertView.findViewById(R.id.txt_point);
			holder.time = (TextView) convertView.findViewById(R.id.createtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DetailsPointsBean bean = mData.get(position);
		holder.bak.setText(bean.getBak());
		// String concatenation adds the unit, so 20 displays as "20分".
		holder.point.setText(bean.getIntegral() + "分");
		// createtime 是秒
		holder.time.setText(TimeTools.getPublishDate(bean.getCreatetime()));
		return convertView;
	}

	private class ViewHolder {
		TextView bak;
		TextView point;
		TextView time;
	}
}
