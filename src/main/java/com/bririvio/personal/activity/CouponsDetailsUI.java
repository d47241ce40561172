/*
 * Shows one coupon passed in the launching intent under the "content" extra: its name, module
 * type, consume code, validity range, introduction and release date, plus a QR code built from the
 * consume code. onCreate binds every view first and then calls initData, which fills them from the
 * Coupons object. encode2DCode renders the QR code with ZXing into a bitmap and trims its border.
 * The back button closes the screen.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.Coupons;
import com.bririvio.personal.util.AsyncImageLoader;
import com.bririvio.personal.util.MathUtil;
import com.bririvio.personal.util.TextColorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class CouponsDetailsUI extends Activity implements View.OnClickListener {
	private ImageView mCouponsImage;
	private TextView mCouponsName, mCouponseCode, mValidity, mContent,
			mCreateTime, mCouponseType;
	private Button mBackBtn;

	private Context mContext;
	/**
	 * Read from the intent in initData; stays null when the extra is missing, and then every view
	 * keeps its layout default.
	 */
	private Coupons mCoupons;
	private AsyncImageLoader mLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coupons_details);
		mContext = this;
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mCouponsName = (TextView) findViewById(R.id.coupons_name);
		mCouponseType = (TextView) findViewById(R.id.spending_type);
		mCouponseCode = (TextView) findViewById(R.id.coupons_code);
		mValidity = (TextView) findViewById(R.id.coupons_validity);
		mContent = (TextView) findViewById(R.id.coupons_content);
		mCreateTime = (TextView) findViewById(R.id.coupons_time);
		mCouponsImage = (ImageView) findViewById(R.id.coupons_pic);

		mLoader = AsyncImageLoader.getInstance();

		// Must run after all findViewById calls, because initData writes straight into those
		// views.
		initData();
	}

	private void initData() {
		int color_grey = R.color.color_validity;
		int color_orange = R.color.color_orange;
		// The extra must hold a serialized Coupons; any other type makes this cast throw.
		mCoupons = (Coupons) getIntent().getSerializableExtra("content");
		if (mCoupons != null) {
			mCouponsName.setText(mCoupons.getName());
			
			// encode2DCode returns null when ZXing throws WriterException, so the image can end up
			// empty.
			mCouponsImage.setImageBitmap(encode2DCode(mCoupons.getConsumecode()));

			mCouponseType.setText(getString(R.string.txt_spending_type)
					+ mCoupons.getModulename());
			mCouponseCode.setText(getString(R.string.txt_number)
					+ mCoupons.getConsumecode());

			// The coupon times are in seconds and Date needs milliseconds, so 1,500,000,000 s
			// becomes 1,500,000,000,000 ms; the L suffix keeps the multiply in long arithmetic.
			long startTime = mCoupons.getStarttime() * 1000L;
			long endTime = mCoupons.getExpiretime() * 1000L;

			// Uses the device's default locale and time zone, and is reused below for the release
			// date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(new Date(startTime))
					+ getString(R.string.txt_to)
					+ sdf.format(new Date(endTime));
			// Passes a separate colour resource for the label and for the date range, so the two
			// parts can be coloured differently.
			mValidity.setText(TextColorUtil.setTwoTextColor(mContext,
					getString(R.string.txt_validity), color_grey, time,
					color_orange));

			mContent.setText(mCoupons.getIntroduce());

			long time2 = mCoupons.getCreatetime() * 1000L;
			mCreateTime.setText(getString(R.string.txt_release_time)
					+ sdf.format(new Date(time2)));
		}
	}

	/**
	 * Only the back button is registered with this listener, so no other view reaches here.
	 */
	@Override
	public void onClick(View v) {
		if (mBackBtn == v)
			finish();
	}


	/**
	 * 二维码生成方法
	 * @param str 要编码的内容
	 * @return  返回Bitmap对象
	 */
	private Bitmap encode2DCode(String str) {
		// Level H lets the code survive the most damage of ZXing's four error-correction levels,
		// at the cost of denser modules.
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Fully opaque black in ARGB.
		final int BLACK = 0xff000000;
		Bitmap bitmap;
		// The 220dp request is converted to pixels so the code keeps the same physical size across
		// screen densities.
		int width = MathUtil.dip2px(CouponsDetailsUI.this, 220);// 默认长宽
		int height = MathUtil.dip2px(CouponsDetailsUI.this, 220);
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix encode = writer.encode(str, BarcodeFormat.QR_CODE, width, height, qrParam);
			// ZXing may return a matrix of a different size than requested, so the real size
			// drives the pixel loop.
			width = encode.getWidth();
			height = encode.getHeight();
			// Row-major buffer: pixel (x, y) sits at y * width + x, as setPixels expects with
			// stride = width.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					// Dark modules become black and light ones transparent, so the layout
					// background shows through.
					pixels[offset + x] = encode.get(x, y) ? BLACK
							: Color.TRANSPARENT;
				}
			}
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			// ZXing adds a blank quiet zone around the code, and 15dp is cut from each side to
			// remove most of it.
			int dd = MathUtil.dip2px(CouponsDetailsUI.this, 15);// 裁掉的边距
			// Assumes a square matrix. For example, at density 2.0 a 440px bitmap with dd = 30
			// gives a 380px crop starting at (30, 30).
			int ss = bitmap.getWidth() - (dd * 2);
			bitmap = Bitmap.createBitmap(bitmap, dd, dd, ss, ss);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			// Callers get null instead of an exception when encoding fails.
			return null;
		}
	}
}
