/*
 * Feeds a horizontal strip of movie covers. Each cell shows a poster loaded by Universal Image
 * Loader and the movie name. The cell at selectPosition gets the pressed background and blue text,
 * and every other cell gets the normal background and white text. Drawing the last cell calls the
 * HorizontalListViewLoad callback. Row views are recycled through an AppItem holder.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.interfaces.HorizontalListViewLoad;
import com.bririvio.personal.bean.MovieListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MultiFilmAdapter extends BaseAdapter {
	private Context mContext;
	private List<MovieListBean> mArrayList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Starts at 0, so the first cover is highlighted until setSelection is called.
	 */
	private int selectPosition;
	private HorizontalListViewLoad horizontalListViewLoad;

	@Override
	public int getCount() {
		return mArrayList != null ? mArrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mArrayList != null ? mArrayList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MultiFilmAdapter(Context context, List<MovieListBean> pal) {
		mContext = context;
		mArrayList = pal;
		// Covers with an empty URL show the mask drawable; images are scaled to exactly fill the
		// view and cached on disk.
		options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.activity_movie_information_cover_mask)
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * Does not refresh the list, so the caller must call notifyDataSetChanged for the highlight to
	 * move.
	 */
	public void setSelection(int position) {
		selectPosition = position;
	}

	public void setHorizontalListViewLoad(HorizontalListViewLoad horizontalListViewLoad){
		this.horizontalListViewLoad = horizontalListViewLoad;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppItem appItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_multi_film, null);

			appItem = new AppItem();
			appItem.filmName = (TextView) convertView
					.findViewById(R.id.film_name);
			appItem.coverImage = (ImageView) convertView
					.findViewById(R.id.film_cover);
			appItem.bg = (RelativeLayout) convertView
					.findViewById(R.id.film_linear_rl);

			convertView.setTag(appItem);
		} else {
			appItem = (AppItem) convertView.getTag();
		}

		if (position == selectPosition) {
			// The mask is set before the load starts, so a recycled cell does not keep the
			// previous movie's cover while the new one loads.
			appItem.coverImage
					.setImageResource(R.drawable.activity_movie_information_cover_mask);
			appItem.bg.setBackgroundResource(R.drawable.layout_heard_item_bg_p);
			imageLoader.displayImage(mArrayList.get(position).getCover(),
					appItem.coverImage, options);
			appItem.filmName.setText(mArrayList.get(position).getName());
			appItem.filmName.setTextColor(mContext.getResources().getColor(
					R.color.color_blue));
		} else {
			appItem.coverImage
					.setImageResource(R.drawable.activity_movie_information_cover_mask);
			appItem.bg.setBackgroundResource(R.drawable.layout_heard_item_bg_n);
			imageLoader.displayImage(mArrayList.get(position).getCover(),
					appItem.coverImage, options);
			appItem.filmName.setText(mArrayList.get(position).getName());
			appItem.filmName.setTextColor(mContext.getResources().getColor(
					R.color.color_white));
		}
		
		// True only while the last item is drawn, for example position 9 of 10. The callback must
		// be set by then, and it fires again each time that cell is redrawn.
		if(mArrayList.size() == position + 1){
			horizontalListViewLoad.toLoad();
		}
		
		return convertView;
	}

	/**
	 * Holds the looked-up views so that recycled rows skip findViewById.
	 */
	class AppItem {
		ImageView coverImage;
		TextView filmName;
		RelativeLayout bg;
	}

}
