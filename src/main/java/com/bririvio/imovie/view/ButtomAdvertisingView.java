/*
 * Bottom advertising banner that downloads one image per ADBean and rotates through them.
 * setADList starts a GetAdPicture task for each ad, and each result lands in bitmaps at that ad's
 * index. Once the image for the current position arrives, it is shown, the banner slides in if
 * hidden, and a CHANG_PRICE timer is scheduled. mHandler then advances position cyclically,
 * waiting adtime seconds on each ad. The close button stops the banner through isExit; tapping the
 * image opens the current ad's URL.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanbelia.network.BaseRequest;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.ADBean;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.List;

public class ButtomAdvertisingView extends RelativeLayout implements
		View.OnClickListener {

	private ImageView adBG;// 广告要替换的图片
	/**
	 * Message what-code used for every rotation timer; only its identity matters.
	 */
	private final int CHANG_PRICE = 0x0000000B;
	private Context mContext;
	private List<ADBean> beans;
	private Bitmap[] bitmaps;
	private int position = 0;
	/**
	 * Set by the close button. Download callbacks check it, so late images do not reopen a closed
	 * banner.
	 */
	private boolean isExit = false;

	public ButtomAdvertisingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.ms_layout_sore_advertising, this);
		ImageButton closeButton = (ImageButton) findViewById(R.id.layout_sore_advertisin_close);
		adBG = (ImageView) findViewById(R.id.layout_sore_advertisin_bg);
		closeButton.setOnClickListener(this);
		adBG.setOnClickListener(this);
	}

	public void setImage(Bitmap bitmap) {
		adBG.setImageBitmap(bitmap);

		TranslateAnimation translate = new TranslateAnimation(0, 0, -150, 0);
		translate.setDuration(200);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
			}
		});
		setAnimation(translate);
	}

	private GetAdPicture getAdPicture;

	public void setADList(List<ADBean> beans) {
		this.beans = beans;
		// A null list starts nothing. With three ads, three tasks start and bitmaps gets length 3.
		if (beans != null) {
			bitmaps = new Bitmap[beans.size()];
			for (int i = 0; i < bitmaps.length; i++) {
				getAdPicture = new GetAdPicture(new SetDownImage() {

					@Override
					public void setImage(Bitmap bitmap, int i) {
						if (isExit) {
							return;
						}
						// A failed download delivers null, which setImage(int) skips, so the
						// previous image stays on screen.
						bitmaps[i] = bitmap;
						if (ButtomAdvertisingView.this.position == i) {
							ButtomAdvertisingView.this.setImage(i);
							// Pending timers are removed before rescheduling, so only one rotation
							// chain runs. The delay is adtime seconds: adtime 5 gives 5000 ms.
							mHandler.removeMessages(CHANG_PRICE);
							mHandler.sendEmptyMessageDelayed(
									CHANG_PRICE,
									ButtomAdvertisingView.this.beans.get(
											ButtomAdvertisingView.this.position)
											.getAdtime() * 1000);
						}
						// The first image to arrive reveals the banner with a slide up from 150
						// pixels below, whatever its index.
						if (getVisibility() != View.VISIBLE) {
							setVisibility(View.VISIBLE);
							TranslateAnimation translate = new TranslateAnimation(
									0, 0, 150, 0);
							translate.setDuration(200);
							startAnimation(translate);
							mHandler.removeMessages(CHANG_PRICE);
							mHandler.sendEmptyMessageDelayed(
									CHANG_PRICE,
									ButtomAdvertisingView.this.beans.get(
											ButtomAdvertisingView.this.position)
											.getAdtime() * 1000);
						}
					}

				}, i);
				getAdPicture.execute(beans.get(i).getTrue_picurl());
			}
		}
	}

	private void setImage(int position) {
		if (bitmaps[position] != null)
			adBG.setImageBitmap(bitmaps[position]);
	}

	public void removeMessages() {
		if (mHandler != null) {
			mHandler.removeMessages(CHANG_PRICE);
		}
	}

	/**
	 * Adds a rotation message without clearing pending ones, so removeMessages is what stops the
	 * rotation.
	 */
	public void sendMessages() {
		if (mHandler != null && beans != null && beans.get(position) != null) {
			mHandler.sendEmptyMessageDelayed(CHANG_PRICE, beans.get(position)
					.getAdtime() * 1000);
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANG_PRICE:
				// Wraps around: with three ads, position 2 advances to (2 + 1) % 3 = 0. Each
				// message schedules the next one, so the cycle keeps running until the messages
				// are removed.
				position = (position + 1) % beans.size();
				setImage(position);
				sendEmptyMessageDelayed(CHANG_PRICE, beans.get(position)
						.getAdtime() * 1000);
				break;
			default:
				break;
			}
		}
	};

	class GetAdPicture extends AsyncTask<String, Integer, Bitmap> {
		private SetDownImage setDownImage;
		private int i;

		public GetAdPicture(SetDownImage setDownImage, int i) {
			this.setDownImage = setDownImage;
			this.i = i;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			InputStream ins = null;
			try {
				ins = new BaseRequest().getRequest(params[0]);
				bitmap = BitmapFactory.decodeStream(ins);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the main thread, so the callback can touch views and mHandler
			// directly.
			setDownImage.setImage(result, i);
			super.onPostExecute(result);
		}
	}

	interface SetDownImage {
		void setImage(Bitmap bitmap, int i);
	}

	/**
	 * Needs setADList to have run with a non-null list, because bitmaps is allocated only there.
	 * Recycled bitmaps must not be drawn again.
	 */
	public void destroyBitmap() {
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sore_advertisin_close:
			isExit = true;
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 150);
			translate.setDuration(200);
			translate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
					mHandler.removeMessages(CHANG_PRICE);
				}
			});
			startAnimation(translate);
			break;
		case R.id.layout_sore_advertisin_bg:
			// If the ad has no URL, the tap does nothing. Otherwise an analytics event records the
			// ad's name, and the URL opens in a new task because mContext need not be an Activity.
			if (TextUtils.isEmpty(beans.get(position).getUrl())) {
				break;
			}
			Uri uri = Uri.parse(beans.get(position).getUrl());
			if (uri == null) {
				return;
			}
			MobclickAgent.onEvent(mContext, "advertisement_event", beans.get(position).getName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}

	}
}
