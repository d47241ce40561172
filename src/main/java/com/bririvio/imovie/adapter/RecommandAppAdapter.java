/*
 * List adapter that shows each recommended app's icon and name, recycling rows through a
 * ViewHolder kept in the view tag. Icons are fetched from the bean's icon address by Universal
 * Image Loader, while names are set directly.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.RecommandAppBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐应用：图标和名称。列表由调用方填充、排序后 notifyDataSetChanged；
 * getItem 返回 RecommandAppBean，供 RecommandAppListener 读取。
 */
public class RecommandAppAdapter extends BaseAdapter {

	private Context mContext;
	private List<RecommandAppBean> mList;
	/**
	 * The shared Universal Image Loader instance, which must be initialized with a configuration
	 * before displayImage is called.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public RecommandAppAdapter(Context context, List<RecommandAppBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; every method reads it without a check.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow whatever order the caller sorted the list into.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_layout_recommand_app, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_layout_recommand_app_iv);
			holder.name = (TextView) convertView.findViewById(R.id.item_layout_recommand_app_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommandAppBean bean = mList.get(position);
		mImageLoader.displayImage(bean.getIcon(), holder.icon);
		holder.name.setText(bean.getName());
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
