/*
 * Shows one LanbeliaImageView per ImageBean in a list, keeping the view in a holder on the row
 * tag. A reused row's image view is recycled, then gets the new bean's URL and reloads.
 */
package com.bririvio.imovie.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.imovie.R;
import com.bririvio.imovie.view.LanbeliaImageView;
import com.bririvio.personal.bean.ImageBean;

import java.util.List;

/**
 * @describe 观影资讯界面ListView适配器
 */
public class InformationCenterAdapter extends BaseAdapter {

	private List<ImageBean> imageBeans;

	private Activity mContext;

	public InformationCenterAdapter(List<ImageBean> list, Activity mContext) {
		super();
		this.imageBeans = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return imageBeans != null ? imageBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return imageBeans != null ? imageBeans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.item_information_center_list, null);
			holder.iv = (LanbeliaImageView) convertView
					.findViewById(R.id.item_information_center_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Recycling runs only for reused rows, and always before setUrl and reload below.
			holder.iv.recycle();
		}
		holder.iv.setUrl(imageBeans.get(position).getUrl());
		holder.iv.reload();
		return convertView;
	}

	public class ViewHolder {
		public LanbeliaImageView iv;

	}
}
