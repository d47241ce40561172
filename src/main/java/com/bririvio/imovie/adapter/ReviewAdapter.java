/*
 * Shows a movie's comments in a list whose first row is a header with the movie name and total
 * count, followed by one row per CommentBean. Every row inflates the same layout, which holds both
 * a header block and a comment block, and getView picks which one is visible by position, so a
 * recycled view works for either kind. List positions are one ahead of comment indexes, and
 * getCount, getItem and getView all keep that offset. setTotalNumber changes only the header
 * count, which is shown the next time the header row is bound.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.CommentBean;
import com.bririvio.imovie.view.LanbeliaRatingBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ReviewAdapter extends BaseAdapter {
	private Context context;
	private List<CommentBean> beans;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private String name;
	/**
	 * Shown in the header exactly as given, independent of how many comments the list holds.
	 */
	private int totalNumber;

	public ReviewAdapter(Context context, List<CommentBean> reviewBeans, String name, int totalNumber) {
		this.context = context;
		this.beans = reviewBeans;
		this.name = name;
		this.totalNumber = totalNumber;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.item_review_head_placeholder)
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		// One more than the comment count to make room for the header row, so an empty or null
		// list still shows the header alone.
		return beans != null ? beans.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		// position 0 is the header row, so list entries are shifted by one
		return position == 0 ? null : (beans != null ? beans.get(position - 1) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.iten_layout_review, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.layout_review_avatar_iv);
			holder.name = (TextView) convertView.findViewById(R.id.layout_review_name_tv);
			holder.score = (TextView) convertView.findViewById(R.id.layout_review_score_tv);
			holder.rankBar = (LanbeliaRatingBar) convertView.findViewById(R.id.ratingBar1);
			holder.nameRL = (RelativeLayout) convertView.findViewById(R.id.item_layout_review_name_rl);
			holder.detailRL = (RelativeLayout) convertView.findViewById(R.id.item_layout_review_detail_rl);
			holder.nameMov = (TextView) convertView.findViewById(R.id.activity_review_name_tv);
			holder.numberTV = (TextView) convertView.findViewById(R.id.activity_review_number_tv);
			holder.dividerIV = (ImageView) convertView.findViewById(R.id.item_layout_review_divider_iv);
			holder.time = (TextView) convertView.findViewById(R.id.layout_review_time_tv);
			// The rating bar only displays a score and does not take input.
			holder.rankBar.setIsIndicator(true);
			holder.rankBar.setMax(10);
			holder.message = (TextView) convertView.findViewById(R.id.layout_review_message_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both blocks live in every row, so each branch sets both visibilities; otherwise a
		// recycled header could keep its comment block showing, or the reverse.
		if (position == 0) {
			holder.nameRL.setVisibility(View.VISIBLE);
			holder.detailRL.setVisibility(View.GONE);
			holder.nameMov.setText(name);
			holder.numberTV.setText(totalNumber + "");
			holder.dividerIV.setImageResource(R.drawable.activity_movie_information_dividing_line);
		} else {
			holder.nameRL.setVisibility(View.GONE);
			holder.detailRL.setVisibility(View.VISIBLE);
			imageLoader.displayImage(beans.get(position - 1).getAvatarurl(), holder.avatar, options);
			String nameP = beans.get(position - 1).getUsername();
			// Comments with an empty or null user name show 匿名 instead.
			if(TextUtils.isEmpty(nameP)){
				nameP = "匿名";
			}
			holder.name.setText(nameP);
			holder.score.setText(beans.get(position - 1).getStar() + "分");
			holder.message.setText(beans.get(position - 1).getContent());
			// The star value is a string. It is shown as-is with 分, and it is also parsed and
			// halved to drive the bar, so a star of "8" gives a rating of 4. A star that is not a
			// number makes parseFloat throw.
			holder.rankBar.setRating(Float.parseFloat(beans.get(position - 1).getStar()) / 2);
			holder.dividerIV.setImageResource(R.drawable.activity_review_dividing_line);
			// The create time is in seconds and is shown as a date only, through getDate below.
			holder.time.setText(getDate(beans.get(position - 1).getCreatetime()));
		}
		// Position beans.size() is the last comment row, so its divider is hidden; with no
		// comments, or a null list, this is the header itself.
		if (position == (beans != null ? beans.size() : 0)) {
			holder.dividerIV.setVisibility(View.GONE);
		} else {
			holder.dividerIV.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	private String getDate(long time) {
		Calendar calendar = Calendar.getInstance();
		// Seconds are turned into milliseconds, and the date is formatted as year-month-day in the
		// device's default time zone.
		calendar.setTimeInMillis(time * 1000);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	public static class ViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView score;
		public LanbeliaRatingBar rankBar;
		public RelativeLayout nameRL;
		public RelativeLayout detailRL;
		public TextView nameMov;
		public TextView numberTV;
		public ImageView dividerIV;
		public TextView message;
		public TextView time;
	}
}
