/*
 * Shows the details of a failed ticket order passed in through the intent extra "orderBean": a
 * failure image, the first ticket's movie name, cinema, hall and show time, a QR code built from
 * the order's validation code, and one seat line per ticket. The work is split between the base
 * activity's hooks: findViewById reads the extra and binds the views and the back button, and
 * initData fills them. ZXing draws the QR bitmap at high error correction, and it is then cropped
 * by a fixed margin. Show times arrive in seconds and are formatted down to the minute.
 */
package com.bririvio.personal.imove;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.bririvio.personal.bean.MyOrderBean;
import com.bririvio.personal.bean.MyOrderBean.Ticket;
import com.bririvio.personal.util.MathUtil;
import com.bririvio.personal.util.PublicUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MyOrderErrorDetailActivity extends BaseActivity{

	private TextView movieNameTV, infoTV, seatInfoTV;
	private ImageView error_img, d2CodeTV;
	private MyOrderBean orderBean;
	private Context mContext;
	private Bitmap d2codeBitMap;
	private ImageView back_btn;
	private String movieName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and mContext are set before super.onCreate, so anything the base class's
		// onCreate triggers already has both.
		setContentView(R.layout.activity_myorder_error_detaile);
		mContext = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewById() {
		// MyOrderFourUI puts this extra when a row is clicked; initData reads it without a null
		// check, so the extra must be present.
		orderBean = (MyOrderBean) getIntent().getSerializableExtra("orderBean");
		findViewById(R.id.layout_merge_head_right_iv).setVisibility(View.GONE);
		((TextView)findViewById(R.id.layout_merge_head_tital_tv)).setText("订单详情");
		movieNameTV = (TextView)findViewById(R.id.movie_name);
		error_img = (ImageView)findViewById(R.id.error_img);
		d2CodeTV = (ImageView)findViewById(R.id.d_2_code);
		infoTV = (TextView)findViewById(R.id.movie_message);
		seatInfoTV = (TextView)findViewById(R.id.seat_info);
		back_btn = (ImageView)findViewById(R.id.layout_merge_head_left_iv);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setListener() {
	}

	@Override
	public void initData() {
		error_img.setImageBitmap(PublicUtil.readBitMap(mContext, R.drawable.buy_ticket_fail));
		// Nothing is filled unless the order has at least one ticket, which also guarantees that
		// getSeatInfo finds a newline to strip.
		if(orderBean.getTicket() != null && orderBean.getTicket().size()>= 1 ){
			Ticket ticketBean = orderBean.getTicket().get(0);
			if(ticketBean != null){
				movieName = ticketBean.getMoviename();
				movieNameTV.setText(movieName);
				// The code comes from the order, not the ticket, so all tickets of the order share
				// one QR image; a null bitmap from a failed encode leaves the view empty.
				d2codeBitMap = encode2DCode(orderBean.getValidcode());
				d2CodeTV.setImageBitmap(d2codeBitMap);
				infoTV.setText(getTicketInfo(ticketBean));
			}
			// This runs even when the first ticket is null, and lists the seats of all tickets.
			seatInfoTV.setText(getSeatInfo());
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	public void onClickD2Code(View v){
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed and the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"));
		startActivity(intent);
	}
	
	private Bitmap encode2DCode(
			String msg) {
		// 生成的二维码的参数 
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>(); 
		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Only set modules are written; the other array entries stay 0, which in ARGB is fully
		// transparent, so the background shows through the light modules.
		int BLACK = 0xff000000;
		int qr_width = MathUtil.dip2px(this,220);
		int qr_heigh = MathUtil.dip2px(this,220);
		int padding = MathUtil.dip2px(this, 15);
		try {
			// 生成二维矩形，参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度 
			BitMatrix matrix = new MultiFormatWriter().encode(msg,
					BarcodeFormat.QR_CODE, qr_width, qr_heigh, qrParam);
			int width = matrix.getWidth();
			int height = matrix.getHeight();

			// 二维矩阵转为一维像素数组,也就是一直横着排了 
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = BLACK;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			// The padding is removed from every side: for a 440-pixel matrix and 30-pixel padding,
			// a 380×380 square is cut starting at (30, 30). Width is used for both sides, which
			// holds because width and height were requested equal.
			int size = bitmap.getWidth()-2*padding;
			bitmap = Bitmap.createBitmap(bitmap,padding , padding, size, size);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private String getDate(long time) {
		Calendar cal = Calendar.getInstance();
        // Playtime is in seconds, and the multiplication is done in long, so 1,500,000,000 becomes
        // 1,500,000,000,000 ms without overflow; formatting uses the device's default time zone.
        cal.setTimeInMillis(time * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = cal.getTime();
        String str = formatter.format(curDate);
        return str;
    }
	
	private String getTicketInfo(Ticket bean){
		StringBuilder add = new StringBuilder();
		add.append("影院信息："+bean.getCinemaname()+"\n");
		add.append("影厅信息："+bean.getHallname()+"\n");
		add.append("放映时间："+getDate(bean.getPlaytime()));
		return add.toString();
	}
	
	private String getSeatInfo(){
		StringBuilder seatsInfo = new StringBuilder();
		List<Ticket> ticketS = orderBean.getTicket();
		for (Ticket ticket : ticketS) {
			seatsInfo.append(ticket.getSeatrow() + " 排");
			seatsInfo.append("\t\t");
			seatsInfo.append(ticket.getSeatcol() + " 座");
			seatsInfo.append("\n");
		}
		// Drops the newline after the last seat; two tickets at row 5 seat 3 and row 5 seat 4 give
		// "5 排\t\t3 座\n5 排\t\t4 座".
		seatsInfo.deleteCharAt(seatsInfo.lastIndexOf("\n"));
		return seatsInfo.toString();
	}

}
