/*
 * Lets the user pick how many units of a coupon to buy, checks that quantity against the server,
 * then hands off to a payment screen or the UnionPay plugin. The counter's bounds come from the
 * launching intent's extras and sit in static fields alongside the shared dialogs and the
 * preferences helper. Tapping submit sets payType and runs GetOnePurchaseDetalAsyncTask, whose
 * outcome is posted as message codes to MyHandler. MyHandler then opens login, opens
 * PaymentOrderActivity, or calls getData, whose thread requests an order and posts TO_UP_CONTROL
 * or TO_CCBPAY. Payment results return through onActivityResult, which either finishes with a
 * buyNum result or shows pointDialog.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.UPResultBean;
import com.bririvio.imovie.utils.Log;
import com.bririvio.imovie.view.CheckNewVersionDialog;
import com.bririvio.imovie.view.GroupBuyResultDialog;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.personal.activity.PersonalCenterUI;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.bean.PurchaseDetailBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交订单界面
 * 
 */
public class SubmitOrderActivity extends BaseActivity implements
		ViewSwitcher.ViewFactory {

	/**
	 * Set from the intent in initData and read by the task, the handler, getData and
	 * updateCounter, so initData must run before any of them.
	 */
	private static PurchaseDetailBean purchaseDetail;
	// 购买票数的上下限
	private static int MIN_COUNT = 0;
	/**
	 * Stock ceiling for the counter, filled in from the goodsNum extra in onCreate.
	 */
	private static int MAX_COUNT = Integer.MAX_VALUE;
	// 用户限购数量
	private static int limitnum = Integer.MAX_VALUE;
	/**
	 * Shared by the async task and dismissLoadingDataDialog; it is nulled after each dismissal, so
	 * onPreExecute may have to create a new one.
	 */
	private static LoadingDataDialog loadingDataDialog;
	private static UserInfoSharedPreferences mSPUtil;// 单例sp
	private static CheckNewVersionDialog dialog; // 错误报警dialog
	private static final int LOGIN = 1;// 登录界面的请求码

	// handler的相关标识
	private static final int MSG_WHAT_ERROR_NETWORK = 11;// 请求数据没有网络
	private static final int MSG_WHAT_ERROR_TIMEOUT = 12;// 请求数据超时
	private static final int MSG_WHAT_ERROR_JSON = 13;// 数据格式有误
	private static final int MSG_WHAT_ERROR_RETURN = 14;// 请求数据提示信息
	private static final int MSG_WHAT_NO_DATA_FINISH_THIS = 16;
	private static final int MSG_WHAT_COUPON_HAVE_START_NEXT = 17;
	private static final int MSG_WHAT_DISSMISS_DIALOG = 18;
	private static final int TO_PAY_ACTIVITY = 110;// 成功转到第三方支付界面
	private static final int MSG_ACTIVITY_FINISH = 110;// 关闭当前界面
	private static final int TO_UP_CONTROL = 111;// 成功转到银联
	private static final int TO_CCBPAY = 112;
	private String payType = "";
	private String tn = "";
	private String ccbURL = "";
	private ImageView subtraction;// -
	private ImageView addition;// +
	private ImageView back;// 返回
	private TextSwitcher ticket_count;// 张
	/**
	 * Starts at 1, and the click handlers keep it between 1 and the smaller of MAX_COUNT and
	 * limitnum.
	 */
	private int mCounter = 1; // 默认购买一张
	private RadioButton paymentRB;// 支持的支付方式
	private int goodsNum;
	private LanbeliaRequest lanbeliaRequest;

	private Animation in; // 数量
	private Animation out;
	private Animation inSub; // 数量
	private Animation outSub;
	private MyHandler handler;
	private Activity mContext;
	private TextView tvOneMoney;
	private TextView tvAllMoney;// 总付款
	private TextView tvOrderName;// 商品名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_submit_order);
		// Result code 1 is what the caller receives unless a successful payment later replaces it
		// with RESULT_OK and a buyNum extra.
		setResult(LOGIN);
		mContext = this;
		goodsNum = getIntent().getIntExtra("goodsNum", Integer.MAX_VALUE);
		// A missing extra falls back to Integer.MAX_VALUE, and zero or a negative value also means
		// no stock limit. For example, 5 caps the counter at 5, while 0 leaves it unbounded.
		MAX_COUNT = goodsNum > 0 ? goodsNum : Integer.MAX_VALUE;
		limitnum = getIntent().getIntExtra("limitnum", 0);
		// A per-user limit of 0 (or a missing extra) is read as "no limit", matching the server's
		// use of limitnum 0 in GetOnePurchaseDetalAsyncTask.
		if (limitnum == 0) {
			limitnum = Integer.MAX_VALUE;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		back = (ImageView) findViewById(R.id.submit_back);
		subtraction = (ImageView) findViewById(R.id.subtraction);
		addition = (ImageView) findViewById(R.id.addition);
		ticket_count = (TextSwitcher) findViewById(R.id.ticket_count);
		tvAllMoney = (TextView) findViewById(R.id.tvAllMoney);
		tvOneMoney = (TextView) findViewById(R.id.textView3);
		tvOrderName = (TextView) findViewById(R.id.textView1);
		paymentRB = (RadioButton) findViewById(R.id.tg_shopping_car_alipay);
	}

	@Override
	public void initData() {
		handler = new MyHandler();
		lanbeliaRequest = new LanbeliaRequest(this);
		loadingDataDialog = new LoadingDataDialog(this);
		dialog = new CheckNewVersionDialog(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		purchaseDetail = (PurchaseDetailBean) getIntent().getSerializableExtra(
				"purchaseDetail");
		// 初始化数量
		if (ticket_count != null) {
			// setFactory calls makeView to build the switcher's two TextViews, so the counter must
			// already hold its starting value here.
			ticket_count.setFactory(this);

			in = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
			out = AnimationUtils.loadAnimation(this, R.anim.slide_bottomout_up);
			inSub = AnimationUtils.loadAnimation(this, R.anim.slide_bottomin_up);
			outSub = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
		}
		// The total starts at one unit's price; updateCounter recomputes it whenever the counter
		// changes.
		tvOneMoney.setText(purchaseDetail.getPrice() + "");
		tvAllMoney.setText("￥" + purchaseDetail.getPrice());
		tvOrderName.setText(purchaseDetail.getName());
	}

	@Override
	public void setListener() {
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (subtraction != null) {
			subtraction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// MIN_COUNT + 1 is 1, so the counter never falls below one unit; at 1 a
					// two-second notice is shown instead.
					if (mCounter > MIN_COUNT + 1) {
						mCounter--;
						ticket_count.setOutAnimation(outSub);
						ticket_count.setInAnimation(inSub);
						updateCounter();
					} else {
						showDialog("购买票数不可小于1张");
					}
				}
			});
		}

		if (addition != null) {
			addition.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both caps apply. For example, with MAX_COUNT 5 and limitnum 3, the counter
					// stops at 3.
					if (mCounter < MAX_COUNT && mCounter < limitnum) {
						mCounter++;
						ticket_count.setOutAnimation(out);
						ticket_count.setInAnimation(in);
						updateCounter();
					} else {
						showDialog("已达到购买上限");
					}
				}

			});
		}
	}

	/**
	 * It is constructed in initData on the UI thread, so every code posted from the task or
	 * getData's worker thread is handled there.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_ERROR_NETWORK:
				dismissLoadingDataDialog();
				ImovieToast.show(mContext, R.string.error_network);
				break;
			case MSG_WHAT_ERROR_TIMEOUT:
				dismissLoadingDataDialog();
				ImovieToast.show(mContext, R.string.error_timeout);
				break;
			case MSG_WHAT_ERROR_JSON:
				dismissLoadingDataDialog();
				ImovieToast.show(mContext, R.string.error_json);
				break;
			case MSG_WHAT_ERROR_RETURN:
				dismissLoadingDataDialog();
				if (msg.obj != null) {
					ImovieToast.show(mContext, msg.obj.toString());
				}
				break;
			case MSG_WHAT_NO_DATA_FINISH_THIS:
				ImovieToast.show(mContext, errorStr);
				// The error text stays visible for two seconds before the screen closes itself.
				handler.sendEmptyMessageDelayed(MSG_ACTIVITY_FINISH, 2000);
				break;
			case MSG_WHAT_COUPON_HAVE_START_NEXT:
				// Runs once the quantity has passed the quota check: not logged in leads to login,
				// payType "0" opens the third-party payment screen with the count, "3" with a
				// known tn goes straight to UnionPay, and anything else requests an order through
				// getData.
				if (TextUtils.isEmpty(mSPUtil.getAccount())) {// 如果用户未登录，去登录
					Intent intent = new Intent(mContext, PersonalCenterUI.class);
					mContext.startActivityForResult(intent, LOGIN);
					dismissLoadingDataDialog();
				} else {
					if ("0".equals(payType)) {// 第三方支付
						Intent intent = new Intent();
						intent.setClass(mContext, PaymentOrderActivity.class);
						intent.putExtra("purchaseDetail", purchaseDetail);
						intent.putExtra("count", mCounter);
						mContext.startActivityForResult(intent,
								TO_PAY_ACTIVITY);
						dismissLoadingDataDialog();
					} else if ("3".equals(payType) && !"".equals(tn)) {// 银联支付
						handler.sendEmptyMessage(TO_UP_CONTROL);
					} else
						getData(payType);
				}
				break;
			case MSG_WHAT_DISSMISS_DIALOG:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case MSG_ACTIVITY_FINISH:
				mContext.finish();
				break;
			case TO_UP_CONTROL:
				doStartUnionPayPlugin(SubmitOrderActivity.this, tn, "00");
				break;
			case TO_CCBPAY:
				Intent intent = new Intent(mContext,
						PaymentOrderCCBActivity.class);
				intent.putExtra("ccbURL", ccbURL);
				mContext.startActivityForResult(intent, TO_PAY_ACTIVITY);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Fetches the coupon's current info so the chosen quantity can be checked against what this
	 * user may still buy before any order is placed.
	 */
	private class GetOnePurchaseDetalAsyncTask extends
			AsyncTask<String, String, String> {

		private Context context;
		private String reloadData;

		public GetOnePurchaseDetalAsyncTask(Context context) {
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
			reloadData = params[0];
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			strParams.add(new BasicNameValuePair("couponid", purchaseDetail
					.getCouponid()));
			String json = null;
			try {
				json = lanbeliaRequest.getJSON(strParams, "coupon", "api",
						"coupon_info");
			} catch (IOException e) {
				// On a network failure or timeout, json stays null; Gson then yields a null bean
				// in onPostExecute, so only the error toast results.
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
			Type pdBeanType = new TypeToken<ObjectResultBean<PurchaseDetailBean>>() {
			}.getType();
			ObjectResultBean<PurchaseDetailBean> resultBean = null;
			try {
				resultBean = new Gson().fromJson(result, pdBeanType);
			} catch (JsonSyntaxException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e.printStackTrace();
			}
			if (resultBean != null) {
				if (1 == resultBean.getResult()) {
					PurchaseDetailBean purchaseDetailTemp = resultBean
							.getData();
					if (purchaseDetailTemp != null) {
						// For example, a limit of 5 with 3 already bought gives 2; choosing 3
						// posts "您已订购了3张，还可订购2张" and stops before payment.
						int canBuyNum = purchaseDetailTemp.getLimitnum()
								- purchaseDetailTemp.getHas_buy();
						// A limit of 0 skips the quota check entirely.
						if (purchaseDetailTemp.getLimitnum() != 0) {
							if ((mCounter) > canBuyNum) {
								Message message = Message.obtain();
								message.obj = "您已订购了"
										+ purchaseDetailTemp.getHas_buy()
										+ "张，还可订购" + canBuyNum + "张";
								message.what = MSG_WHAT_ERROR_RETURN;
								handler.sendMessage(message);
								return;
							}
						}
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

	private void showDialog(String msg) {
		if (dialog == null) {
			dialog = new CheckNewVersionDialog(this);
		}
		dialog.setShowMessage(msg);
		dialog.hideLoading();
		dialog.show();
		// Each notice closes itself after two seconds through MSG_WHAT_DISSMISS_DIALOG.
		handler.sendEmptyMessageDelayed(MSG_WHAT_DISSMISS_DIALOG, 2000);
	}

	private void updateCounter() {
		ticket_count.setText(String.valueOf(mCounter));
		tvAllMoney.setText("￥" + mul(purchaseDetail.getPrice(), mCounter));
	}

	/**
	 * 两个Double数相乘
	 * 
	 * @param v1
	 * @param v2
	 * @return Double
	 */
	private static double mul(double v1, double v2) {
		// Going through each value's decimal string avoids binary rounding. For example, 19.9 × 3
		// gives 59.7 here, where plain double multiplication gives 59.699999999999996.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 监听返回结果 requestCode:本页请求的代码 resultCode:接受页面传来的代码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 登录界面返回
		if (requestCode == LOGIN) {
			String mAccount = mSPUtil.getAccount();
			if (resultCode == BaseActivity.RESULT_OK) {
				TextUtils.isEmpty(mAccount);
			}
		} else if (requestCode == TO_PAY_ACTIVITY) {
			// 支付完成后判断是否支付成功
			if (resultCode == BaseActivity.RESULT_OK) {
				// A fresh intent carries the bought count back to the caller before the handler
				// closes this screen.
				intent = new Intent();
				intent.putExtra("buyNum", mCounter);
				setResult(resultCode, intent);
				handler.sendEmptyMessage(MSG_ACTIVITY_FINISH);
			} else if (resultCode == BaseActivity.RESULT_CANCELED && intent != null) {
				String errMsg = intent.getStringExtra("error_msg");
				pointDialog(resultCode, 0, errMsg);
			}
		} else if (intent == null) {
			return;
		} else {

			// Any other request code is read as a plugin result whose pay_result extra is success,
			// fail or cancel; any other value is shown as an unknown error.
			String payResult = intent.getExtras().getString("pay_result");
			if (payResult.equals("success")) {
				resultCode = BaseActivity.RESULT_OK;
				intent = new Intent();
				intent.putExtra("buyNum", mCounter);
				setResult(resultCode, intent);
				handler.sendEmptyMessage(MSG_ACTIVITY_FINISH);
			} else if (payResult.equals("fail")) {
				pointDialog(BaseActivity.RESULT_CANCELED, 0, "支付失败！");
			} else if (payResult.equals("cancel")) {
				pointDialog(BaseActivity.RESULT_CANCELED, 0, "用户取消了支付！");
			} else {
				pointDialog(BaseActivity.RESULT_CANCELED, 0, "Sorry，未知错误！");
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmitOrder:
			// The checked radio button selects third-party payment "0"; otherwise "4" is used,
			// which routes through getData to the CCB page.
			payType = paymentRB.isChecked() ? "0" : "4";
			// 先调用数据事件，判断数据是否有异常，
			new GetOnePurchaseDetalAsyncTask(this).execute("");

			break;
		default:
			break;
		}
	}

	@Override
	public View makeView() {
		TextView t = new TextView(this);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		t.setTextSize(20);
		t.setTextColor(getResources().getColor(R.color.color_black));
		t.setText(String.valueOf(mCounter));
		return t;
	}

	
	/**
	 * Runs the order request on a new thread. The returned data field is stored as tn for paytype
	 * "3" or ccbURL for "4", and the matching code is then posted for the handler to act on.
	 */
	private void getData(final String paytype) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("moduleid", purchaseDetail
						.getModuleid()));
				strParams.add(new BasicNameValuePair("contentid", purchaseDetail
						.getCouponid()));
				strParams.add(new BasicNameValuePair("count", mCounter + ""));
				strParams.add(new BasicNameValuePair("paytype", paytype));
				try {
					String jsonStr = new LanbeliaRequest(
							getApplicationContext()).getJSON(strParams, "order",
							"api", "alipay_wap")
									.trim();
					// A leading byte-order mark would make Gson fail, so it is stripped before
					// parsing.
					String aa = removeBOM(jsonStr);
					Type type = new TypeToken<UPResultBean>() {
					}.getType();
					UPResultBean resultBean = new Gson().fromJson(aa.toString(), type);
					if (resultBean.getResult() == 1) {
						if ("3".equals(paytype)) {
							tn = resultBean.getData();
							handler.sendEmptyMessage(TO_UP_CONTROL);
						} else if ("4".equals(paytype)) {
							ccbURL = resultBean.getData();
							handler.sendEmptyMessage(TO_CCBPAY);
						}
					} else {
						Message msg = Message.obtain();
						msg.obj = resultBean.getError_msg();
						Log.i("submit_order", resultBean.getError_msg());
						msg.what = MSG_WHAT_ERROR_RETURN;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					if (e instanceof IOException) {
						handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
					} else if (e instanceof TimeoutException) {
						handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
					} else {
						errorStr = "JSON解析错误";
						handler.sendMessage(handler.obtainMessage(MSG_WHAT_ERROR_RETURN, errorStr));
					}
					e.printStackTrace();
				} finally {
					// The loading dialog is closed on every outcome, whether success, server error
					// or exception.
					dismissLoadingDataDialog();
				}
			}
		};
		thread.start();
	}

	/*
	 * 去掉开头的BOM，避免json解析异常
	 */
	public static final String removeBOM(String data) {
		// Null or empty input is returned unchanged.
		if (TextUtils.isEmpty(data)) {
			return data;
		}

		// Only one leading U+FEFF is removed, and only at index 0.
		if (data.startsWith("\ufeff")) {
			return data.substring(1);
		} else {
			return data;
		}
	}

	private static void dismissLoadingDataDialog() {
		if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
			loadingDataDialog.dismiss();
			// Clearing the reference makes the next onPreExecute build a new dialog.
			loadingDataDialog = null;
		}
	}

	/**
	 * 显示购买成功或失败的dialog
	 * 
	 * @param result
	 *            结果标识成功(Activity.RESULT_OK)或失败
	 *            (Activity.RESULT_CANCELED)
	 */
	private void pointDialog(int result, int buyNumber, String tital) {
		// RESULT_OK builds a success line containing buyNumber, RESULT_CANCELED shows tital as
		// given, and any other code shows nothing.
		String mStr = "";
		if (result == Activity.RESULT_OK) {
			// 支付成功
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.msg_coupons));
			sb.append(buyNumber);
			sb.append(getString(R.string.group_pay_success));
			mStr = sb.toString();
		} else if (result == Activity.RESULT_CANCELED) {
			mStr = tital;
		} else {
			return;
		}
		GroupBuyResultDialog.Builder customBuilder = new GroupBuyResultDialog.Builder(mContext);
		customBuilder.setTitle(mStr);
		Dialog dialog = customBuilder.create();
		dialog.show();
	}

	/**
	 * These are the startPay return codes that mean the UnionPay plugin is missing or outdated.
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// The transaction number comes from the order response stored in tn, and the mode is
		// passed through unchanged from the handler.
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			// 需要重新安装控件
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			// The button labelled 确定 installs the plugin, while the one labelled 取消 only closes
			// the prompt, so the purchase has to be submitted again after installing.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(SubmitOrderActivity.this);
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
}
