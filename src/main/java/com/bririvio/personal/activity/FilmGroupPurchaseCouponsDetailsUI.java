/*
 * Shows the details of one coupon taken from the starting Intent's serializable "content" extra,
 * filling the views of layout_coupons_details once during onCreate. Every view must be looked up
 * before initData runs, because initData writes into them. The image comes from the shared
 * AsyncImageLoader, and the back button closes the screen.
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

public class FilmGroupPurchaseCouponsDetailsUI extends Activity implements View.OnClickListener{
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
		setContentView(R.layout.layout_coupons_details);
		mContext = this;
		
		mBackBtn = (Button)findViewById(R.id.back_btn);
		// The activity is its own click listener, so taps on the back button land in onClick.
		mBackBtn.setOnClickListener(this);
		
		mCouponsName = (TextView)findViewById(R.id.coupons_name);
		mCouponseType = (TextView)findViewById(R.id.spending_type);
		mCouponseCode = (TextView)findViewById(R.id.coupons_code);
		mValidity = (TextView)findViewById(R.id.coupons_validity);
		mContent = (TextView)findViewById(R.id.coupons_content);
		mCreateTime = (TextView)findViewById(R.id.coupons_time);
		mCouponsImage = (ImageView)findViewById(R.id.coupons_pic);
		
		mLoader = AsyncImageLoader.getInstance();
		initData();
	}
	
	private void initData(){
		int color_validity = R.color.color_validity;
		int color_orange = R.color.color_orange;
		// If the extra is missing, every view keeps its layout text and no image is requested.
		mCoupons = (Coupons)getIntent().getSerializableExtra("content");
		if(mCoupons != null){
			mCouponsName.setText(mCoupons.getName());
			
			String imageUrl = mCoupons.getImage();
			if(!TextUtils.isEmpty(imageUrl)){
				// The image can arrive two ways: a non-null return value is shown at once below,
				// and the callback sets the view again whenever it delivers a non-null bitmap. An
				// empty or null URL skips the request.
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
			// Stored times are multiplied by 1000 to turn seconds into the milliseconds Date
			// expects, e.g. 86,400 becomes 86,400,000. The L suffix makes each product a long.
			long endtime = mCoupons.getExpiretime()*1000L;
			// A single formatter, in the device's default time zone, renders both ends of the
			// validity range and the release time as year-month-day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(new Date(starttime))+getString(R.string.txt_to)+sdf.format(new Date(endtime));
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
		// Views are matched by identity, and only the back button is handled.
		if(mBackBtn == v){
			finish();
		}
		
	}

}
