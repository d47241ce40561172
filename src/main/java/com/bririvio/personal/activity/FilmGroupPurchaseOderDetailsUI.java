/*
 * Shows one coupon opened from the expired-coupon list, using layout_film_group_details and its
 * film_group_ views. It reads only the "content" extra of the starting Intent, although the list
 * also passes "params". onCreate binds every view before initData fills them. The image is
 * requested through AsyncImageLoader, and the back button finishes the activity.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.Coupons;
import com.bririvio.personal.util.AsyncImageLoader;
import com.bririvio.personal.util.TextColorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FilmGroupPurchaseOderDetailsUI extends Activity implements View.OnClickListener{
	private Coupons mCoupons;
	/**
	 * 返回按钮
	 */
	private Button mBackBtn;
	/**
	 * 抵金券名称
	 */
	private TextView mCouponsName;
	/**
	 * 消费类型
	 */
	private TextView mCouponseType;
	/**
	 * 券号
	 */
	private TextView mCouponseCode;
	/**
	 * 有效期
	 */
	private TextView mValidity;
	/**
	 * 使用说明
	 */
	private TextView mContent;
	/**
	 * 发布时间
	 */
	private TextView mCreateTime;
	/**
	 * 图片
	 */
	private ImageView mCouponsImage;
	
	private AsyncImageLoader mLoader;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_film_group_details);
		mContext = this;
		
		mBackBtn = (Button)findViewById(R.id.back_btn);
		// Clicks on the back button come back to this activity's onClick.
		mBackBtn.setOnClickListener(this);
		
		mCouponsName = (TextView)findViewById(R.id.film_group_coupons_name);
		mCouponseType = (TextView)findViewById(R.id.film_group_spending_type);
		mCouponseCode = (TextView)findViewById(R.id.film_group_coupons_code);
		mValidity = (TextView)findViewById(R.id.film_group_coupons_validity);
		mContent = (TextView)findViewById(R.id.film_group_coupons_content);
		mCreateTime = (TextView)findViewById(R.id.film_group_coupons_time);
		mCouponsImage = (ImageView)findViewById(R.id.film_group_coupons_pic);
		
		mLoader = AsyncImageLoader.getInstance();
		initData();
	}
	
	private void initData(){
		int color_validity = R.color.color_validity;
		int color_orange = R.color.color_orange;
		// With no "content" extra, the whole block is skipped and the views keep their layout
		// defaults.
		mCoupons = (Coupons)getIntent().getSerializableExtra("content");
		if(mCoupons != null){
			mCouponsName.setText(mCoupons.getName());
			
			String imageUrl = mCoupons.getImage();
			if(!TextUtils.isEmpty(imageUrl)){
				// A bitmap returned right away is shown below. The callback shows any non-null
				// bitmap delivered later, so either path can fill the image. An empty URL sends no
				// request.
				Bitmap bp = mLoader.loadDrawable(
						mContext, 
						imageUrl, 
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if(imageDrawable != null){
									mCouponsImage.setImageBitmap(imageDrawable);
								}
							}
						}, 
						false);
				if(bp != null){
					mCouponsImage.setImageBitmap(bp);
				}
			}
			//消费类型
			mCouponseType.setText(getString(R.string.txt_spending_type)+mCoupons.getModulename());
			//券号
			mCouponseCode.setText(getString(R.string.txt_number)+mCoupons.getConsumecode());
			//有效期
			long starttime = mCoupons.getStarttime()*1000L;
			// Both times are seconds scaled to milliseconds for Date, e.g. 3,600 becomes
			// 3,600,000. The long literal keeps the multiplication in long arithmetic.
			long endtime = mCoupons.getExpiretime()*1000L;
			// The formatter uses the default time zone and day precision, and is reused below for
			// the release time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(new Date(starttime))+getString(R.string.txt_to)+sdf.format(new Date(endtime));
			// The label and the date range get separate colour resource ids through TextColorUtil.
			mValidity.setText(TextColorUtil.setTwoTextColor(
					mContext, 
					getString(R.string.txt_validity), 
					color_validity, 
					time, 
					color_orange));
			
			//使用说明 
			mContent.setText(mCoupons.getIntroduce());
			//发布时间
			long createtime = mCoupons.getCreatetime()*1000L;
			mCreateTime.setText(getString(R.string.txt_release_time)+sdf.format(new Date(createtime)));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button, compared by reference, finishes the screen.
		if(mBackBtn == v){
			finish();
		}
		
	}

}
