/*
 * Row view for a saved shop that fills its texts, rating, badge and cover image from a Shop, and
 * works in one of two modes chosen by setData. In check mode the delete controls are hidden and a
 * tap on the row hands the shop to the check listener. In delete mode a round icon toggles a
 * delete button with a quarter-turn animation, and that button hands the shop to the delete
 * listener.
 */
package com.bririvio.personal.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.Shop;
import com.bririvio.personal.util.AsyncImageLoader;

public class MyCollectView extends LinearLayout
 {
	private Activity mContext;
	private TextView textName;
	private TextView textPre;
	private TextView textAdd;
	private ImageView imageFood;
	private RatingBar rating;
	private ImageView vipImag;
	private ImageView arrow;
	private ImageButton imageButton_del;
	private Button button_del;
	
	private Shop shop;

	/**
	 * Defaults to 0, which matches neither constant, so neither listener fires until setData sets
	 * a mode.
	 */
	private int mode;
	public static final int CHECKMODE = 1;
	public static final int DELMODE = 2;
	
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	

	public MyCollectView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// Turns the icon a quarter turn about its centre over 250 ms. Fill-after holds it at -90
		// degrees once done, and the reverse animation below brings it back to 0.
		mFlipAnimation = new RotateAnimation(0, -90,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-90, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
		
		initView();
		setListener();
	}


	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.item_food_collect, this);

		textName = (TextView) findViewById(R.id.nearby_item_textview_name);
		textPre = (TextView) findViewById(R.id.nearby_item_textview_pri);
		textAdd = (TextView) findViewById(R.id.nearby_item_textview_address);
		imageFood = (ImageView) findViewById(R.id.nearby_item_imageview);
		rating = (RatingBar) findViewById(R.id.nearby_item_ratingbar);
		vipImag = (ImageView) findViewById(R.id.image_shop_detial_shop_vip);
		arrow = (ImageView) findViewById(R.id.imageview_pre_item_right);
		imageButton_del = (ImageButton) findViewById(R.id.fav_imageButton_del);
		button_del = (Button) findViewById(R.id.fav_button_del);
	}
	private void setListener(){
		imageButton_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete button's visibility is the toggle state: visible means the icon is
				// turned, so this turns it back and hides the button. Clearing first drops the
				// pose held by the last animation.
				if(button_del.getVisibility()==View.VISIBLE){
					imageButton_del.clearAnimation();
					imageButton_del.startAnimation(mReverseFlipAnimation);
					button_del.setVisibility(View.GONE);
				} else {
					imageButton_del.clearAnimation();
					imageButton_del.startAnimation(mFlipAnimation);
					button_del.setVisibility(View.VISIBLE);
				}
			}
		});
		button_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDeleteListener != null && mode == DELMODE)
				onDeleteListener.onDelete(shop);
			}
		});
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onCheckListener != null && mode == CHECKMODE)
					onCheckListener.onCheck(shop);
			}
		});
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		int[] state = getDrawableState();
		// Passes the row's drawable state, such as pressed, to the arrow so it redraws in step
		// with the row.
		arrow.getDrawable().setState(state);
	}

	public void setData(Shop shop, int mode) {
		this .shop = shop;
		this.mode = mode;
		if (mode == CHECKMODE) {
			// Clearing the animation resets a turned icon, so each call starts with the icon
			// upright and the delete button hidden.
			imageButton_del.clearAnimation();
			imageButton_del.setVisibility(View.GONE);
			button_del.setVisibility(View.GONE);
		} else if (mode == DELMODE) {
			imageButton_del.clearAnimation();
			imageButton_del.setVisibility(View.VISIBLE);
			button_del.setVisibility(View.GONE);
		}
		// Name and area are set only when non-empty, so an empty value leaves whatever text the
		// view already shows.
		if (!TextUtils.isEmpty(shop.name)) {
			textName.setText(shop.name);
		}
		if (!TextUtils.isEmpty(shop.circle_name)) {
			textAdd.setText(shop.circle_name);
		}
		// A price of "25" shows as "￥25"; null or exactly "0" clears the field.
		if (shop.price != null && !"0".equals(shop.price)) {
			textPre.setText("￥" + shop.price);
		} else {
			textPre.setText("");
		}

		if (!TextUtils.isEmpty(shop.star)) {
			// A star of "3.5" gives a rating of 3.5. Text that does not parse leaves the previous
			// rating in place, while empty text resets it to 0.
			try {
				rating.setRating(Float.valueOf(shop.star));
			} catch (NumberFormatException e) {
			}
		} else {
			rating.setRating(0);
		}
		if ("1".equals(shop.is_union)) {
			vipImag.setVisibility(VISIBLE);
		} else {
			vipImag.setVisibility(INVISIBLE);
		}

		if (!TextUtils.isEmpty(shop.cover)) {
			final String imgUrl = getImageUrl(shop.cover);
			if (imgUrl != null && URLUtil.isHttpUrl(imgUrl)) {
				// The tag records the latest requested URL. The callback draws only while its URL
				// still matches, so a slow load for an earlier shop cannot replace a newer image.
				imageFood.setTag(imgUrl);
				Bitmap drawable = AsyncImageLoader.getInstance().loadDrawable(mContext,
						imgUrl, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null && imgUrl.equals(imageFood.getTag())) {
									imageFood.setImageBitmap(imageDrawable);
								}
							}
						}, false);
				imageFood.setImageBitmap(drawable);
			}
		}
	}

	/**
	 * Rounds to one decimal place through a tenfold integer. For example, 3.14 becomes 31.4,
	 * rounds to 31 and returns 3.1; 2.25 gives 22.5, rounds up to 23 and returns 2.3.
	 */
	public static double meg(double i){
		int b = (int) Math.round(i * 10);
		double c = (double) (b / 10.0);
		
		return c;
    }


	private String getImageUrl(String imgLists) {
		String imgUrl;
		
		// 去掉 JSON 转义的斜杠
		if(imgLists.contains("\\/")){
			imgUrl = imgLists.replace("\\/", "/");
		}else{
			imgUrl = imgLists;
		}
		
		return imgUrl ;
	}
	
	
	public interface OnCheckListener {
		public void onCheck(Shop shop);
	}
	
	public interface OnDeleteListener {
		public void onDelete(Shop shop);
	}

	private OnCheckListener onCheckListener;
	private OnDeleteListener onDeleteListener;

	public void setOnCheckListener(OnCheckListener onCheckListener) {
		this .onCheckListener = onCheckListener;
	}
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this .onDeleteListener = onDeleteListener;
	}
}
