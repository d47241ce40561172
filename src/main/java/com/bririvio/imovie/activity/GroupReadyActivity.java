/*
 * Takes the coupon bean passed in the launching intent, fetches its full details from the
 * "coupon_info" API on a background AsyncTask while a loading dialog shows, and parses the reply
 * into an ObjectResultBean. The task does not change the screen itself: it stores text in errorStr
 * or the new bean in groupPurchaseBean, then posts a code to mHandler on the main thread. On
 * success the handler starts PurchaseDetailActivity with the fetched bean; on errors it toasts
 * errorStr. Every message mHandler handles ends with finish(), so the activity closes after its
 * first handled outcome.
 */
package com.bririvio.imovie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.bean.PurchaseDetailBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 加载团购票券信息后跳转到详情页的活动类。
 * */
public class GroupReadyActivity extends BaseActivity {
	private Context mContext;
	// 错误提示消息
	private String errorStr;
	private LanbeliaRequest lanbeliaRequest;
	// 加载框
	private LoadingDataDialog loadingDataDialog;
	
	/**
	 * This code has no case in mHandler, so it reaches the default branch and only closes the
	 * activity, with no toast.
	 */
	private static final int MSG_WHAT_COUPON_NONE_REFUSH_DATA = 105;
	private static final int MSG_WHAT_COUPON_HAVE_START_NEXT = 106;
	private static final int MSG_WHAT_ERROR = 101;
	
	/**
	 * 获取的团购票券信息
	 * */
	private PurchaseDetailBean groupPurchaseBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fields are set before super.onCreate because the base class may call initData from
		// there, and initData reads groupPurchaseBean and lanbeliaRequest.
		mContext = this;
		lanbeliaRequest = new LanbeliaRequest(this);
		groupPurchaseBean = (PurchaseDetailBean) getIntent().getSerializableExtra("groupPurchaseBean");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewById() {	
	}

	@Override
	public void initData() {
		if (groupPurchaseBean != null) {
			String couponid = groupPurchaseBean.getCouponid();
			new PurchaseDetalAsyncTask(this).execute(couponid);
		}
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {

	}
	
	private class PurchaseDetalAsyncTask extends AsyncTask<String, String, String>{
		private Context context;

		public PurchaseDetalAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			if (loadingDataDialog == null) {
				loadingDataDialog = new LoadingDataDialog(context);
			}
			loadingDataDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			strParams.add(new BasicNameValuePair("couponid", params[0]));
			String result = null;
			try {
				// Exceptions other than IOException and TimeoutException are dropped with no
				// message, and result stays null in every failure case.
				result = lanbeliaRequest.getJSON(strParams, "coupon", "api","coupon_info");
			} catch (Exception e) {
				if (e instanceof IOException) {
					errorStr = getResources().getString(R.string.error_network);
					mHandler.sendEmptyMessage(MSG_WHAT_ERROR);
				}else if (e instanceof TimeoutException) {
					errorStr = getResources().getString(R.string.error_network);
					mHandler.sendEmptyMessage(MSG_WHAT_ERROR);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissLoadingDataDialog();
			ObjectResultBean<PurchaseDetailBean> purchaseBean = null;
			// The anonymous TypeToken subclass keeps the generic argument, so Gson builds an
			// ObjectResultBean holding a PurchaseDetailBean and not untyped maps.
			Type pdBean = new TypeToken<ObjectResultBean<PurchaseDetailBean>>() {}.getType();
			try {
				purchaseBean = new Gson().fromJson(result, pdBean);
			} catch (JsonSyntaxException e) {
				errorStr = getResources().getString(R.string.error_json);
				mHandler.sendEmptyMessage(MSG_WHAT_ERROR);
				e.printStackTrace();
			}
			// When the request failed, result is null, Gson returns null for null input, and the
			// flow reaches the generic server error branch below.
			if (purchaseBean != null) {
				if (1 == purchaseBean.getResult()) {
					// A reply with result 1 but fewer than 100 characters is taken as carrying no
					// coupon data; for example, a 60-character reply sends the no-data code, which
					// just closes the activity.
					if (100 > result.length()) {//未接收到正确Json数据
						mHandler.sendEmptyMessage(MSG_WHAT_COUPON_NONE_REFUSH_DATA);
					}else {
						// The fetched bean replaces the one from the intent, so the handler
						// forwards the full details to the next screen.
						groupPurchaseBean = purchaseBean.getData();
						mHandler.sendEmptyMessage(MSG_WHAT_COUPON_HAVE_START_NEXT);
					}
				}else if (0 == purchaseBean.getResult()){
					errorStr = purchaseBean.getError_msg();
					mHandler.sendEmptyMessage(MSG_WHAT_ERROR);
				}
			}else {
				errorStr = "对不起，服务器未知错误！";
				mHandler.sendEmptyMessage(MSG_WHAT_ERROR);
			}
			super.onPostExecute(result);
		}	
	}
	
	/**
	 * The dialog is nulled after dismissal, so the next onPreExecute builds a fresh one.
	 */
	private void dismissLoadingDataDialog() {
		if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
			loadingDataDialog.dismiss();
			loadingDataDialog = null;
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_ERROR:
				ImovieToast.show(mContext, errorStr);
				break;
			case MSG_WHAT_COUPON_HAVE_START_NEXT:
				Intent intent = new Intent(mContext, PurchaseDetailActivity.class);
				intent.putExtra("groupPurchaseBean", groupPurchaseBean);
				startActivity(intent);
				break;

			default:
				break;
			}
			// Runs after every case, including errors and unknown codes, so each handled message
			// closes this screen.
			finish();
		};
	};
}
