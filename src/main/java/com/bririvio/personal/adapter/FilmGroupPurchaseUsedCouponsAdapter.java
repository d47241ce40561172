/*
 * Binds a list of Coupons into item_film_group rows showing a cover, the coupon name, the consume
 * code and the validity range. Unlike the unused and overdue variants it never looks up the marker
 * view, so that view keeps whatever the layout defines. One date formatter is built in the
 * constructor and reused by every bind. The constructor's list is shared by reference and grown by
 * addData, and it must be non-null because getCount reads its size.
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

/**
 * @描述 已使用电影团购券Adapter
 */
public class FilmGroupPurchaseUsedCouponsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Coupons> mData;
	private AsyncImageLoader mLoader;
	/**
	 * One yyyy-MM-dd formatter built here serves every row, instead of a new one on each getView
	 * call.
	 */
	private SimpleDateFormat simpleDateFormat;

	public FilmGroupPurchaseUsedCouponsAdapter(Context context,ArrayList<Coupons> data) {
		this.mContext = context;
		this.mData = data;
		mLoader = AsyncImageLoader.getInstance();
		String timeFormat = "yyyy-MM-dd";
		simpleDateFormat = new SimpleDateFormat(timeFormat);
	}
	
	/**
	 * A null or empty batch changes nothing; other batches are appended and the list is redrawn.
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
		// The id is the position, so it moves with the row rather than with the coupon.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_film_group, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.film_group_cover_iv);
			holder.name = (TextView) convertView.findViewById(R.id.film_group_coupons_name);
			holder.code = (TextView) convertView.findViewById(R.id.film_group_coupons_code);
			holder.time = (TextView) convertView.findViewById(R.id.film_group_show_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Coupons coupons =  mData.get(position);
		// Applied on every bind so a recycled row starts from the placeholder background before
		// the loader is asked for the cover.
		holder.image.setBackgroundResource(R.drawable.layout_video_summary2);
		if (coupons != null) {
            String imageUrl = coupons.getImage();
            if (!TextUtils.isEmpty(imageUrl)) {
            	mLoader.getImageItem(mContext, imageUrl, holder.image);
            }
            
			holder.name.setText(coupons.getName());
			holder.code.setText(mContext.getString(R.string.txt_number) + coupons.getConsumecode());
			
			// Seconds become milliseconds for Date, e.g. 90 to 90000; the long literal keeps the
			// multiplication in long range.
			long startTime = coupons.getStarttime() * 1000L;
			long endTime = coupons.getExpiretime() * 1000L;
			// Start and expiry, both in the default time zone, joined by the txt_to string.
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
	}

}
