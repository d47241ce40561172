/*
 * Displays the details of a shop that another screen left in CacheObject under the key "shop": its
 * name, a fixed spending type, its introduction and its creation time as a yyyy-MM-dd date.
 * onCreate looks up the views first, then fills them from the cached object, and onDestroy removes
 * the cache entry. A helper can turn a string into a cropped QR code bitmap.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.Shop;
import com.bririvio.personal.util.CacheObject;
import com.bririvio.personal.util.MathUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class FoodCollectDetails extends Activity {
	private ImageView pictureIv;// 图片
	private TextView coupons_nameTv;// 名称
	private TextView spending_typeTv; // 消费类型
	private TextView coupons_validityTv;// 有效期
	private TextView coupons_contentTv;// 摘要
	private TextView coupons_timeTv;// 领取时间
	private TextView couponse_codeTv;// 消费码
	private Bitmap bitmap;
	private Shop shop;
	String tag = "FoodCollectDetails";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_food_collect_details);
		initView();
		initData();
	}

	private void initData() {
		int color_validity = R.color.color_validity;
		int color_orange = R.color.color_orange;
		// If nothing is cached under "shop", the views keep their layout defaults.
		shop = (Shop) CacheObject.getInance().get("shop");
		Log.e(tag, String.valueOf(shop));
		if (shop != null) {
			coupons_nameTv.setText(shop.name);
			String photoUrl = shop.cover;
			if (TextUtils.isEmpty(photoUrl)) {

			} else {

			}
			spending_typeTv.setText(getString(R.string.txt_spending_type)
					+ "美食");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			coupons_contentTv.setText(shop.introduce);
			// createtime holds seconds, and multiplying by 1000 gives the milliseconds Date
			// expects, so 1500 becomes 1,500,000; parseInt throws NumberFormatException if the
			// text is not an integer.
			long createTime = Integer.parseInt(shop.createtime);
			createTime = createTime * 1000;
			String formatCreateTime = simpleDateFormat
					.format(new Date(createTime));
			coupons_timeTv.setText(getString(R.string.txt_release_time)
					+ formatCreateTime);
		}
	}

	private void initView() {
		pictureIv = (ImageView) findViewById(R.id.coupons_pic);
		coupons_nameTv = (TextView) findViewById(R.id.coupons_name);
		spending_typeTv = (TextView) findViewById(R.id.spending_type);
		coupons_validityTv = (TextView) findViewById(R.id.coupons_validity);
		coupons_contentTv = (TextView) findViewById(R.id.coupons_content);
		coupons_timeTv = (TextView) findViewById(R.id.coupons_time);
		couponse_codeTv = (TextView) findViewById(R.id.coupons_code);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 生成二维码图片，并裁掉四周的空白边
	private Bitmap encode2DCode(String str) {
		Bitmap bitmap_qr = null;
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Level H is ZXing's highest error correction, so more of the code can be damaged and
		// still read, at the cost of denser modules.
		hints.put(EncodeHintType.ERROR_CORRECTION,
				ErrorCorrectionLevel.H);
		int QRCODE_SIZE = 0;

		int black = 0xff000000;

		QRCODE_SIZE = MathUtil.dip2px(this, 220);

		try {
			MultiFormatWriter writer = new MultiFormatWriter();

			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE,
					QRCODE_SIZE, QRCODE_SIZE, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			// Pixels left unset stay 0, which in ARGB_8888 is fully transparent, so only dark
			// modules are drawn.
			int[] pixels = new int[width * height];

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = black;
					}
				}
			}

			bitmap_qr = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap_qr.setPixels(pixels, 0, width, 0, 0, width, height);
			// The size variable is reused as the border to trim, 15 dp from each side; if 220 dp
			// were 660 px and 15 dp were 45 px, the result would be 570 by 570, and using the
			// width for both sides keeps it square.
			QRCODE_SIZE = MathUtil.dip2px(this, 15);
			bitmap_qr = Bitmap.createBitmap(bitmap_qr, QRCODE_SIZE,
					QRCODE_SIZE, bitmap_qr.getWidth() - QRCODE_SIZE * 2,
					bitmap_qr.getWidth() - QRCODE_SIZE * 2);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Null when encoding throws WriterException.
		return bitmap_qr;
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		// Removing the entry means the cached shop lasts only as long as this screen.
		CacheObject.getInance().remove("shop");
		super.onDestroy();
	}

}
