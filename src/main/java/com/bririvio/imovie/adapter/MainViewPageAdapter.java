/*
 * Pages movie posters in a ViewPager, with one MainImageView per bean, or a single one when the
 * list is empty. instantiateItem adds the page's view to the container. It then shows the default
 * background or loads the poster URL and wires a click to the listener from
 * setOnItemClickLinsenter, which must be set before a poster is clicked. destroyItem only removes
 * the view, so the same views return with their pages.
 */
package com.bririvio.imovie.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.interfaces.MianViewPageItemOnclick;
import com.bririvio.imovie.view.MainImageView;
import com.bririvio.personal.bean.MovieListBean;

import java.util.ArrayList;
import java.util.List;

public class MainViewPageAdapter extends PagerAdapter {

	private ArrayList<MainImageView> viewList = new ArrayList<MainImageView>();
	private List<MovieListBean> beans;
	private Activity context;
	public MainViewPageAdapter(Activity context,List<MovieListBean> beans){
		this.beans=beans;
		this.context=context;
		if(this.beans!=null&&this.beans.size()>0){
			for (int i = 0; i < beans.size(); i++) {
				MainImageView imageView=new MainImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewList.add(imageView);
			}
		}else{
			viewList.add(new MainImageView(context));
		}
	}
	@Override
	public int getCount() {
		// With beans present, the count is capped by the views made so far. notifyDataSetChanged
		// creates the missing views first, so the cap follows the list.
		if(beans!=null&&beans.size()>0&&viewList!=null&&viewList.size()>0){
			return Math.min(beans.size(), viewList.size());
		}
		return viewList==null||viewList.size()==0? 1 :viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		container.addView(viewList.get(position));
		if(beans==null||beans.size()==0){
			viewList.get(position).setImageResource(R.drawable.activity_main_bg);
		}else{
			String phoneStr=beans.get(position).getPoster();
			if(TextUtils.isEmpty(phoneStr.trim())){
				viewList.get(position).setImageResource(R.drawable.activity_main_bg);
			}else{
				viewList.get(position).setUrl(phoneStr);
				viewList.get(position).reload();
				viewList.get(position).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onItemOnclick.itemOnClick(position);
					}
				});
			}
		}
		return viewList.get(position);
	}
	@Override
	public void notifyDataSetChanged() {
		if(beans!=null&&beans.size()>0){
			// Views are only added, never removed: growing from 3 to 5 beans adds two, while
			// shrinking keeps them all and getCount's minimum limits the pages.
			for (int i =viewList.size(); i < beans.size(); i++) {
				MainImageView imageView=new MainImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewList.add(imageView);
			}
		}
		super.notifyDataSetChanged();
	}
	private MianViewPageItemOnclick onItemOnclick;
	public void setOnItemClickLinsenter(MianViewPageItemOnclick onItemOnclick){
		this.onItemOnclick=onItemOnclick;
	}
}
