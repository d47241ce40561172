/*
 * Image view that starts with a default drawable, loads its url through the Universal Image Loader
 * when reload() is called, and draws an outline rectangle around its measured bounds on each draw.
 * isload keeps reload() from starting a second load until recycle() clears it. recycle() also puts
 * back the default drawable, recycles the last bitmap set and cancels any pending load, so
 * reload() and recycle() act as a load and unload pair.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class WaterImageView extends ImageView {

	private DisplayImageOptions options;
	private String url;
	private int default_drawalbe = R.drawable.pd_activity_pic;
	private Bitmap bitmap;
	private Paint paint;
	private Rect rec;
	private boolean isload;

	public WaterImageView(Context context) {
		super(context);
		init();
	}

	public WaterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaterImageView(Context context, AttributeSet attrs, int defStyle) {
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
		// Results are cached on disk only; no placeholder options are set, which is why the
		// default drawable is set by hand.
		options = new DisplayImageOptions.Builder().cacheOnDisc().build();
		rec = new Rect();
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// init runs inside the constructor, so the first image is always the field's initial
		// drawable; setDefault_drawalbe only affects later resets.
		this.setImageResource(default_drawalbe);

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null) {
			// Null is still passed on to the superclass, but the field keeps the last non-null
			// bitmap so that recycle() can free it.
			this.bitmap = bm;
		}
		super.setImageBitmap(bm);
	}

	public void recycle() {
		this.setImageResource(default_drawalbe);
		// The bitmap is recycled only after the default drawable has replaced it, so the view no
		// longer draws the freed bitmap.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		ImageLoader.getInstance().cancelDisplayTask(this);
		isload = false;
	}

	public void reload() {
		if (!isload) {
			isload = true;
			this.setImageResource(default_drawalbe);
			ImageLoader.getInstance().displayImage(url, this, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							switch (failReason.getType()) {
							// Every failure type falls to the default branch and restores the
							// default drawable.
							default:
								WaterImageView.this
										.setImageResource(default_drawalbe);
								break;
							}

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rec.top = 0;
		rec.bottom = this.getMeasuredHeight();
		rec.right = this.getMeasuredWidth();
		rec.left = 0;
		// The paint is a stroke with default settings, so this draws a thin outline along the
		// view's edges over the image.
		canvas.drawRect(rec, paint);
	}
}
