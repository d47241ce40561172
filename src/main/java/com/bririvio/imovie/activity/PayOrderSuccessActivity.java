/*
 * Displays a purchase details screen titled as a successful payment and briefly shows
 * PayOrderSuccessDialog over it. A background thread waits two seconds, then sends a message to
 * the handler, which dismisses the dialog on the main thread. The screen's text views are filled
 * with fixed styled text, and the buy button opens SubmitOrderActivity.
 */
package com.bririvio.imovie.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.PayOrderSuccessDialog;
import com.umeng.analytics.MobclickAgent;

public class PayOrderSuccessActivity extends BaseActivity {

	private TextView tvOldPrice;
	private TextView tvLastTime;
	private TextView tvGouMaiRenShu;
	private TextView tvTitle;
	private PayOrderSuccessDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_purchase_detail);
		super.onCreate(savedInstanceState);
		showPayOrderSuccess();
	}

	@Override
	public void findViewById() {
		tvOldPrice = (TextView) findViewById(R.id.tvOldPrice);
		// Draws the old price with a strike-through.
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		tvLastTime = (TextView) findViewById(R.id.tvLastTime);
		// The nested big tags enlarge the blue numbers relative to the surrounding unit text.
		tvLastTime.setText(Html
				.fromHtml("<font size='20' color='#58bbed' ><big><big>10</big></big></font>天"
						+ "<font size='23dip' color='#58bbed' ><big><big>20</big></big></font>小时"
						+ "<font size='34sp' color='#58bbed' ><big><big>30</big></big></font>分"));

		tvGouMaiRenShu = (TextView) findViewById(R.id.tvGouMaiRenShu);
		tvGouMaiRenShu.setText(Html
				.fromHtml("<font size='20' color='#58bbed' ><big><big>241人</big></big></font>已购买"));
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("支付成功");
	}

	/**
	 * Any message dismisses the dialog, whatever its what value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			super.handleMessage(msg);
		};
	};
	
	/**
	 * The dialog must already have been created in initData; the wait runs on its own thread so
	 * the UI is not blocked, and dismissal is posted back through the handler.
	 */
	private void showPayOrderSuccess() {
		dialog.show();
			new Thread() {
				public void run() {
					try {
						sleep(2000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		};

	@Override
	public void initData() {
		// Created hidden here; showPayOrderSuccess shows it later.
		dialog = new PayOrderSuccessDialog(this);
		dialog.dismiss();
}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The buy button opens the order submission screen, and this screen stays open behind it.
		case R.id.rush://立即抢购
			Intent intent = new Intent(this, SubmitOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
