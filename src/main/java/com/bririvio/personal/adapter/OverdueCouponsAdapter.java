/*
 * Binds a list of Coupons into item_coupons rows showing an image, the coupon name, the consume
 * code and the validity range, with the overdue_image marker on every row. The constructor's list
 * is kept by reference and grown in place by addData, and it must be non-null because getCount
 * reads its size. getView recycles rows through a ViewHolder in the view tag and passes each
 * non-empty image URL to the shared AsyncImageLoader.
 */
package com.bririvio.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.Coupons;
import com.bririvio.personal.util.AsyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OverdueCouponsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Coupons> mData;
	private AsyncImageLoader mLoader;

	public OverdueCouponsAdapter(Context context,ArrayList<Coupons> data) {
		this.mContext = context;
		this.mData = data;
		mLoader = AsyncImageLoader.getInstance();
	}
	
	/**
	 * Only a non-empty batch is appended and redrawn; null or empty input is ignored.
	 */
	public void addData(ArrayList<Coupons> data) {
		if (data != null && data.size() > 0) {
			mData.addAll(data);
			this.notifyDataSetChanged();
		}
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
		// Ids equal positions, so they do not follow a coupon when entries are added ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_coupons, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.coupons_image);
			holder.name = (TextView) convertView.findViewById(R.id.coupons_name);
			holder.code = (TextView) convertView.findViewById(R.id.coupons_code);
			holder.time = (TextView) convertView.findViewById(R.id.coupons_time);
			holder.userImage = (ImageView) convertView.findViewById(R.id.coupons_used);
			// The marker is the same for every row, so it is set once at inflation and kept by
			// recycled rows.
			holder.userImage.setBackgroundResource(R.drawable.overdue_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Coupons coupons =  mData.get(position);
		// The placeholder is set as the image content on every bind, so a recycled row drops the
		// previous coupon's picture before a new load starts or when the URL is empty.
		holder.image.setImageResource(R.drawable.coupons_image);
		if (coupons != null) {
            String imageUrl = coupons.getImage();
            if (!TextUtils.isEmpty(imageUrl)) {
            	mLoader.getImageItem(mContext, imageUrl, holder.image);
            }
            
			holder.name.setText(coupons.getName());
			holder.code.setText(mContext.getString(R.string.txt_number) + coupons.getConsumecode());
			
			// Seconds are scaled to milliseconds for Date, e.g. 90 to 90000; the 1000L operand
			// keeps the product a long.
			long startTime = coupons.getStarttime() * 1000L;
			long endTime = coupons.getExpiretime() * 1000L;
			String timeFormat = "yyyy-MM-dd";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
			// Both ends are formatted as yyyy-MM-dd in the default time zone and joined by the
			// txt_to string.
			String time = simpleDateFormat.format(new Date(startTime)) + mContext.getString(R.string.txt_to) + simpleDateFormat.format(new Date(endTime));
			holder.time.setText(time);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView code;
		TextView time;
		ImageView userImage;
	}

}
