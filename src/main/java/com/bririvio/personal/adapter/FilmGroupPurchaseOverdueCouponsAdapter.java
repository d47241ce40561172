/*
 * Binds a list of Coupons into item_film_group rows, each showing a cover, the coupon name, its
 * consume code and its validity range, with the overdue_image marker on every row. The list given
 * to the constructor is kept by reference and grown in place by addData, so the caller and the
 * adapter share one list, and it must be non-null because getCount reads its size. getView reuses
 * recycled rows through a ViewHolder stored as the view tag and hands cover loading to the shared
 * AsyncImageLoader instance.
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
 * @描述 过期电影团购券Adapter
 */
public class FilmGroupPurchaseOverdueCouponsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Coupons> mData;
	private AsyncImageLoader mLoader;

	public FilmGroupPurchaseOverdueCouponsAdapter(Context context,ArrayList<Coupons> data) {
		this.mContext = context;
		this.mData = data;
		mLoader = AsyncImageLoader.getInstance();
	}
	
	/**
	 * Only a non-empty batch is appended and redrawn; a null or empty batch leaves both the data
	 * and the shown rows as they were.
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

	/**
	 * The id is the row index, so it does not stay with an item when entries are added ahead of
	 * it.
	 */
	@Override
	public long getItemId(int position) {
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
			holder.userImage = (ImageView) convertView.findViewById(R.id.film_group_coupons_used);
			// The marker is the same for every row, so it is set once at inflation and recycled
			// rows keep it.
			holder.userImage.setBackgroundResource(R.drawable.overdue_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Coupons coupons =  mData.get(position);
		// The placeholder background is reset on every bind, before any load starts, because the
		// row may be a recycled view that last showed another coupon.
		holder.image.setBackgroundResource(R.drawable.layout_video_summary2);
		if (coupons != null) {
            String imageUrl = coupons.getImage();
            if (!TextUtils.isEmpty(imageUrl)) {
            	mLoader.getImageItem(mContext, imageUrl, holder.image);
            }
            
			holder.name.setText(coupons.getName());
			holder.code.setText(mContext.getString(R.string.txt_number) + coupons.getConsumecode());
			
			// Start and expiry arrive as seconds and Date needs milliseconds, so 90 becomes 90000;
			// the 1000L operand makes the product a long, so large second counts do not wrap as
			// int arithmetic would.
			long startTime = coupons.getStarttime() * 1000L;
			long endTime = coupons.getExpiretime() * 1000L;
			String timeFormat = "yyyy-MM-dd";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
			// Both ends use the yyyy-MM-dd pattern in the device's default time zone and are
			// joined by the txt_to string.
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
