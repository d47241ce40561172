/*
 * List adapter for announcements that shows each bean's title, content and creation date, reusing
 * row views through a ViewHolder kept in the view tag. The list passed in is kept by reference, so
 * changes to it show after notifyDataSetChanged.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.AnnouncementBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公告列表：每行显示标题、内容和发布日期。
 */
public class AnnouncementAdapter extends BaseAdapter {

	private Context mContext;
	private List<AnnouncementBean> mList;

	public AnnouncementAdapter(Context context, List<AnnouncementBean> list) {
		this.mContext = context;
		this.mList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its three text views are looked up once; recycled rows get
		// them back from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_announcement_view, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.createtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnnouncementBean bean = mList.get(position);
		holder.title.setText(bean.getTitle());
		holder.content.setText(bean.getContent());
		// createtime 是秒
		holder.time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(bean.getCreatetime() * 1000L)));
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
	}
}
