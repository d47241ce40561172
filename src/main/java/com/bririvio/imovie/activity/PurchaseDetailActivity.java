/*
 * Shows one group-purchase coupon passed in through the intent: its price, original price, name,
 * description, remaining stock and time left, plus a rush button whose state depends on price, use
 * status, stock and start time. The current time is read once from the Date header of an HTTP
 * response and then advanced with the elapsed-real-time clock, ticking each second through
 * mHandler until the start time passes. Tapping the button opens login, claims a free coupon with
 * FreeCouponAsync, or refetches coupon info with PurchaseDetalAsyncTask and then opens the order
 * screen. Background tasks report errors and next steps to MyHandler by message code, and the
 * order screen's result comes back through onActivityResult into a result dialog.
 */
package com.bririvio.imovie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.Coupons;
import com.bririvio.imovie.utils.AddCredit;
import com.bririvio.imovie.utils.Log;
import com.bririvio.imovie.view.GroupBuyResultDialog;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.bean.PurchaseDetailBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.bririvio.personal.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 团购产品详情
 */
public class PurchaseDetailActivity extends BaseActivity {

	/**
	 * Created in initData on the main thread, so messages posted from doInBackground are handled
	 * on the main thread.
	 */
	private MyHandler handler;
	/**
	 * Static, so it is shared by both tasks and outlives this instance; onDestroy nulls it.
	 */
	private static LoadingDataDialog loadingDataDialog;
	/**
	 * Message codes for MyHandler: 11 to 17 are posted by the tasks, 19 and 20 by the result
	 * dialog's buttons.
	 */
	private static final int MSG_WHAT_ERROR_NETWORK = 11;

	private static final int MSG_WHAT_ERROR_TIMEOUT = 12;

	private static final int MSG_WHAT_ERROR_JSON = 13;

	private static final int MSG_WHAT_ERROR_RETURN = 14;

	private static final int MSG_WHAT_REFUSH_DATA = 15;

	private static final int MSG_WHAT_NO_DATA_FINISH_THIS = 16;

	private static final int MSG_WHAT_COUPON_HAVE_START_NEXT = 17;

	private static final int START_MIN_SHENG = 19;

	private static final int START_OTHER_PACKAGE = 20;
	
	/**
	 * Sent as the "APPID" extra to the login and personal center screens.
	 */
	public static final short START_NUMBER = 1;
	
	/**
	 * Request code for LoginUI; results are handled in onActivityResult.
	 */
	private static final int LOGIN = 1;// 登陆

	/**
	 * Request code for SubmitOrderActivity; the buy outcome returns under it.
	 */
	private static final int REQUEST_TO_BUY = 18;
	private TextView tvPrice;
	private TextView tvOldPrice;
	private ImageView imavCover;
	private TextView tvPDName;
	private TextView tvLastTime;
	private TextView tvGouMaiRenShu;
	private TextView tvGouPiao;
	private TextView imavRush;
	private Activity mContext;
	/**
	 * Static; replaced with fresh data by PurchaseDetalAsyncTask and read by showData,
	 * calculateStr and the order launch.
	 */
	private static PurchaseDetailBean bean;
	private LanbeliaRequest lanbeliaRequest;
	private String couponId;
	/**
	 * Remaining stock, oritotal minus total; set to -1 for paid coupons with no stock limit.
	 */
	private static int goodsNum;
	/**
	 * Set false once a buy result has returned, after which PurchaseDetalAsyncTask no longer shows
	 * the loading dialog.
	 */
	private static boolean showDiog = true;
	private UserInfoSharedPreferences mSPUtil;
	/**
	 * Epoch milliseconds from the network Date header, or 0 if that request failed; advanced by
	 * each tick.
	 */
	private long internettime;
	/**
	 * elapsedRealtime at the last update of internettime, so each tick adds only the real time
	 * passed since.
	 */
	private long lastTickTime;
	private PackageManager packageManager;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The thread policy is relaxed before get_date2 opens a network connection on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_purchase_detail);
		mContext = this;
		packageManager = getPackageManager();
		// The intent must carry the bean under "groupPurchaseBean"; its coupon id is read at once,
		// so a missing extra throws a NullPointerException here.
		bean = (PurchaseDetailBean) getIntent().getSerializableExtra(
				"groupPurchaseBean");
		couponId = bean.getCouponid();
		// The network time and the elapsed-time baseline are taken together so later ticks stay
		// consistent.
		internettime = get_date2();
		lastTickTime = SystemClock.elapsedRealtime();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		// "reloadData" makes the task's onPostExecute redraw with showData instead of opening the
		// order screen.
		new PurchaseDetalAsyncTask(this).execute(new String[] { "reloadData" });
		super.onRestart();
	}

	@Override
	public void findViewById() {
		imavCover = (ImageView) this.findViewById(R.id.imavCover);
		tvPrice = (TextView) this.findViewById(R.id.tvPrice);
		tvOldPrice = (TextView) this.findViewById(R.id.tvOldPrice);
		// Strikes through the original price.
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvPDName = (TextView) this.findViewById(R.id.tvPDName);
		tvLastTime = (TextView) this.findViewById(R.id.tvLastTime);
		tvGouMaiRenShu = (TextView) this.findViewById(R.id.tvGouMaiRenShu);
		tvGouPiao = (TextView) this.findViewById(R.id.tvGouPiao);
		imavRush = (TextView) this.findViewById(R.id.rush);
		// Cleared here; showData picks the background from the coupon's state.
		imavRush.setBackgroundResource(0);
	}

	@Override
	public void initData() {
		lanbeliaRequest = new LanbeliaRequest(this);
		handler = new MyHandler();
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		showData();
	}

	@Override
	public void setListener() {

	}
	/**
	 * Countdown tick: message 1 is first queued by showData while the start time lies ahead.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				long now = SystemClock.elapsedRealtime();
				// Advancing by elapsed real time keeps the countdown unaffected by changes to the
				// device clock.
				internettime += now - lastTickTime;
				lastTickTime = now;
				imavRush.setText(Html.fromHtml(calculateStr()));
				// starttime is in seconds and internettime in milliseconds, hence the division;
				// once started, showData redraws the button as clickable, otherwise the next tick
				// is queued.
				if (bean.getStarttime() < (internettime / 1000)) {
					showData();
				} else {
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		}
	};
	/**
	 * Set by showData: 1 free and unlimited, 2 free with stock left, 3 paid and unlimited, 4 paid
	 * with stock left; 0 until one of these applies.
	 */
	int imavRushFlag = 0;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rush:
			switch (imavRushFlag) {
			case 1:
			case 2:
				// Member id "0" means not logged in; after a successful login onActivityResult
				// retries the claim for flags 1 and 2.
				if ("0".equals(mSPUtil.getMemberId())) {
					Intent intent = new Intent(this, LoginUI.class);
					startActivityForResult(intent, LOGIN);
				}else if(couponId == null || "".equals(couponId)){
					ToastUtil.shortToast(mContext, "Sorry,暂时无法抢购！");
				}else{				
					new FreeCouponAsync(this).execute("");
				}
				break;
			case 3:
			case 4:
				if ("0".equals(mSPUtil.getMemberId())) {
					Intent intent = new Intent(this, LoginUI.class);
					startActivityForResult(intent, LOGIN);
				} else {
					// An empty parameter makes onPostExecute open the order screen if stock
					// remains.
					new PurchaseDetalAsyncTask(this).execute(new String[] { "" });
				}
				break;
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Chooses the button state: for example price 0, has_use "0", oritotal 10 and total 4 give
	 * goodsNum 6, so flag 2 once started; with total 10, goodsNum is 0 and the button is greyed
	 * out.
	 */
	private void showData() {
		goodsNum = bean.getOritotal() - bean.getTotal();
		if (bean.getPrice() == 0) {
			if ("0".equals(bean.getHas_use())) {
				if (bean.getOritotal() == 0) {// 不限制
					Log.i("!!!!!!@", bean.getStarttime() + "");
					Log.i("!!!!!!@", internettime + "");
					if(bean.getStarttime() < (internettime / 1000)){
						Log.i("!!!!!!", bean.getStarttime() + "");
						Log.i("!!!!!!", internettime + "");
						imavRush.setBackgroundResource(R.drawable.rush_selector);// 抢券
						imavRush.setClickable(true);
						//有库存
						imavRushFlag = 1;
					}else{
						imavRush.setBackgroundResource(0);
						imavRush.setText("即将开始");
						imavRush.setClickable(false);
						// The flag is left unchanged while counting down; the tick calls showData
						// again once the start passes.
						mHandler.sendEmptyMessageDelayed(1, 1000);
					}
				} else {
					if (goodsNum > 0) {  //有剩余
						if(bean.getStarttime() < (internettime / 1000)){
							imavRush.setBackgroundResource(R.drawable.rush_selector);// 抢券
							imavRush.setClickable(true);
							imavRushFlag = 2;
						}else{
							imavRush.setBackgroundResource(0);
							imavRush.setText("即将开始");
							imavRush.setClickable(false);
							mHandler.sendEmptyMessageDelayed(1, 1000);
						}
					} else {
						imavRush.setBackgroundResource(R.drawable.button_buy_enable);// 用灰色图片来修饰
						imavRush.setClickable(false);// 使该按钮不可点击
					}
				}
			} else {
				imavRush.setBackgroundResource(R.drawable.button_buy_enable);// 用灰色图片来修饰
				imavRush.setClickable(false);// 使该按钮不可点击
			}
		} else {
			if (bean.getOritotal() == 0) {// 不限制
				if(bean.getStarttime() < (internettime / 1000)){
					imavRush.setBackgroundResource(R.drawable.rush_selector);// 抢券
					imavRush.setClickable(true);
					imavRushFlag = 3;
					goodsNum = -1;
				}else{
					imavRush.setBackgroundResource(0);
					imavRush.setText("即将开始");
					imavRush.setClickable(false);
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
			} else {
				if (goodsNum > 0) {
					if(bean.getStarttime() < (internettime / 1000)){
						imavRush.setBackgroundResource(R.drawable.rush_selector);// 抢券
						imavRush.setClickable(true);
						imavRushFlag = 4;
					}else{
						imavRush.setBackgroundResource(0);
						imavRush.setText("即将开始");
						imavRush.setClickable(false);
						mHandler.sendEmptyMessageDelayed(1, 1000);
					}
				} else {
					imavRush.setBackgroundResource(R.drawable.button_buy_enable);// 用灰色图片来修饰
					imavRush.setClickable(false);// 使该按钮不可点击
				}
			}
		}

		// An empty image URL falls back to the default drawable.
		if ("".equals(bean.getImage())) {
			imavCover.setImageDrawable(getResources().getDrawable(R.drawable.pd_activity_pic));// 默认图片
		} else {
			imageLoader.displayImage(bean.getImage(), imavCover);
		}
		tvPrice.setText("￥" + bean.getPrice());
		tvOldPrice.setText("￥" + bean.getOriprice());
		tvPDName.setText(bean.getName());
		tvGouPiao.setText(bean.getIntroduce());
		setLastTimeText(bean.getStarttime(), bean.getEndtime());
		// An oritotal of 0 means no stock limit, so no count is shown.
		if ((bean.getOritotal() == 0)) {
			tvGouMaiRenShu.setText("数量不限");
		} else {
			if (goodsNum < 0) {
				tvGouMaiRenShu.setVisibility(View.GONE);
			}else{
				tvGouMaiRenShu.setVisibility(View.VISIBLE);
				tvGouMaiRenShu.setText(Html.fromHtml("剩余<font size='9' color='#58bbed' ><big>&nbsp;&nbsp;&nbsp;"
						+ goodsNum + "</big></font>&nbsp;&nbsp;&nbsp;张"));
			}
		}
		// Runs after the stock branch, so before the start the label is hidden and afterwards it
		// is shown.
		if (bean.getStarttime() > (internettime / 1000)) {
			tvGouMaiRenShu.setVisibility(View.GONE);
		}else{
			tvGouMaiRenShu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(1);
		dismissLoadingDataDialog();
		loadingDataDialog = null;
		super.onDestroy();
	}

	/**
	 * Splits the seconds left until endtime into days, hours and minutes: 90061 seconds gives 1
	 * day, leaving 3661, which gives 1 hour, leaving 61, which gives 1 minute. Past the end,
	 * truncating division makes the parts zero or negative.
	 */
	private void setLastTimeText(long startTime, long endTime) {
		long sysTime = internettime / 1000;
		long disparityM = endTime - sysTime;
		long day = disparityM / (24 * 60 * 60);
		long dayAfterM = disparityM - (day * 24 * 60 * 60);
		long hour = dayAfterM / (60 * 60);
		long hourAfterM = disparityM - (day * 24 * 60 * 60) - (hour * 60 * 60);
		long minute = hourAfterM / 60;
		tvLastTime.setText(Html.fromHtml("<font  color='#58bbed' ><big>  "
				+ day + "</big></font>" + " 天 "
				+ "<font   color='#58bbed' ><big>" + hour
				+ "</big></font>" + " 小时 "
				+ "<font   color='#58bbed' ><big>" + minute
				+ "</big></font>" + " 分"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login only the free-coupon flags trigger an automatic claim; paid
		// coupons wait for another tap.
		if (requestCode == LOGIN) {
			if (resultCode == Activity.RESULT_OK && (imavRushFlag == 1 || imavRushFlag == 2)) {
				new FreeCouponAsync(this).execute("");
			}
		} else if (REQUEST_TO_BUY == requestCode) {
			int buyNumber = 0;
			String tital;
			showDiog = false;
			// With data, an analytics event is logged, the bought count is read and AddCredit runs
			// for this coupon; the dialog is shown even without data, with a count of 0.
			if (Activity.RESULT_OK == resultCode) {
				if (data != null) {
					MobclickAgent.onEvent(mContext, "new_together_buy", "购买成功");
					buyNumber = data.getIntExtra("buyNum", 0);
					new AddCredit(mContext).execute(new String[] { "groupbuying", bean.getCouponid() });
				}
				pointDialog(resultCode, buyNumber, "");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (data != null) {
					tital = data.getStringExtra("error_msg");
					pointDialog(resultCode, buyNumber, tital);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Nulls the dialog only when it was showing, so the next task builds a new one; exceptions
	 * from dismissing are swallowed.
	 */
	private static void dismissLoadingDataDialog() {
		try {
			if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
				loadingDataDialog.dismiss();
				loadingDataDialog = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * RESULT_OK builds the title from resources and the bought count, shows a smile and two
	 * buttons that post START_OTHER_PACKAGE or START_MIN_SHENG; RESULT_CANCELED uses the caller's
	 * title and a cry face with no buttons; any other code shows nothing.
	 */
	private void pointDialog(int result, int buyNumber, String tital) {
		int face = R.drawable.face_smile;
		if (result == Activity.RESULT_OK) {
			tital = getString(R.string.msg_coupons) + buyNumber + getString(R.string.group_pay_success);
			face = R.drawable.face_smile;
		} else if (result == Activity.RESULT_CANCELED) {
			face = R.drawable.face_cry;
		} else {
			return;
		}
		GroupBuyResultDialog.Builder customBuilder = new GroupBuyResultDialog.Builder(mContext);
		customBuilder.setTitle(tital);
		if (result == Activity.RESULT_OK) {
			customBuilder.setIco(face)
					.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handler.sendEmptyMessage(START_OTHER_PACKAGE);
						}
					}).setPositiveButton("Confirm", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handler.sendEmptyMessage(START_MIN_SHENG);
						}
					});
		}
		Dialog dialog = customBuilder.create();
		dialog.show();
	}
	
	/**
	 * True only when the package has a launch intent that resolves to at least one activity.
	 */
	private boolean isHavePackage(String packageName) {
		Intent intent = null;
		intent = packageManager.getLaunchIntentForPackage(packageName);
		if (null != intent) {// 存在intent信息pkg。
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Offers to open the store page for the package.
	 */
	private void toDownPackage(final String packageName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您未安装此客户端！");
		builder.setMessage("您要现在去下载安装吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intentM = new Intent(Intent.ACTION_VIEW);
				intentM.setData(Uri.parse("market://details?id=" + packageName));
				// The market intent is started only if some activity can handle it; otherwise
				// nothing is started.
				List<ResolveInfo> list = packageManager.queryIntentActivities(intentM, PackageManager.MATCH_DEFAULT_ONLY);
				if (list != null && list.size() > 0) {
					mContext.startActivity(intentM);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	

	/**
	 * Runs on the main thread and turns the tasks' result codes into UI changes; each error case
	 * closes the loading dialog before its toast.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_ERROR_NETWORK: // 网络错误
				dismissLoadingDataDialog();
				ImovieToast.show(mContext, R.string.error_network);
				break;
			case MSG_WHAT_ERROR_TIMEOUT: // 网络超时
				dismissLoadingDataDialog();
				ImovieToast.show(mContext, R.string.error_timeout);
				break;
			case MSG_WHAT_ERROR_JSON: // JSON错误
				dismissLoadingDataDialog();
				ImovieToast.show(mContext, R.string.error_json);
				break;
			case MSG_WHAT_ERROR_RETURN:
				dismissLoadingDataDialog();
				// msg.obj carries the server's error_msg; a null message shows no toast.
				if (msg.obj != null) {
					ImovieToast.show(mContext, msg.obj.toString());
				}
				break;
			// Stock ran out: shows 0 remaining and disables the button.
			case MSG_WHAT_NO_DATA_FINISH_THIS:
				tvGouMaiRenShu.setText(Html.fromHtml("剩余" + "<font size='9' color='#58bbed' ><big>" + 0
						+ "</big></font>" + " 张"));
				imavRush.setBackgroundResource(R.drawable.button_buy_enable);// 用灰色图片来修饰
				imavRush.setClickable(false);// 使该按钮不可点击
				break;
			case MSG_WHAT_COUPON_HAVE_START_NEXT:
				Intent intent = new Intent(mContext, SubmitOrderActivity.class);
				// Recomputed from the refreshed bean, giving -1 when there is no stock limit, and
				// passed to the order screen with the per-user limit.
				goodsNum = bean.getOritotal() == 0 ? -1 : bean.getOritotal() - bean.getTotal();
				intent.putExtra("purchaseDetail", bean);
				intent.putExtra("goodsNum", goodsNum);
				intent.putExtra("limitnum", bean.getLimitnum());
				mContext.startActivityForResult(intent, REQUEST_TO_BUY);
				break;
			// Not logged in leads to login with APPID; otherwise the personal center opens.
			case START_MIN_SHENG:
				if("0".equals(mSPUtil.getMemberId())){
					Intent intentToLogin = new Intent(PurchaseDetailActivity.this, LoginUI.class);
		            intentToLogin.putExtra("APPID", START_NUMBER);
		            startActivityForResult(intentToLogin, LOGIN);
				} else {
					Intent personalIntent = new Intent(PurchaseDetailActivity.this, MoviePersonalCenterActivity.class);
	            	personalIntent.putExtra("APPID", START_NUMBER);
	                startActivity(personalIntent);
				}
				break;
			// Launches the other app with the extra Request 100 when it is installed, otherwise
			// offers the download dialog.
			case START_OTHER_PACKAGE:
				String packageName = "com.bririvio.food";
				if (isHavePackage(packageName)) {
					Intent intentGO = packageManager.getLaunchIntentForPackage(packageName);
					intentGO.putExtra("Request", 100);
					startActivity(intentGO);
				} else {
					toDownPackage(packageName);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 获取团购券详情
	 */
	private class PurchaseDetalAsyncTask extends AsyncTask<String, String, String> {
		private Context context;

		private String reloadData;

		public PurchaseDetalAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// A new dialog is only constructed here, not shown; an existing one is shown.
			if (showDiog) {

				try {

					if (loadingDataDialog == null) {
						loadingDataDialog = new LoadingDataDialog(
								context);

					} else {
						loadingDataDialog.show();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Remembered for onPostExecute, which decides between redrawing and opening the order
			// screen.
			reloadData = params[0];
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			strParams.add(new BasicNameValuePair("couponid", couponId));
			String json = null;
			// On a network error or timeout the failure is posted to MyHandler and null is
			// returned.
			try {
				json = lanbeliaRequest.getJSON(strParams, "coupon", "api","coupon_info");
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
				e.printStackTrace();
			} catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissLoadingDataDialog();
			ObjectResultBean<PurchaseDetailBean> resultBean = null;
			Type pdBeanType = new TypeToken<ObjectResultBean<PurchaseDetailBean>>() {
			}.getType();
			try {
				// A null result parses to null with Gson, so nothing further happens after a
				// network failure.
				resultBean = new Gson().fromJson(result, pdBeanType);
			} catch (JsonSyntaxException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e.printStackTrace();
			}

			if (resultBean != null) {
				if (1 == resultBean.getResult()) {// 请求成功
					bean = resultBean.getData();
					// Exhausted stock is checked first, even on a reload: oritotal 10 and total 10
					// leave 0, below 1, so the button is disabled.
					if (bean.getOritotal() != 0 && (bean.getOritotal() - bean.getTotal()) < 1) {
						handler.sendEmptyMessage(MSG_WHAT_NO_DATA_FINISH_THIS);
					} else if ("reloadData".equals(reloadData)) {
						showData();
					}else {
						handler.sendEmptyMessage(MSG_WHAT_COUPON_HAVE_START_NEXT);
					}
				} else if (resultBean.getResult() == 0) {
					Message message = Message.obtain();
					message.obj = resultBean.getError_msg();
					message.what = MSG_WHAT_ERROR_RETURN;
					handler.sendMessage(message);
				}
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * 
	 * ClassName: FreeCouponAsync Function: 免费领取
	 * 
	 *
	 */
	private class FreeCouponAsync extends
			AsyncTask<String, String, String> {
		private Context context;

		public FreeCouponAsync(Context context) {
			this.context = context;

		}

		@Override
		protected void onPreExecute() {
			// Unlike PurchaseDetalAsyncTask, the dialog is shown whether newly built or reused.
			try {
				if (loadingDataDialog == null) {
					loadingDataDialog = new LoadingDataDialog(
							context);
				}
				loadingDataDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			strParams.add(new BasicNameValuePair("couponid", couponId));
			String json = null;
			try {
				// Claims the coupon for the logged-in member under couponId.
				json = lanbeliaRequest.getJSON(strParams, "member", "api",
						"member_use_coupon");
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
				e.printStackTrace();
			} catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissLoadingDataDialog();

			ObjectResultBean<Coupons> resultBean = null;
			Type pdBeanType = new TypeToken<ObjectResultBean<Coupons>>() {
			}.getType();
			try {
				resultBean = new Gson().fromJson(result, pdBeanType);
			} catch (JsonSyntaxException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e.printStackTrace();
			}

			if (resultBean != null) {
				// On success showData redraws at once with the current bean, while the reload
				// posted to reloadHandler fetches fresh data and redraws again.
				if (1 == resultBean.getResult()) {// 请求成功
					ImovieToast.show(context, "购买优惠券成功");
					reloadHandler.sendEmptyMessage(MSG_WHAT_REFUSH_DATA);
					showData();
				} else if (resultBean.getResult() == 0) {
					Message message = Message.obtain();
					message.obj = resultBean.getError_msg();
					message.what = MSG_WHAT_ERROR_RETURN;
					handler.sendMessage(message);
				}
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Starts a reload task from the main thread when FreeCouponAsync succeeds.
	 */
	private Handler reloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (MSG_WHAT_REFUSH_DATA == msg.what) {
				new PurchaseDetalAsyncTask(PurchaseDetailActivity.this)
						.execute(new String[] { "reloadData" });

			}
		};
	};
	
	/**
	 * Builds the countdown text as hours, minutes and zero-padded seconds, leaving out the hours
	 * when zero: 3725 seconds left gives 1 hour, 125 mod 3600 divided by 60 gives 2 minutes, and 5
	 * seconds, so "1:2:05". Minutes are not padded.
	 */
	public String calculateStr() {
		String sr = "即将开始";
		long nowTime = internettime / 1000;
		long cha = bean.getStarttime() - nowTime;
		StringBuilder sb = new StringBuilder();
		sb.append(sr + "<br /><font size='9' color='#58bbed' ><big>");
		long h = cha / 3600;
		if (h > 0) {
			sb.append(h);
			sb.append(":");
		}
		sb.append(cha % 3600 / 60);
		sb.append(":");
		long s = cha % 60;
		sb.append(s < 10 ? "0" + s : s);
		sb.append("</big></font>");
		// Within 2 seconds of the start, the queued tick is removed. The caller queues the next
		// one unless the start time has passed.
		if (cha < 2) {
			mHandler.removeMessages(1);
		}
		return sb.toString();
	}
	
	/**
	 * Reads the Date header of an HTTP response as epoch milliseconds; returns 0 if the connection
	 * fails or the header is missing, in which case every start time appears to lie ahead.
	 */
	public long get_date2() {// 从网络获取时间
		long ld = 0;
		try {
			URL url = new URL("http://www.baidu.com");
			URLConnection uc = url.openConnection();
			uc.connect();
			ld = uc.getDate();
			Log.i("%%%", ld+"");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("+++", e.getMessage());
		}
		return ld;
	}
}
