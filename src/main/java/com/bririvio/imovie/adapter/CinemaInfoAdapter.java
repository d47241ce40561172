/*
 * List adapter that shows each cinema's name and address, recycling row views through a ViewHolder
 * kept in the tag. The list can be swapped with setmList, which refreshes the view at once.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.personal.bean.CinemaInfoBean;

import java.util.ArrayList;

/**
 * 影院列表：每行显示影院名称和地址，点击由界面处理。
 */
public class CinemaInfoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Must not be null: getCount, getItem and getView all read it without a check.
	 */
	private ArrayList<CinemaInfoBean> mList;

	public CinemaInfoAdapter(Context context, ArrayList<CinemaInfoBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * 换上新的列表并刷新，调用方不再另行 notifyDataSetChanged。
	 */
	public void setmList(ArrayList<CinemaInfoBean> list) {
		// The new list is held by reference, not copied, so later changes to it by the caller show
		// up on the next refresh.
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change meaning when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.cinema_info_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvCinemaName);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CinemaInfoBean bean = mList.get(position);
		holder.name.setText(bean.getName());
		holder.address.setText(bean.getAddress());
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView address;
	}
}
