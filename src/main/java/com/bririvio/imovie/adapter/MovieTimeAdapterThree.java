/*
 * Lists one day's show times in cells padded to full rows of three. Each cell shows the play time
 * in a digital-style font, the format, the struck-through original price and the discounted price.
 * For today's list, showings whose time has passed take the played colour. Others use the
 * not-played colour, with the discounted price in red. setBeans swaps the list without calling
 * notifyDataSetChanged.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.MovieShowTimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MovieTimeAdapterThree extends BaseAdapter {

	private Context mContext;
	private List<MovieShowTimeBean> beans;
	/**
	 * Created once at construction. isPlay only changes its time of day, so the date compared
	 * against stays the construction date.
	 */
	private Calendar calendar;
	private boolean isToday;
	private int noPlayColor;
	private int isPlayColor;
	private int palyRedColor;
	private Typeface typeface;

	public MovieTimeAdapterThree(Context mContext,
			ArrayList<MovieShowTimeBean> datas, boolean isToday) {
		super();
		this.mContext = mContext;
		this.beans = datas;
		calendar = Calendar.getInstance();
		this.isToday = isToday;
		noPlayColor = mContext.getResources().getColor(
				R.color.movie_time_no_play);
		isPlayColor = mContext.getResources().getColor(R.color.movie_time_play);
		palyRedColor = mContext.getResources().getColor(R.color.movie_time_red);
		typeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/digiface.ttf");
	}

	public void setBeans(List<MovieShowTimeBean> beans) {
		this.beans = beans;
	}

	@Override
	public int getCount() {
		// A non-null list of three or fewer gives 3, empty included. A longer list rounds up to a
		// multiple of 3, so 7 gives 9 and 9 stays 9. A null list gives 0.
		int i = 3;
		if (beans != null) {
			if (beans.size() > 3) {
				int num = beans.size() % 3;
				if (num == 0) {
					i = beans.size();
				} else {
					i = beans.size() + (3 - num);
				}
			}
		} else {
			i = 0;
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		return beans != null ? beans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (null == convertView) {
			hold = new ViewHold();
			convertView = View.inflate(mContext,
					R.layout.item_layout_movie_time_list_4, null);
			hold.timeTV = (TextView) convertView
					.findViewById(R.id.item_layout_movie_time_time);
			hold.formTV = (TextView) convertView
					.findViewById(R.id.item_layout_movie_time_form);
			hold.priceTV = (TextView) convertView
					.findViewById(R.id.item_layout_movie_time_price);
			hold.zhehouPriceTV = (TextView) convertView
					.findViewById(R.id.item_layout_movie_time_xianjia);
			hold.timeTV.setTypeface(typeface);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// Positions past the data are padding cells. Their texts are cleared because the row may
		// have been reused.
		if (position < beans.size()) {
			hold.timeTV.setText(beans.get(position).getPlaytime());
			hold.formTV.setText(beans.get(position).getMovie_type());
			String oPrice = "原价:"+(int)beans.get(position).getOriprice();
			//设置删除线
			SpannableStringBuilder style = new SpannableStringBuilder(oPrice);
			style.setSpan(new StrikethroughSpan(), 0,oPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			hold.priceTV.setText(style);
			hold.zhehouPriceTV.setText(getPrice(beans.get(position)));
			if (isToday && isPlay(beans.get(position).getPlaytime())) {
				hold.timeTV.setTextColor(isPlayColor);
				hold.formTV.setTextColor(isPlayColor);
				hold.priceTV.setTextColor(isPlayColor);
				hold.zhehouPriceTV.setTextColor(isPlayColor);
			} else {
				hold.timeTV.setTextColor(noPlayColor);
				hold.formTV.setTextColor(noPlayColor);
				hold.priceTV.setTextColor(noPlayColor);
				hold.zhehouPriceTV.setTextColor(palyRedColor);
			}
		} else {
			hold.timeTV.setText("");
			hold.formTV.setText("");
			hold.priceTV.setText("");
			hold.zhehouPriceTV.setText("");
		}
		return convertView;
	}

	private String getPrice(MovieShowTimeBean bean) {
		float oriPrice = bean.getOriprice();
		float price = bean.getPrice();
		// A price equal to the original is recomputed from the discount in tenths: an original of
		// 50 with discount 8 gives 40. The int cast truncates, so 37.5 shows as 37.
		if(price==oriPrice){
			price=bean.getDiscount()*oriPrice/10;
		}
		return "折后:"+String.valueOf((int)price);
		
	}
	
	/**
	 * Parses an HH:mm time onto the calendar's date with seconds at zero and reports whether now
	 * is later; 14:30 checked at 15:00 gives true. A non-numeric part is caught and yields false.
	 */
	private boolean isPlay(String time) {
		boolean isplay = false;
		try {
			String[] ts = time.split(":");
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					Integer.parseInt(ts[0]), Integer.parseInt(ts[1]), 0);
			isplay = System.currentTimeMillis() - calendar.getTimeInMillis() > 0;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return isplay;

	}

	private class ViewHold {
		TextView timeTV;
		TextView formTV;
		TextView priceTV;
		TextView zhehouPriceTV;
	}
}
