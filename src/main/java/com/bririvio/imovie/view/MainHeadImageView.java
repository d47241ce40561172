/*
 * Fetches the image at url into this view with the Universal Image Loader, caching on disk. It
 * shows a placeholder drawable while waiting and on failure. reload() starts at most one load
 * until recycle() clears the isload flag, frees the kept bitmap and cancels any pending task.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bririvio.imovie.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class MainHeadImageView extends ImageView {
	private Bitmap bitmap;
	private Paint paint;
	private Rect rec;
	private String url;

	private DisplayImageOptions options;
	/**
	 * True between reload() and recycle(); blocks repeat loads meanwhile.
	 */
	private boolean isload;
	
	private int default_drawalbe = R.drawable.layout_heard_item_bg2;

	public MainHeadImageView(Context context) {
		super(context);
		init();
	}


	public MainHeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	

	public MainHeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getDefault_drawalbe() {
		return default_drawalbe;
	}


	public void setDefault_drawalbe(int default_drawalbe) {
		this.default_drawalbe = default_drawalbe;
	}

	public void init() {
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc().build();
		rec = new Rect();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
	}

	public void setImageBitmap(Bitmap bm) {
		if (bm != null) {
			// Only a non-null bitmap replaces the stored one, which recycle() later frees.
			bitmap = bm;
		}
		super.setImageBitmap(bm);
	}
	
	
	public void recycle() {
		// The placeholder goes in first, so the view stops showing the bitmap before it is
		// recycled.
		setImageResource(default_drawalbe);
		if(bitmap != null && !bitmap.isRecycled())
		  bitmap.recycle();
		// Stops a load still running so it cannot display into this view after recycling.
		ImageLoader.getInstance().cancelDisplayTask(this);
		isload = false;
	}	
	
	public void reload() {
		if (!isload){
			isload = true;
			// The placeholder shows until the loader sets the real image.
			setImageResource(default_drawalbe);
			ImageLoader.getInstance().displayImage(url, this, options,new ImageLoadingListener() {

				@Override
				public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
					// All failure types, not only IO errors, restore the placeholder.
					switch (failReason.getType()) {
					case IO_ERROR:
					default:
						setImageResource(default_drawalbe);
						break;
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
                }
			});
		}	
	}

}
