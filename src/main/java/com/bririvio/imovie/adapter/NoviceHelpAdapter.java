/*
 * Pager adapter with one full-size guide image per page, taken from a fixed table of five
 * drawables. Each page is an image view added to the container in instantiateItem and removed in
 * destroyItem, and that view itself is the page key.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.interfaces.NoviceHelpOnitemClickListem;
import com.bririvio.imovie.view.LanbeliaImageView;

/**
 * 新手指导的页面：每页一张指导图，点击最后一页进入应用
 */
public class NoviceHelpAdapter extends PagerAdapter {

	/**
	 * The order here is the page order; the last entry is the page that gets the click handler.
	 */
	private static final int[] HELP_IMAGES = { R.drawable.help1, R.drawable.help2,
			R.drawable.help3, R.drawable.help4, R.drawable.help5 };

	private Context mContext;
	private NoviceHelpOnitemClickListem mListener;

	public NoviceHelpAdapter(Context context, NoviceHelpOnitemClickListem listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return HELP_IMAGES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LanbeliaImageView imageView = new LanbeliaImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(HELP_IMAGES[position]);
		// Only the last page (index 4) reacts to taps; the listener must be non-null by the time
		// it is tapped.
		if (position == HELP_IMAGES.length - 1) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.itemOnClick();
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
