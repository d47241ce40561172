/*
 * Shows a movie-ticket order summary, fetches a UnionPay transaction number from the server, and
 * hands it to the UnionPay plugin when the pay button is tapped. onCreate reads the seat bean,
 * price strings and order id from the Intent; findViewById binds the views that initData then
 * fills before it starts getTN on a worker thread. Worker threads share tn and errorStr with the
 * UI thread, post progress codes 10 and 11 to myHandler, and ask mHandler to finish the screen on
 * failure. The plugin's outcome returns through onActivityResult, which stores dialogNo and
 * errorStr and posts SHOW_DIALOG so pointDialog runs on the main thread.
 */
package com.bririvio.imovie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.SeatBean;
import com.bririvio.imovie.bean.SeatMovieBean;
import com.bririvio.imovie.bean.UPResultBean;
import com.bririvio.imovie.utils.Log;
import com.bririvio.imovie.view.BuyTicketResultDialog;
import com.bririvio.personal.imove.MyOrderActivity;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 银联支付
 */
public class UnionPayActivity extends BaseActivity {

	public static final String LOG_TAG = "UnionPay";
	/**
	 * Return codes of UPPayAssistEx.startPay; either one makes doStartUnionPayPlugin offer to
	 * install the plugin.
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	private Context mContext;
	/**
	 * Starts empty and is set by getTN's worker thread only when the server reports result 1; the
	 * pay button passes whatever value it holds at tap time.
	 */
	private String tn = "";// 交易流水号
	
	private static final int MSG_WHAT_RETURN = 10;
	
	private TextView moiveName,carInfo,totalPriceTV,currentPriceTV;
	private SeatMovieBean seatMovieBean;
	private String totalPrice,currentPrice,orderid;
	/**
	 * mHandler shows the result dialog for this code, reading dialogNo and errorStr, which must be
	 * set before the message is posted.
	 */
	private final int SHOW_DIALOG = 19;// 输出对话框
	/**
	 * pointDialog also has a branch for any value other than -1 or 0.
	 */
	private int dialogNo = 0;// 标志-1为支付成功；0为支付失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.activity_payment_union);
		seatMovieBean = (SeatMovieBean)this.getIntent().getSerializableExtra("seatMovieBean");
		totalPrice = getIntent().getStringExtra("totalPrice");
		currentPrice = getIntent().getStringExtra("currentPrice");
		orderid = getIntent().getStringExtra("orderid");
		
		myHandler = new ImovieHandler(UnionPayActivity.this);
		
		// The caller gets 1 unless a worker thread later replaces it with 0 plus an error_msg
		// extra, or with RESULT_OK.
		setResult(1);//设置返回码
		
		// Fields are filled before super.onCreate, so they are already set if the base class's
		// onCreate goes on to use them.
		super.onCreate(savedInstanceState);
	}


	@Override
	public void findViewById() {
		// 隐藏右边的图标
		findViewById(R.id.layout_merge_head_right_iv).setVisibility(View.GONE);
		// 标题
		((TextView) findViewById(R.id.layout_merge_head_tital_tv))
				.setText("支付订单");
		
		moiveName = (TextView) findViewById(R.id.shopping_pay_moive_name);
		carInfo = (TextView) findViewById(R.id.shopping_pay_info_tv);
		totalPriceTV = (TextView) findViewById(R.id.shopping_pay_total_price);
		currentPriceTV = (TextView) findViewById(R.id.shopping_pay_total_current_price);
	}

	@Override
	public void initData() {
		moiveName.setText(seatMovieBean.getMovieName());
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("放映时间：");
		// getDate expects seconds, not milliseconds.
		strBuilder.append(getDate(seatMovieBean.getMovieTimeBean().getDateplaytime()));
		strBuilder.append("\n");
		strBuilder.append("影院名称：");
		strBuilder.append(seatMovieBean.getCinemaName());
		strBuilder.append("\t\t");
		strBuilder.append(seatMovieBean.getMovieTimeBean().getHallname());
		strBuilder.append("\n");
		if (seatMovieBean.getSeatBean() != null) {
			for (SeatBean s : seatMovieBean.getSeatBean()) {
				float mPrice = 0;
				// Every seat line shows the showing's original price, not a per-seat price.
				mPrice = seatMovieBean.getMovieTimeBean().getOriprice();
				strBuilder.append("座位号：");
				strBuilder.append("\t" + s.getSeatRow() + " 排");
				strBuilder.append("\t\t" + s.getSeatCol() + " 座");
				strBuilder.append("\t\t票价: ￥" + mPrice);
				strBuilder.append("\n");
			}
		}
		// Always finds a newline, because one is appended after the hall name; this drops only the
		// last one so no blank line trails.
		strBuilder.deleteCharAt(strBuilder.lastIndexOf("\n"));
		carInfo.setText(strBuilder.toString());
		
		SpannableStringBuilder style=new SpannableStringBuilder(totalPrice);
		// Strikes out characters 5 through 10 (end index 11 is exclusive); setSpan throws if
		// totalPrice is shorter than 11 characters.
		style.setSpan(new StrikethroughSpan(), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		totalPriceTV.setText(style);

		StringBuilder sb = new StringBuilder();
		sb.append(currentPrice);
		String msg = sb.toString();
		SpannableString msp = new SpannableString(msg);
		// Text from the last "(" to the end is drawn at 80% size; for a 10-character string whose
		// last "(" is at index 6, indices 6 to 9 shrink. With no "(" the start is -1 and setSpan
		// throws.
		int firstStr = sb.lastIndexOf("(");
		msp.setSpan(new RelativeSizeSpan((float)0.8), firstStr, msg.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		currentPriceTV.setText(msp);
		
		
		//获取交易流水
		getTN(orderid,"3");
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.layout_merge_head_left_iv:
			finish();
			break;
		case R.id.btnSubmitPay:
			// If getTN has not finished yet, tn is still the empty string when it reaches the
			// plugin.
			doStartUnionPayPlugin(this, tn, "00");
			break;
		}
	}
	
	/**
	 * 获取流水号
	 */
	private void getTN(final String orderid,final String paytype) {
		// Network work runs off the main thread; code 10 goes to myHandler first and code 11 is
		// sent in finally, so it follows success and every failure alike.
		new Thread() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("_memberid", mSPUtil
						.getMemberId()));
				strParams.add(new BasicNameValuePair("orderid", orderid));
				strParams.add(new BasicNameValuePair("paytype", paytype));
				try {
					LanbeliaRequest iRequest = new LanbeliaRequest(getApplicationContext());
					// trim only strips characters up to U+0020, so a leading U+FEFF survives it
					// and removeBOM is still needed before Gson parses the text.
					String mJSONStr = iRequest.getJSON(strParams, "pay_movie_order").trim();
					
					String aa = removeBOM(mJSONStr);
    	
					Type type = new TypeToken<UPResultBean>() {
					}.getType();
	            	Gson gson = new Gson();
					UPResultBean resultBean = gson.fromJson(aa, type);
					// Gson returns null for an empty body, so getResult then throws and the catch
					// reports it as a JSON parsing error.
					if(resultBean.getResult() == 1){
						tn = resultBean.getData();
					}else{
						// 错误信息
						errorStr = resultBean.getError_msg();
						// 返回类型
						Intent intent = new Intent();
						intent.putExtra("error_msg", errorStr);
						// setResult is called on the worker thread before finish is posted, so the
						// caller receives the error_msg extra.
						setResult(0, intent);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面

					}
				} catch (Exception e) {
					// Only IOException and TimeoutException get their own messages; every other
					// exception, including a null result bean, is reported as a JSON parsing
					// error.
					if (e instanceof IOException) {
						errorStr = getResources().getString(R.string.error_network);
						Intent intent = new Intent();
						intent.putExtra("error_msg", errorStr);
						setResult(0, intent);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面
					} else if (e instanceof TimeoutException) {
						errorStr = getResources().getString(R.string.error_timeout);
						Intent intent = new Intent();
						intent.putExtra("error_msg", errorStr);
						setResult(0, intent);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面
					} else {
						errorStr = "JSON解析错误";
						Intent intent = new Intent();
						intent.putExtra("error_msg", errorStr);
						setResult(0, intent);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面
					}
					e.printStackTrace();
				}finally{
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	
	public static final String removeBOM(String data) { 
		if (TextUtils.isEmpty(data)) { 
	    	return data; 
	    } 
	    if (data.startsWith("\ufeff")) { 
			return data.substring(1); 
		} else { 
	    	return data; 
	    } 
	}
	
	/**
	 * 电影账户发起支付请求
	 */
	private void submitToPay(final String orderid,final String paytype ,
			final String zh,final String mm) {
		new Thread() {
			@Override
			public void run() {
				// Follows the same 10/11 progress bracketing as getTN, but sends the order id with
				// the zh and mm values to pay_movie_order_rcb.
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("orderid", orderid));
				strParams.add(new BasicNameValuePair("paytype", "2"));
				strParams.add(new BasicNameValuePair("zh", zh));
				strParams.add(new BasicNameValuePair("mm", mm));
				try {
					LanbeliaRequest iRequest = new LanbeliaRequest(getApplicationContext());
					String mJSONStr = iRequest.getJSONAAA(strParams, "pay_movie_order_rcb");
	            	
					Type type = new TypeToken<UPResultBean>() {
					}.getType();
	            	Gson gson = new Gson();
					// Unlike getTN, the body is neither trimmed nor passed through removeBOM
					// before parsing.
					UPResultBean resultBean = gson.fromJson(mJSONStr, type);
					if(resultBean.getResult() == 1){
						// On success RESULT_OK replaces the default result code 1 set in onCreate.
						UnionPayActivity.this.setResult(RESULT_OK);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面
					}else{
						// 错误信息
						Intent intent = new Intent();
						intent.putExtra("error_msg", resultBean.getError_msg());
						setResult(0, intent);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面
					}

				} catch (Exception e) {
					if (e instanceof IOException) {
						errorStr = getResources().getString(R.string.error_network);
						Intent intent = new Intent();
						intent.putExtra("error_msg", errorStr);
						setResult(0, intent);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面
					} else if (e instanceof TimeoutException) {
						errorStr = getResources().getString(R.string.error_timeout);
						Intent intent = new Intent();
						intent.putExtra("error_msg", errorStr);
						setResult(0, intent);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面
					} else {
						errorStr = "JSON解析错误";
						Intent intent = new Intent();
						intent.putExtra("error_msg", errorStr);
						setResult(0, intent);
						mHandler.sendEmptyMessage(MSG_WHAT_RETURN);// 关闭页面
					}
					e.printStackTrace();
				}finally{
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}

	// 处理关闭页面和显示结果对话框
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_WHAT_RETURN:
				UnionPayActivity.this.finish();
				break;
			case SHOW_DIALOG:

				pointDialog(dialogNo, errorStr);

				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a result Intent no dialog is shown and the screen stays open.
		if (data == null) {
			return;
		}
		// Only "success", "fail" and "cancel" are handled, case-insensitively; any other value
		// leaves the screen without a dialog.
		String str = data.getExtras().getString("pay_result");

		if (str.equalsIgnoreCase("success")) {
			MobclickAgent.onEvent(mContext,"new_to_buy", "支付成功");
			// -1 makes pointDialog show the success face and the button that opens
			// MyOrderActivity; errorStr is cleared because that branch uses its own text.
			dialogNo = -1;
			errorStr = null;
			mHandler.sendEmptyMessage(SHOW_DIALOG);
		} else if (str.equalsIgnoreCase("fail")) {
			errorStr = "支付失败！";
			dialogNo = 0;
			mHandler.sendEmptyMessage(SHOW_DIALOG);
		} else if (str.equalsIgnoreCase("cancel")) {
			errorStr = "用户取消了支付";
			dialogNo = 0;
			mHandler.sendEmptyMessage(SHOW_DIALOG);
		}
	}

	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// startPay's return value decides whether the install prompt appears.
		int ret = UPPayAssistEx.startPay(this, null, null,tn, mode);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			Log.e(LOG_TAG, " plugin not found or need upgrade!!!");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			
			// The negative slot carries the "确定" label and installs the plugin; the positive slot,
			// labelled "取消", only dismisses.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(UnionPayActivity.this);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		
			builder.create().show();
		}
		// The return code is logged on every path, not only when the plugin is missing.
		Log.e(LOG_TAG, ""+ret);
	}
	
	/** 显示结果对话框 */
	private void pointDialog(int type, String msg) {

		Dialog dialog;

		BuyTicketResultDialog.Builder customBuilder = new BuyTicketResultDialog.Builder(
				mContext);

		String tital = "";
		String message = msg;

		// -1 shows a fixed success text, 0 shows the msg passed in, and any other value shows a
		// fixed points-shortage message instead of msg.
		if (type == -1) {
			customBuilder.setIco(R.drawable.face_smile);
			customBuilder.setType(type);// 设置按钮个数
			customBuilder.setPositiveButton("去确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext,MyOrderActivity.class);
							mContext.startActivity(intent);
							dialog.dismiss();
						}
					});

			tital = "支付成功!";
			message = "亲，请到 个人中心-我的电影票-在线选坐订单 中去确认！";

		} else if (type == 0) {
			customBuilder.setIco(R.drawable.face_cry);
			tital = "购票失败!";

		} else {
			customBuilder.setIco(R.drawable.face_cry);
			tital = "积分使用失败!";
			message = "亲，很遗憾，当前积分不足，无法享受折扣优惠，继续累计积分吧～";
		}

		customBuilder.setTitle(tital);
		customBuilder.setMessage(message);
		dialog = customBuilder.create();
		dialog.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getDate(long backOut) {
		Calendar calendar = Calendar.getInstance();
		// Seconds are scaled to milliseconds; the pattern's "H" does not pad the hour, so 9:05
		// prints as "9:05", and the local time zone applies.
		calendar.setTimeInMillis(backOut * 1000);
		@SuppressWarnings("static-access")
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd H:mm");
		return df.format(calendar.getTime());
	}

}
