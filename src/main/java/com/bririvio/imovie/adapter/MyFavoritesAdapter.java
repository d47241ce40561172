/*
 * Lists the user's favorite movies. Each row shows a cover image loaded asynchronously, the movie
 * name with a suffix for its release state, and the release date. Rows are recycled through an
 * AppItem holder, and getItem returns the bean type so getView can use it without a cast.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.MyFavoritesBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyFavoritesAdapter extends BaseAdapter {

	private ArrayList<MyFavoritesBean> datas;

	private Context context;

	private DisplayImageOptions options;
	
	private ImageLoader imageLoader;

	public MyFavoritesAdapter(Context context, ArrayList<MyFavoritesBean> datas) {
		this.context = context;
		this.datas = datas;

		imageLoader = ImageLoader.getInstance();
		// Empty and failed URLs fall back to the same drawable, each load waits 1000 ms before
		// starting, and results are cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.layout_heard_item_bg2)
				.showImageOnFail(R.drawable.layout_heard_item_bg2)
				.delayBeforeLoading(1000)
				.cacheOnDisc()
				.build();

	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public MyFavoritesBean getItem(int position) {
		// Unlike getCount, this expects datas to be non-null and position to be in range.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem appItem;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfavorites_item, null);
			appItem = new AppItem();
			appItem.imavMovieCover = (ImageView) convertView.findViewById(R.id.imavMovieCover);
			appItem.tvMovieName = (TextView) convertView.findViewById(R.id.tvMovieName);
			appItem.tvMovieReleasedDate = (TextView) convertView.findViewById(R.id.tvMovieReleasedDate);
			convertView.setTag(appItem);
		}else{
			appItem = (AppItem)convertView.getTag();
		}
		
		MyFavoritesBean myFavoritesBean = getItem(position);

		String movieImageUrl = myFavoritesBean.getMovieCover();
		// The cover URL is also stored as the image view's tag.
		appItem.imavMovieCover.setTag(movieImageUrl);
		imageLoader.displayImage(movieImageUrl, appItem.imavMovieCover, options);
		
		String flag = myFavoritesBean.getReleaseFlag();
		// Flag "1" appends the now-showing suffix and "2" the coming-soon suffix; any other value
		// leaves the name text as the view already had it.
		if("1".equals(flag)){
			appItem.tvMovieName.setText(myFavoritesBean.getMovieName() + "(正在热映)");
		}else if("2".equals(getItem(position).getReleaseFlag())){
			appItem.tvMovieName.setText(myFavoritesBean.getMovieName() + "(即将上映)");
		}
		appItem.tvMovieReleasedDate.setText(myFavoritesBean.getMovieRleasedDate());
		
		return convertView;
	}

	class AppItem{
		private ImageView imavMovieCover;
		private TextView tvMovieName;
		private TextView tvMovieReleasedDate;
	}
}
