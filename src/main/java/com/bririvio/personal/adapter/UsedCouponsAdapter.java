/*
 * Turns a list of Coupons into list-view rows and reuses each inflated row through a holder kept
 * in the view's tag. The list given to the constructor is held by reference. addData appends to
 * that list in place and then calls notifyDataSetChanged, so the view queries getCount and getView
 * again. Each row starts with a default image, which the shared async loader replaces when the
 * coupon has an image path. The row also shows the name, the consume code after a prefix string,
 * and a start-to-expiry date range.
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

public class UsedCouponsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This is the caller's own list, not a copy, so items appended by addData also appear in the
	 * caller's list.
	 */
	private ArrayList<Coupons> mData;
	private AsyncImageLoader mLoader;
	/**
	 * A single formatter is shared by every row. It gives "yyyy-MM-dd" in the device's default
	 * time zone, so the same instant can show a different day on different devices.
	 */
	private SimpleDateFormat simpleDateFormat;

	public UsedCouponsAdapter(Context mContext, ArrayList<Coupons> mData) {
		this.mContext = mContext;
		this.mData = mData;
		this.mLoader = AsyncImageLoader.getInstance();
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * Appends the given coupons and refreshes the list.
	 * 
	 * @param couponsList
	 */
	public void addData(ArrayList<Coupons> couponsList) {
		// Null or empty input is ignored, which also skips a needless refresh.
		if (couponsList != null && couponsList.size() > 0) {
			mData.addAll(couponsList);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built only when there is no recycled view. Otherwise the holder stored in
		// the tag is reused, so the four findViewById lookups run once per inflated row.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_coupons, null);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView
					.findViewById(R.id.coupons_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.coupons_name);
			holder.code = (TextView) convertView
					.findViewById(R.id.coupons_code);
			holder.time = (TextView) convertView
					.findViewById(R.id.coupons_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupons m = mData.get(position);
		// The default image is set before the null check, so every row shows it, including a
		// recycled row that still holds the previous coupon's image. The loader then replaces it
		// only when an image path exists.
		holder.image.setImageResource(R.drawable.coupons_image);
		if (m == null) {
			return convertView;
		}
		String image = m.getImage();
		if (!TextUtils.isEmpty(image)) {
			mLoader.getImageItem(mContext, image, holder.image);
		}
		holder.name.setText(m.getName());
		holder.code.setText(mContext.getString(R.string.txt_number)
				+ m.getConsumecode());
		// times are in seconds
		long starttime = m.getStarttime() * 1000l;
		// The multiplier is a long literal, so the product is computed in long and cannot wrap the
		// way an int product would. For example, 1700000000 seconds becomes 1700000000000
		// milliseconds.
		long expiretime = m.getExpiretime() * 1000l;
		// The result has the form "yyyy-MM-dd", then the txt_to string, then "yyyy-MM-dd". Both
		// dates are formatted by the same shared formatter.
		String time = simpleDateFormat.format(new Date(starttime))
				+ mContext.getString(R.string.txt_to)
				+ simpleDateFormat.format(new Date(expiretime));
		holder.time.setText(time);

		return convertView;
	}

	/**
	 * Caches the row's four child views so they are looked up only once.
	 */
	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView code;
		TextView time;
	}

}
