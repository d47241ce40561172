/*
 * Lists one day's show times in cells padded to full rows of four, each showing play time in a
 * digital-style font, format and price. For today's list, showings already started use the played
 * colour and all others the not-played colour. Padding cells are blank. setBeans swaps the list
 * without calling notifyDataSetChanged.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.MovieShowTimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MovieTimeFourAdapter extends BaseAdapter {

	private Context mContext;
	private List<MovieShowTimeBean> beans;
	/**
	 * Created once at construction. isPlay changes only hour, minute and second, so comparisons
	 * use the construction date.
	 */
	private Calendar calendar;
	private boolean isToday;
	private int noPlayColor;
	private int isPlayColor;
	private Typeface typeface;

	public MovieTimeFourAdapter(Context mContext,
			ArrayList<MovieShowTimeBean> datas, boolean isToday) {
		super();
		this.mContext = mContext;
		this.beans = datas;
		calendar = Calendar.getInstance();
		this.isToday = isToday;
		noPlayColor = mContext.getResources().getColor(
				R.color.movie_time_no_play);
		isPlayColor = mContext.getResources().getColor(R.color.movie_time_play);
		typeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/digiface.ttf");
	}

	public void setBeans(List<MovieShowTimeBean> beans) {
		this.beans = beans;
	}

	@Override
	public int getCount() {
		// A null list gives 0, and up to four beans, empty included, give 4. More rounds up to a
		// multiple of 4, so 5 gives 8 and 8 stays 8.
		int i = 4;
		if (beans != null) {
			if (beans.size() > 4) {
				int num = beans.size() % 4;
				if (num == 0) {
					i = beans.size();
				} else {
					i = beans.size() + (4 - num);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (null == convertView) {
			hold = new ViewHold();
			convertView = View.inflate(mContext,
					R.layout.item_layout_movie_time_list_2, null);
			hold.timeTV = (TextView) convertView
					.findViewById(R.id.item_layout_movie_time_time);
			hold.formTV = (TextView) convertView
					.findViewById(R.id.item_layout_movie_time_form);
			hold.priceTV = (TextView) convertView
					.findViewById(R.id.item_layout_movie_time_price);
			hold.timeTV.setTypeface(typeface);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// Positions past the data are padding, and their texts are cleared for reused rows.
		if (position < beans.size()) {
			hold.timeTV.setText(beans.get(position).getPlaytime());
			hold.formTV.setText(beans.get(position).getMovie_type());
			hold.priceTV.setText("￥"+ beans.get(position).getPrice());
			if (isToday && isPlay(beans.get(position).getPlaytime())) {
				hold.timeTV.setTextColor(isPlayColor);
				hold.formTV.setTextColor(isPlayColor);
				hold.priceTV.setTextColor(isPlayColor);
			} else {
				hold.timeTV.setTextColor(noPlayColor);
				hold.formTV.setTextColor(noPlayColor);
				hold.priceTV.setTextColor(noPlayColor);
			}
		} else {
			hold.timeTV.setText("");
			hold.formTV.setText("");
			hold.priceTV.setText("");
		}
		return convertView;
	}
	/**
	 * Sets the parsed HH:mm on the calendar's date with seconds at zero and returns whether now is
	 * past it; 20:00 checked at 19:30 gives false. A NumberFormatException leaves the result
	 * false.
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
	}
}
