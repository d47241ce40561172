/*
 * Shows the details of one order passed in the "orderBean" extra: the first ticket's movie, cinema
 * and show time, a QR code of the order's validcode, and one seat line per ticket. findViewById
 * binds the views and the bean, setListener lets a tap on the QR code open TDCodeImageActivity
 * with the code as PNG bytes, and initData fills the views. setListener and initData read the
 * fields that findViewById assigns, so it must run first.
 */
package com.bririvio.personal.imove;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.D2CodeBean;
import com.bririvio.personal.bean.MyOrderBean;
import com.bririvio.personal.util.MathUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * 我的影票详情
 */
public class MyOrderDetailActivity extends BaseActivity {
	private TextView movieNameTV;// 电影名称
	private ImageView d2CodeIV;// 二维码
	private TextView infoTV;// 影院信息
	private TextView dateTimeTV;// 影片放映时间信息
	private TextView seatInfoTV;// 影片座位信息
	private MyOrderBean orderBean;
	private ImageView back_btn;
    private Bitmap d2codeBitMap;
    private String movieName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist if the base class
		// runs the findViewById hook during creation.
		setContentView(R.layout.activity_myorder_detaile);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		// The bean must be Serializable; the rest of this screen reads it without a null check.
		orderBean = (MyOrderBean) getIntent().getSerializableExtra("orderBean");

		findViewById(R.id.layout_merge_head_right_iv).setVisibility(View.GONE);
		
		TextView titalTV = (TextView) findViewById(R.id.layout_merge_head_tital_tv);
		titalTV.setText(R.string.title_offer_film_seat_details);
		movieNameTV = (TextView) findViewById(R.id.movie_name);
		d2CodeIV = (ImageView) findViewById(R.id.d_2_code);
		infoTV = (TextView) findViewById(R.id.movie_message);
		dateTimeTV = (TextView) findViewById(R.id.date_time);
		seatInfoTV = (TextView) findViewById(R.id.seat_info);
		back_btn = (ImageView) findViewById(R.id.layout_merge_head_left_iv);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	@Override
	public void setListener() {
		d2CodeIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyOrderDetailActivity.this,
						TDCodeImageActivity.class);
				D2CodeBean bean = new D2CodeBean();
				bean.setName(movieName);
				intent.putExtra("image", bean);
				// Nothing to show if the QR encode failed, because d2codeBitMap is then null.
				if (d2codeBitMap == null) {
					return;
				}
				intent.putExtra("BITMAP", bitmap2Bytes(d2codeBitMap));
				startActivity(intent);
			}

			// Serializes the code as PNG, which is lossless, so the quality argument of 100 has no
			// effect.
			private byte[] bitmap2Bytes(Bitmap bm) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				return baos.toByteArray();
			}
			
		});
	}

	@Override
	public void initData() {
		if (orderBean.getTicket()==null||orderBean.getTicket().size()<1) {
			return;
		}
		MyOrderBean.Ticket ticketBean = (MyOrderBean.Ticket) orderBean
				.getTicket().get(0);
		if (ticketBean != null) {
			movieName = ticketBean.getMoviename();
			movieNameTV.setText(movieName);
			// With no validcode the encode may fail; d2codeBitMap is then null and tapping the code
			// does nothing.
			d2codeBitMap = encode2DCode(orderBean.getValidcode());
			d2CodeIV.setImageBitmap(d2codeBitMap);
			infoTV.setText(getTicketInfo(ticketBean));
			dateTimeTV.setText(getDate(ticketBean.getPlaytime()));
		}
		seatInfoTV.setText(getSeatInfo());
	}

	@Override
	public void onClick(View v) {

	}


	/**
	 * Encodes the text as a QR code with the highest error-correction level, H, at a square size
	 * of dip2px(220). Bits that are set become opaque black, and unset pixels stay 0, which is
	 * fully transparent. The result is then cropped on every side, and null is returned if
	 * encoding throws WriterException.
	 */
	private Bitmap encode2DCode(String str) {

		Hashtable<EncodeHintType, Object> QR = new Hashtable<EncodeHintType, Object>();

		QR.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

		int BLACK = 0xFF000000;

		int dp150 = MathUtil.dip2px(MyOrderDetailActivity.this, 220);
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, dp150, dp150, QR);

			int width = matrix.getWidth();

			int height = matrix.getHeight();

			int[] pixels = new int[width * height];

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y))
						pixels[y * width + x] = BLACK;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			
			// trim the quiet-zone margin around the code
			int shift = MathUtil.dip2px(MyOrderDetailActivity.this, 15);
			
			// Uses the width for both sides, which works because the matrix was requested square.
			// For example, if dip2px gave 660 and 45, the result is the 570 by 570 region starting
			// at (45, 45).
			bitmap = Bitmap.createBitmap(bitmap, shift, shift, bitmap.getWidth()-2*shift, bitmap.getWidth()-2*shift);
			
			return bitmap;
		} catch (WriterException e) {

			e.printStackTrace();

			return null;

		}
	}

	/**
	 * Same conversion as the list adapter, except that HH pads the hour to two digits, so 9:05
	 * becomes 09:05.
	 */
	private String getDate(long seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(calendar.getTime());
	}

	private String getTicketInfo(MyOrderBean.Ticket ticketBean) {
		StringBuilder sb = new StringBuilder();
		sb.append("影院信息：");
		sb.append(ticketBean.getCinemaname());
		sb.append("\n");
		sb.append("影厅信息：");
		sb.append(ticketBean.getHallname());
		// The pickup-number line is left out only for one cinema whose name is matched exactly;
		// the order id and verification code always appear.
		if(!"金逸昆山蝶湖湾店".equals(ticketBean.getCinemaname())){
			sb.append("\n");
			sb.append("取票编号：");
			sb.append(orderBean.getValidcode());
		}
		sb.append("\n订单号：");
		sb.append(orderBean.getMtxorderid());
		sb.append("\n验证码：");
		sb.append(orderBean.getMtxvalidcode());
		return sb.toString();
	}

	/**
	 * Writes one "row 排\t\tcol 座" line per ticket. For two tickets that is "5 排\t\t7 座\n5 排\t\t8
	 * 座\n", and the final newline is then deleted.
	 */
	private String getSeatInfo() {
		StringBuilder sb = new StringBuilder();
		List<MyOrderBean.Ticket> ticketS = orderBean.getTicket();
		for (MyOrderBean.Ticket ticket : ticketS) {
			sb.append(ticket.getSeatrow());
			sb.append(" 排");
			sb.append("\t\t");
			sb.append(ticket.getSeatcol());
			sb.append(" 座");
			sb.append("\n");
		}
		sb.deleteCharAt(sb.lastIndexOf("\n"));
		return sb.toString();
	}
}
