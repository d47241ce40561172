/*
 * Binds a list of Coupons into item_coupons rows showing an image, the coupon name, the consume
 * code and the validity range, with the marker view hidden. The list given to the constructor is
 * held by reference and grown by addData, so the caller and the adapter share it, and it must be
 * non-null because getCount reads its size. getView recycles rows through a ViewHolder stored in
 * the view tag and passes each non-empty image URL to the shared AsyncImageLoader.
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
 * 
 * @描述 未使用券Adapter
 *
 */
public class UnusedCouponsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Coupons> mData;
	private AsyncImageLoader mLoader;

	public UnusedCouponsAdapter(Context context,ArrayList<Coupons> data) {
		this.mContext = context;
		this.mData = data;
		mLoader = AsyncImageLoader.getInstance();
	}
	
	/**
	 * A null or empty batch changes nothing; otherwise entries are appended and the list redraws.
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
		// The id is the row index and is not stable when entries are added ahead of a row.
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
			// INVISIBLE keeps the marker's space in the layout, so rows line up like those that
			// show it; it is set once at inflation and recycled rows keep it.
			holder.userImage.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Coupons coupons =  mData.get(position);
		// Reset on each bind so a recycled row shows the placeholder image, not the previous
		// coupon's, until any new load finishes.
		holder.image.setImageResource(R.drawable.coupons_image);
		if (coupons != null) {
            String imageUrl = coupons.getImage();
            if (!TextUtils.isEmpty(imageUrl)) {
            	mLoader.getImageItem(mContext, imageUrl, holder.image);
            }
            
			holder.name.setText(coupons.getName());
			holder.code.setText(mContext.getString(R.string.txt_number) + coupons.getConsumecode());
			
			// Start and expiry seconds become milliseconds for Date, e.g. 90 to 90000, with the
			// long literal keeping the product in long range.
			long startTime = coupons.getStarttime() * 1000L;
			long endTime = coupons.getExpiretime() * 1000L;
			String timeFormat = "yyyy-MM-dd";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
			// Start and expiry use yyyy-MM-dd in the default time zone, separated by the txt_to
			// string.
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
