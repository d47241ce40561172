/*
 * An ImageView that loads its picture from a URL with the Universal Image Loader and shows a
 * placeholder resource while loading and after a failure, starting it as an animation when it is
 * one. setUrl stores the address and clears the loaded flag. reload starts a load only while that
 * flag is clear, so repeated calls do nothing until setUrl or recycle resets it. setImageBitmap
 * remembers the last non-null bitmap so that recycle can free it, show the placeholder again and
 * cancel any pending load for this view.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bririvio.imovie.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 图片显示控件
 */
public class MainImageView extends ImageView {

	/**
	 * Last non-null bitmap passed to setImageBitmap; recycle frees it.
	 */
	private Bitmap bitmap;

	private DisplayImageOptions options;
	/**
	 * Guards reload: set when a load starts, and cleared only by setUrl or recycle.
	 */
	private boolean isload;
	private String url;
	private Rect rec;
	private Paint paint;
	/**
	 * Placeholder shown before a load and after a failed one; the default is an animation
	 * resource, which reload starts.
	 */
	private int default_drawalbe=R.anim.one_two_three_anim;

	public MainImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
	}

	public MainImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
	}

	public MainImageView(Context context) {
		super(context);
		init();
		
	}

	/** 获取要显示的图像连接地址 */
	public String getUrl() {
		return url;
	}

	/** 设置要显示的图像地址 */
	public void setUrl(String url) {
		isload = false;
		this.url = url;
	}

	public int getDefault_drawalbe() {
		return default_drawalbe;
	}

	/** 设置预显示的子图，一般在载入大图前显示的图 */
	public void setDefault_drawalbe(int default_drawalbe) {
		this.default_drawalbe = default_drawalbe;
	}

	public void init() {
		// Built once per view, so every load this view starts uses disk caching.
		options = new DisplayImageOptions.Builder().cacheOnDisc().build();
		rec = new Rect();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		// A null bitmap still reaches super, but it does not replace the remembered one, so
		// recycle can still free the earlier bitmap.
		if (null != bm) {
			this.bitmap = bm;
		}
		super.setImageBitmap(bm);
	}

	/** 回收资源 */
	public void recycle() {
		// The placeholder goes in before the bitmap is recycled, so the view is not left holding
		// the recycled image.
		setImageResource(default_drawalbe);
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Cancelling stops a pending load from setting an image here later, and clearing isload
		// lets the next reload start a new load.
		ImageLoader.getInstance().cancelDisplayTask(this);
		isload = false;
	}

	/** 判断资源是否已经回收 */
	public boolean isRecyCled() {
		return bitmap.isRecycled();
	}

	/** 重新载入图像 */
	public void reload() {
		if (!isload) {
			isload = true;
			setImageResource(default_drawalbe);
			// Only an animation resource gives an AnimationDrawable; a plain drawable placeholder
			// is shown as it is.
			if (getDrawable() instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
				animationDrawable.start();
			}
			ImageLoader.getInstance().displayImage(url, this, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					// The placeholder returns, but isload stays true, so reload does not retry
					// until setUrl or recycle clears it.
					setImageResource(default_drawalbe);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}
}
