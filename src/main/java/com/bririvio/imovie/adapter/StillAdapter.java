/*
 * Pages a set of still images, building one MainImageView per ImageBean up front and keeping it in
 * viewList for the adapter's life. instantiateItem adds the view for a position to the container
 * and points it at the image's big URL, falling back to the normal URL and then to the
 * still_picture drawable. destroyItem recycles and removes that same view. Tapping a page that has
 * a URL sends message 1 to the handler given at construction.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bririvio.imovie.R;
import com.bririvio.imovie.view.MainImageView;
import com.bririvio.personal.bean.ImageBean;

import java.util.ArrayList;

public class StillAdapter extends PagerAdapter {

	private ArrayList<MainImageView> viewList = new ArrayList<MainImageView>();
	private ArrayList<ImageBean> imageBeans;
	private Handler handler;

	public StillAdapter(Context c, ArrayList<ImageBean> imageBeans, Handler handler) {
		this.handler = handler;
		this.imageBeans = imageBeans;
		
		// With no images, a single placeholder view is still created, while getCount reports zero
		// pages.
		if(imageBeans != null && imageBeans.size() >0){
			for (int i = 0; i < imageBeans.size(); i++) {
				MainImageView imageView = new MainImageView(c);
				imageView.setClickable(false);
				imageView.setDefault_drawalbe(R.drawable.still_picture);
				viewList.add(imageView);
			}
		}else{
			MainImageView imageView = new MainImageView(c);
			imageView.setClickable(false);
			viewList.add(imageView);
		}
	}

	@Override
	public int getCount() {
		return imageBeans != null? imageBeans.size():0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so comparing identity is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		viewList.get(position).recycle();
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		if (imageBeans != null && imageBeans.size() != 0) {
			String url = imageBeans.get(position).getBig_url();
			if(TextUtils.isEmpty(url)){
				url = imageBeans.get(position).getUrl();
			}
			if(TextUtils.isEmpty(url)){
				viewList.get(position).setImageResource(R.drawable.still_picture);
			}else{
				viewList.get(position).setUrl(url);
				viewList.get(position).reload();
				viewList.get(position).setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(1);
	
					}
				});
			}

		} else {
			viewList.get(position).setImageResource(R.drawable.still_picture);
		}

		return viewList.get(position);
	}
}
