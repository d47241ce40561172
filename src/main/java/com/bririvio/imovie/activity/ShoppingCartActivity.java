/*
 * Confirms a seat order: it shows the chosen seats and prices, lets the user trade points for a
 * discount, places the order on a worker thread, and then opens a payment page or the UnionPay
 * plugin. initData builds the summary and the discount spinner, and UsePointsListener recomputes
 * both price lines whenever the selection changes. onClick checks the phone number and calls
 * submitOrders. The worker threads in submitOrders and getPayData write the shared fields
 * errorStr, dialogNo, tn and ccbURL before posting a code to mHandler, which does all UI work on
 * the main thread. onActivityResult turns each payment outcome into a SHOW_DIALOG message, which
 * pointDialog renders.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.BookingTicketsBean;
import com.bririvio.imovie.bean.MovieShowTimeBean;
import com.bririvio.imovie.bean.SeatBean;
import com.bririvio.imovie.bean.SeatMovieBean;
import com.bririvio.imovie.bean.UPResultBean;
import com.bririvio.imovie.utils.Log;
import com.bririvio.imovie.view.BuyTicketResultDialog;
import com.bririvio.imovie.view.GroupBuyResultDialog;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.PayTimeMessage;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.imove.MyOrderActivity;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: ShoppingCartActivity.java
 * @Description: 确认订单购物车页面
 *
 */
public class ShoppingCartActivity extends BaseActivity {
	// LOG TAG
	public static final String LOG_TAG = "UnionPay";
	/**
	 * Compared with the return value of UPPayAssistEx.startPay in doStartUnionPayPlugin; either
	 * value leads to the install prompt.
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * Message codes handled by mHandler; TO_PAY is also the request code for both payment pages,
	 * so their results reach the first branch of onActivityResult.
	 */
	private final int TO_PAY = 16;
	private final int TO_TOAST = 18;
	private final int SHOW_DIALOG = 19;
	private final int TO_UP_CONTROL = 20;
	private final int TO_CCBPAY=21;
	private final int START_OTHER_PACKAGE = 22;
	private final int ENABLE_SUBMIT = 23;

	private Context mContext;
	private SeatMovieBean seatMovieBean; // 获取上个页面的值

	private TextView moiveName, carInfo;
	/**
	 * Read by pointDialog: -1 means success, 0 means purchase failure, and any other value (set to
	 * 1) means too few points.
	 */
	private int dialogNo = 0; // 储存 显示哪种类型对话框
	private UserInfoSharedPreferences mSPUtil;
	/**
	 * Sum of the original price of every selected seat, built in initData; both price displays
	 * start from this value.
	 */
	private float totalPrice; // 总价格
	private CheckBox integralCB; // 是否使用积分CB
	private TextView integralTV; // 提示当前用户有多少积分
	private Spinner mSpinner;
	private TextView totalPriceTV, currentPrice;// currentPrice 当前实际付款金额
	private EditText phoneNumberET; // 电话号码
	private UsePointsListener mUsePointsLis;// 使用积分Spinner 选中监听器
	private RadioButton paymentRB;// 支付方式选择
	private Button submitBtn; // 确认订单Btn
	private PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything here runs before super.onCreate, so the layout, the order bean, the
		// preferences helper and myHandler exist before the base class's own setup runs.
		mContext = this;
		packageManager = getPackageManager();
		setContentView(R.layout.activity_shopping_cart);
		seatMovieBean = (SeatMovieBean) getIntent().getSerializableExtra(
				"seatMovieBean");

		mSPUtil = UserInfoSharedPreferences.getInstance(getApplicationContext());
		myHandler = new ImovieHandler(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		// 头部
		findViewById(R.id.layout_merge_head_right_iv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.layout_merge_head_tital_tv)).setText("提交订单");
		moiveName = (TextView) findViewById(R.id.shopping_car_moive_name);
		carInfo = (TextView) findViewById(R.id.shopping_car_info_tv);
		integralCB = (CheckBox) findViewById(R.id.shopping_car_integral_cb);
		integralTV = (TextView) findViewById(R.id.shopping_car_integral_tv);
		totalPriceTV = (TextView) findViewById(R.id.shopping_car_total_price);
		currentPrice = (TextView) findViewById(R.id.shopping_car_total_current_price);
		phoneNumberET = (EditText) findViewById(R.id.phone_number_et);
		mSpinner = (Spinner) findViewById(R.id.spinner1);
		paymentRB = (RadioButton) findViewById(R.id.shopping_car_alipay);
		submitBtn = (Button) findViewById(R.id.btnSubmitOrder);
	}

	@Override
	public void initData() {
		// Reset before summing so that a repeated call does not double the total; for example, two
		// seats at an original price of 35 give 70.0.
		totalPrice = 0;
		moiveName.setText(seatMovieBean.getMovieName());
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("放映时间：");
		// getDate treats the show time as epoch seconds.
		strBuilder.append(getDate(seatMovieBean.getMovieTimeBean()
				.getDateplaytime()));
		strBuilder.append("\n影院名称：");
		strBuilder.append(seatMovieBean.getCinemaName());
		strBuilder.append("\t\t");
		strBuilder.append(seatMovieBean.getMovieTimeBean().getHallname())
				.append("\n");

		if (seatMovieBean.getSeatBean() != null) {
			for (SeatBean seatBean : seatMovieBean.getSeatBean()) {
				float oriPrice = seatMovieBean.getMovieTimeBean().getOriprice();
				strBuilder.append("座位号：\t"); // 座位号
				strBuilder.append(seatBean.getSeatRow());
				strBuilder.append(" 排\t\t"); // ***排
				strBuilder.append(seatBean.getSeatCol());
				strBuilder.append(" 座\t\t"); // ***座
				strBuilder.append("票价: ￥").append(oriPrice);
				strBuilder.append("\n");
				totalPrice += oriPrice;
			}
		}
		// Strips the newline after the last seat row. If there are no seats, it strips the newline
		// after the hall name instead; the line built above always contains a newline, so
		// lastIndexOf never returns -1.
		strBuilder.deleteCharAt(strBuilder.lastIndexOf("\n"));
		carInfo.setText(strBuilder.toString());
		integralTV.setText("共有 " + mSPUtil.getIntegral() + " 积分");

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.months, android.R.layout.simple_spinner_item);
		// Spinner index 0 is the member default discount, and index i+1 maps to integration rule
		// i; getNeedPoints and UsePointsListener depend on this offset.
		List<CharSequence> list = getDiscountList(seatMovieBean
				.getMovieTimeBean().getDiscount_integration_rule());

		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
				mContext, android.R.layout.simple_spinner_item, list);
		// 加载可下拉的样子
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		mSpinner.setAdapter(adapter1);

		setMessageDiaglog();
		// setListener attaches this instance, so initData must run before setListener, or a null
		// listener is registered.
		mUsePointsLis = new UsePointsListener();
	}

	@Override
	public void setListener() {
		mSpinner.setOnItemSelectedListener(mUsePointsLis);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 返回箭头,返回该界面
		case R.id.layout_merge_head_left_iv:
			finish();
			break;
		// 确定 <<选座订单>>
		case R.id.btnSubmitOrder:
			phoneNumberET.clearFocus();
			String phoneNum = phoneNumberET.getText().toString();
			// Any input shorter than 11 characters is rejected; longer input and non-digit
			// characters are not checked here.
			if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
				ImovieToast.show(mContext, "对不起，你输入的电话号码不正确");
				return;
			}
			// The checked radio button selects "0"; otherwise the order uses "4", which getPayData
			// turns into a CCB payment URL.
			payType = paymentRB.isChecked() ? "0" : "4";
			int discounttype;
			if (integralCB.isChecked()) {
				// The spinner position is used only when the points checkbox is ticked;
				// getNeedPoints then turns it into a point count, and that count is sent as
				// discounttype.
				discounttype = mSpinner.getSelectedItemPosition();
			} else {
				discounttype = 0;
			}
			// When the pay type is "3" and getPayData has already stored a serial number in tn,
			// the UnionPay plugin is relaunched with it instead of placing a new order.
			if(("3".equals(payType))&&(!"".equals(tn))){
				mHandler.sendEmptyMessage(TO_UP_CONTROL);
			}else{
				submitOrders(getNeedPoints(discounttype) + "", payType, phoneNum);
			}
			MobclickAgent.onEvent(mContext, "new_to_buy", "提交订单");
			break;
		default:
			break;
		}
	}

	private String payType = "";
	private String tn = "";
	private String ccbURL="";
	/**
	 * 支付页面返回结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// TO_PAY results come from OrderToPayActivity or PaymentOrderCCBActivity; any other
		// request code with data is treated as the UnionPay plugin reply.
		if(requestCode==TO_PAY){
			if (resultCode == RESULT_OK) {
				MobclickAgent.onEvent(mContext, "new_to_buy", "支付成功");
				
				dialogNo = -1;
				errorStr = null;
				mHandler.sendEmptyMessage(SHOW_DIALOG);
				
			}else if (resultCode == RESULT_CANCELED) {
				// A cancel with no data intent shows a generic message; otherwise the page's
				// error_msg extra is shown, which may be null.
				if(data == null)
					errorStr = "Sorry,未知错误！";
				else errorStr=data.getStringExtra("error_msg");
				dialogNo = 0;//购票失败
				mHandler.sendEmptyMessage(SHOW_DIALOG);
			}
		}else
		if (data != null) {
			
			Bundle bundle = data.getExtras();
			// The UnionPay reply is one of success, fail or cancel, compared without case; any
			// other string shows nothing.
			String str = bundle.getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				MobclickAgent.onEvent(mContext, "new_to_buy", "支付成功");
				dialogNo = -1;
				errorStr = null;
				mHandler.sendEmptyMessage(SHOW_DIALOG);
			} else if (str.equalsIgnoreCase("fail")) {
				errorStr = "支付失败！";
				dialogNo = 0;//购票失败
				mHandler.sendEmptyMessage(SHOW_DIALOG);
			} else if (str.equalsIgnoreCase("cancel")) {
				errorStr = "用户取消了支付！";
				dialogNo = 0;//购票失败
				mHandler.sendEmptyMessage(SHOW_DIALOG);
			}
		}
	}

	/**
	 * 支付成功、购票失败或积分不足的提示对话框
	 * 
	 * @param type
	 * @param des
	 */
	private void pointDialog(int type, String des) {

		// Picks one of three dialogs: -1 for payment success, 0 for failure with des as the
		// message, and anything else for the fixed not-enough-points text.
		int resultType = type;

		if (resultType == -1) {// dialogNo

			GroupBuyResultDialog.Builder customBuilderSuc = new GroupBuyResultDialog.Builder(
					mContext);
			customBuilderSuc
					.setIco(R.drawable.face_smile)
					.setTitle("支付成功！")
					.setMessage("亲，请到 个人中心-我的电影票-在线选座订单 中去确认！")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Dismissing the success dialog with this button hands off to
									// START_OTHER_PACKAGE, which launches the companion app or
									// offers a download.
									mHandler.sendEmptyMessage(START_OTHER_PACKAGE);

								}
							})
					.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(mContext,
											MyOrderActivity.class);
									mContext.startActivity(intent);
									dialog.dismiss();

								}
							});

			Dialog dialogSuc = customBuilderSuc.create();
			dialogSuc.show();

		} else if (resultType == 0) { // dialogNo
			BuyTicketResultDialog.Builder customBuilder = new BuyTicketResultDialog.Builder(
					mContext);
			customBuilder.setIco(R.drawable.face_cry);
			String tital = "购票失败!";
			customBuilder.setTitle(tital);
			customBuilder.setMessage(des);
			Dialog dialog = customBuilder.create();
			dialog.show();
		} else {// dialogNo
			BuyTicketResultDialog.Builder customBuilder = new BuyTicketResultDialog.Builder(
					mContext);
			customBuilder.setIco(R.drawable.face_cry);
			String tital = "积分使用失败!";
			customBuilder.setTitle(tital);
			customBuilder.setMessage("亲，很遗憾，当前积分不足，无法享受折扣优惠，继续累计积分吧～");
			Dialog dialog = customBuilder.create();
			dialog.show();
		}

	}

	/**
	 * 时间戳转换为日期
	 * 
	 * @param seconds
	 * @return
	 */
	private String getDate(long seconds) {
		Calendar calendar = Calendar.getInstance();
		// Converts seconds to the milliseconds that Calendar expects; for example, 1,000 seconds
		// becomes 1,000,000 ms.
		calendar.setTimeInMillis(seconds * 1000);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm");
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 返回使用积分Spinner中的字符
	 * 
	 * @return
	 */
	private List<CharSequence> getDiscountList(List<MovieShowTimeBean.IntegrationRule> iRules) {
		float discount = 0;
		List<CharSequence> list = new ArrayList<CharSequence>();
		discount = seatMovieBean.getMovieTimeBean().getDiscount();
		// A discount of 10 shows the plain label; any other value is appended in parentheses, for
		// example "使用会员默认折扣(8.5折)".
		if (discount == 10) {
			list.add("使用会员默认折扣");
		} else {
			list.add("使用会员默认折扣(" + seatMovieBean.getMovieTimeBean().getDiscount()
					+ "折)");
		}

		if (iRules != null && iRules.size() > 0) {
			for (int i = 0; i < iRules.size(); i++) {
				// Each rule becomes one entry showing its point cost and per-ticket discount, in
				// list order, which keeps the index mapping used by getNeedPoints.
				list.add(iRules.get(i).getCount() + "积分换取"
						+ iRules.get(i).getDiscount() + "折/张");
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 使用积分Spinner 选中事件
	 * 
	 *
	 */
	class UsePointsListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// view 为当前选中项的控件
			SpannableString currentpSSS;
			int spinnerColor;
			// Starts from the member default discount; the branches below may replace it with a
			// rule discount.
			double discount = seatMovieBean.getMovieTimeBean().getDiscount();
			if (position == 0) {// 会员默认折扣
				currentpSSS = getCurrentPrice(discount);
				getTotalPrice(discount);
				spinnerColor = getResources().getColor(
						R.color.movie_time_no_play);
			} else {
				boolean isPointsEnough = false;
				// The comparison is strict, so a user whose points equal the rule cost is treated
				// as short; a rule costing 100 with a balance of 100 fails.
				if (getNeedPoints(position) < mSPUtil.getIntegral()) {
					isPointsEnough = true;
				}
				if (isPointsEnough) {// 积分足够
					float dis = seatMovieBean.getMovieTimeBean()
							.getDiscount_integration_rule().get(position - 1)
							.getDiscount();
					// Going through String.valueOf keeps the decimal form of the float; widening
					// 8.8f directly would give 8.800000190734863.
					BigDecimal bigD = new BigDecimal(String.valueOf(dis));
					discount = bigD.doubleValue();
					currentpSSS = getCurrentPrice(discount);
					getTotalPrice(discount);
					spinnerColor = getResources().getColor(
							R.color.movie_time_no_play);
				} else {
					// Fields are set before the message is posted because mHandler reads them when
					// it runs pointDialog.
					dialogNo = 1;
					errorStr = null;
					mHandler.sendEmptyMessage(SHOW_DIALOG);
					currentpSSS = getCurrentPrice(discount);
					spinnerColor = getResources().getColor(
							R.color.movie_time_play);
					// Resets the spinner to the default discount; the original-price line is left
					// as it was in this branch.
					mSpinner.setSelection(0);
				}
			}
			currentPrice.setText(currentpSSS);
			if (view != null) {
				((TextView) view).setTextColor(spinnerColor);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * 显示总原价票价格
	 * 
	 * @param discount
	 */
	private void getTotalPrice(double discount) {
			double price = totalPrice;
			StringBuilder sb = new StringBuilder();
			sb.append("原票价：￥ ").append(totalPrice).append(" \t\t折后票价：￥ ");
		// Notype "1" or "3" applies the discount to the original total; any other notype shows the
		// show-time price times the seat count and ignores the discount.
		if ("1".equals(seatMovieBean.getNotype())|| "3".equals(seatMovieBean.getNotype())) {
			// The discount is in tenths, so 8.5 becomes 0.85; for example, 70.0 × 0.85 = 59.5,
			// rounded to one decimal place.
			price = mul(price, mul(discount, 0.1));
			price = priceScale(price);
		} else 	
			price = seatMovieBean.getMovieTimeBean().getPrice()
					* seatMovieBean.getSeatBean().size();
		sb.append(price);
		SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
		// The prefix "原票价：￥ " has six characters, so the strike runs from the space before the
		// amount up to just past it. For 70.0 ("70.0", length 4) it spans indexes 5 to 11.
		style.setSpan(new StrikethroughSpan(), 5,
				(Float.valueOf(totalPrice).toString().length()+7), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalPriceTV.setText(style);
	}

	/**
	 * 显示当前实付款价格
	 * 
	 * @return
	 */
	private SpannableString getCurrentPrice(double discount) {
		double price = totalPrice;
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getText(R.string.tital_p));
		// Same price rule as getTotalPrice, plus the per-seat service fee. For example, 70.0 at a
		// discount of 8.5 plus 2 × 2.0 gives 59.5 + 4.0 = 63.5. Only this branch is rounded.
		if ("1".equals(seatMovieBean.getNotype())|| "3".equals(seatMovieBean.getNotype())) {
			price = (mul(price, mul(discount, 0.1))
					+ seatMovieBean.getServiceprice()
					* seatMovieBean.getSeatBean().size());
			price = priceScale(price);
		} else {
			price = seatMovieBean.getMovieTimeBean().getPrice()
					* seatMovieBean.getSeatBean().size()
					+ seatMovieBean.getServiceprice()
					* seatMovieBean.getSeatBean().size();
		}
		sb.append(price);
		sb.append(" (");
		// The fee breakdown appears only when the service price is non-zero; the ticket count is
		// always shown.
		if (seatMovieBean.getServiceprice() != 0) {
			sb.append("含服务费: ");
			sb.append(seatMovieBean.getServiceprice());
			sb.append("元/张   ");
		}
		sb.append("共");
		sb.append(seatMovieBean.getSeatBean().size());
		sb.append("张)");
		final String msg = sb.toString();
		SpannableString msp = new SpannableString(msg);
		// Shrinks everything from the last "(" to the end, which is the breakdown, to 80% size,
		// leaving the amount at full size.
		int firstStr = sb.lastIndexOf("(");
		msp.setSpan(new RelativeSizeSpan(0.8f), firstStr, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	/**
	 * 
	 * 提供精确的乘法运算。
	 * @param v1 被乘数
	 * @param v2 乘数
	 * @return 两个参数的积
	 */
	private double mul(double v1,double v2){
		// Both operands go through their decimal string form, so the product is computed exactly
		// in decimal and converted to double only at the end.
		BigDecimal b1= new BigDecimal(String.valueOf(v1));
		BigDecimal b2= new BigDecimal(String.valueOf(v2));
		BigDecimal mulF =b1.multiply(b2);
		return mulF.doubleValue();
	}
	
	/**
	 *  保留一位小数，四舍五入。
	 * @param v 需要四舍五入的数字
	 * @return 四舍五入后的结果
	 */
	private double priceScale(double v){
		BigDecimal b= new BigDecimal(String.valueOf(v));
		// Returns a BigDecimal whose scale is the specified value,
		//  and whose unscaled value is determined by multiplying or dividing this BigDecimal's unscaled value by the appropriate power of ten to maintain its overall value.
		// If the scale is reduced by the operation, the unscaled value must be divided (rather than multiplied), and the value may be changed;
		// in this case, the specified rounding mode is applied to the division.
		// 小数点后保留一位，四舍五入
		       BigDecimal b2 = b.setScale(1,4);
		       return b2.doubleValue();
	}
	/**
	 * 是否显示首次付款Dialog
	 */
	private void setMessageDiaglog() {
		SharedPreferences setting = getSharedPreferences("SHARE",
				Context.MODE_PRIVATE);
		// The key defaults to true, so the ten-minute payment notice shows until something stores
		// false under shoppingCarMessageShow; the builder is given the same key name.
		boolean isShowMsg = setting.getBoolean("shoppingCarMessageShow", true);
		if (isShowMsg) {
			PayTimeMessage.Builder customBuilder = new PayTimeMessage.Builder(mContext);
			customBuilder.setTitle("提示");
			customBuilder
					.setMessage("亲，提交订单后，请在十分钟内完成付款，超时可能会失效噢~");
			customBuilder.setCheckBoxSaveNane("shoppingCarMessageShow");
			Dialog dialog = customBuilder.create();
			dialog.show();
		}

	}

	/**
	 * 确认订单
	 */
	private void submitOrders(final String discounttype, final String paytype,
			final String phoneNum) {
		// The button is disabled for the whole request; within this method only the failure branch
		// and the catch block post ENABLE_SUBMIT to enable it again.
		submitBtn.setBackgroundResource(R.drawable.submit_order_0);
		submitBtn.setClickable(false);
		new Thread() {
			public void run() {
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("showtimeid",
						seatMovieBean.getMovieTimeBean().getShowtimeid()));
				strParams.add(new BasicNameValuePair("seatnos", getSeatnos()));
				strParams.add(new BasicNameValuePair("discounttype",
						discounttype));
				strParams.add(new BasicNameValuePair("paytype", paytype));
				strParams.add(new BasicNameValuePair("mobile", phoneNum));
				strParams.add(new BasicNameValuePair("notype", seatMovieBean
						.getNotype()));
				try {
					// 封装成了向服务器发出请求方法
					String jsonStr = new LanbeliaRequest(getApplicationContext()).getJSON(
							strParams, "real_check_and_order_seat");
					Type type = new TypeToken<BookingTicketsBean>() {
					}.getType();
					// If the JSON is null or malformed, the result is null or an exception, and
					// either falls into the catch below as the generic retry toast.
					BookingTicketsBean booking = new Gson().fromJson(jsonStr,
							type);
					// RESULT_OK lets the caller see success once the seats
					// are ordered, even before payment.
					if (booking.getResult() == 1) {
						setResult(RESULT_OK);
						// 0 表示需要在线支付，2 表示选座成功
						if (booking.getData().getStatus() == 0) {
							Message msg = Message.obtain();
							msg.what = TO_PAY;
							msg.obj = booking.getData().getOrderid();
							mHandler.sendMessage(msg);
						} else if (booking.getData().getStatus() == 2) {
							dialogNo = -1;
							errorStr = null;
							mHandler.sendEmptyMessage(SHOW_DIALOG);
						} else {
							errorStr = "未知错误";
							mHandler.sendEmptyMessage(TO_TOAST);
						}
					} else {
						dialogNo = 0;//购票失败
						errorStr = booking.getError_msg();
						mHandler.sendEmptyMessage(SHOW_DIALOG);
						mHandler.sendEmptyMessage(ENABLE_SUBMIT);
					}
				} catch (Exception e) {
					// Exceptions are sorted by type only to choose the toast text; each branch
					// ends by re-enabling the submit button.
					if (e instanceof IOException) {
						errorStr = getResources().getString(R.string.error_network);
						mHandler.sendEmptyMessage(TO_TOAST);
					} else if (e instanceof TimeoutException) {
						errorStr = getResources().getString(R.string.error_timeout);
						mHandler.sendEmptyMessage(TO_TOAST);
					} else {
						errorStr = "亲，遇到点问题，请稍后重试！";
						mHandler.sendEmptyMessage(TO_TOAST);
					}
					mHandler.sendEmptyMessage(ENABLE_SUBMIT);
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}

	/**
	 * 座位号列表
	 * 
	 * @return
	 */
	private String getSeatnos() {
		StringBuilder builder = new StringBuilder();
		// Joins seat numbers with commas, then removes the trailing comma, so seats 3 and 4 give
		// "3,4". With no seats, lastIndexOf returns -1 and deleteCharAt throws.
		for (SeatBean bean : seatMovieBean.getSeatBean()) {
			builder.append(bean.getSeatNo()).append(",");
		}
		builder.deleteCharAt(builder.lastIndexOf(","));
		return builder.toString();
	}

	/**
	 * 获取当前选中的积分
	 * 
	 * @param position
	 * @return
	 */
	private int getNeedPoints(int position) {
		// Position 0 is the default discount and costs nothing; other positions look up rule
		// position-1, and an index past the rules throws.
		if (position == 0) {
			return 0;
		} else {
			return seatMovieBean.getMovieTimeBean()
					.getDiscount_integration_rule().get(position - 1)
					.getCount();
		}
	}

	/**
	 * Created during field initialization, so it runs on the thread that built the activity;
	 * worker threads post codes here so that views and dialogs are touched only on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TO_PAY:
				// Pay type "0" opens OrderToPayActivity with the order id; every other type first
				// fetches payment data through getPayData.
				if ("0".equals(payType)) {
					Intent intent = new Intent(ShoppingCartActivity.this,
							OrderToPayActivity.class);// 支付页面
					intent.putExtra("orderid", (String) msg.obj);
					startActivityForResult(intent, TO_PAY);
				} else {
					getPayData( (String) msg.obj,payType);
				}
				break;
			case TO_TOAST:
				ImovieToast.show(mContext, errorStr);
				break;
			case SHOW_DIALOG:
				pointDialog(dialogNo, errorStr);// 不同类型交易提示
				break;
			case ENABLE_SUBMIT:
				// 下单失败，可重新提交
				submitBtn.setBackgroundResource(R.drawable.submit_order);
				submitBtn.setClickable(true);
				break;
				
			case TO_UP_CONTROL:
				// 控件调用银联插件
				doStartUnionPayPlugin(ShoppingCartActivity.this, tn , "00");
				break;
			case TO_CCBPAY:
				Intent intent = new Intent(ShoppingCartActivity.this,
						PaymentOrderCCBActivity.class);// 支付页面
				intent.putExtra("ccbURL", ccbURL);
				// Uses the TO_PAY request code, so onActivityResult handles the CCB page with the
				// same RESULT_OK or RESULT_CANCELED rules.
				startActivityForResult(intent, TO_PAY);
				break;
			case START_OTHER_PACKAGE:

				String packageName = "com.bririvio.food";
				if (isHavePackage(packageName)) {
					Intent otherIntent = packageManager
							.getLaunchIntentForPackage(packageName);
					otherIntent.putExtra("Request", 100);
					startActivity(otherIntent);
				} else {
					toDownPackage(packageName);
				}
				break;
			default:
				break;
			}
			return;
		};
	};
	

	/**
	 * 获取支付数据（银联流水号或建行支付地址）
	 */
	private void getPayData(final String orderid,final String paytype) {
		new Thread() {
			public void run() {
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				//值“0”代表支付宝支付订单，“4”代表建行银行支付订单，“3”代表银联支付订单
				
				strParams.add(new BasicNameValuePair("_memberid", mSPUtil.getMemberId()));
				strParams.add(new BasicNameValuePair("orderid", orderid));
				strParams.add(new BasicNameValuePair("paytype", paytype));
				try {
					String jsonStr = new LanbeliaRequest(getApplicationContext()).getJSON(
							strParams, "pay_movie_order").trim();
					// trim is applied first, and then a leading byte-order mark is dropped so that
					// Gson sees plain JSON.
					String StrJson = removeBOM(jsonStr);
					Type type = new TypeToken<UPResultBean>() {
					}.getType();
					UPResultBean resultBean = new Gson().fromJson(StrJson, type);
					// On success, pay type "3" stores the serial number in tn and "4" stores the
					// URL in ccbURL, each before posting its message; any other pay type does
					// nothing further.
					if (1 == resultBean.getResult()) {
						if("3".equals(paytype)){
							tn = resultBean.getData();
							mHandler.sendEmptyMessage(TO_UP_CONTROL);
						} else if("4".equals(paytype)){
							ccbURL = resultBean.getData();
							mHandler.sendEmptyMessage(TO_CCBPAY);
						}
					} else {
						errorStr = resultBean.getError_msg();
						mHandler.sendEmptyMessage(TO_TOAST);
					}
				} catch (Exception e) {
					if (e instanceof IOException) {
						errorStr = getResources().getString(R.string.error_network);
						mHandler.sendEmptyMessage(TO_TOAST);
					} else if (e instanceof TimeoutException) {
						errorStr = getResources().getString(R.string.error_timeout);
						mHandler.sendEmptyMessage(TO_TOAST);
					} else {
						errorStr = "JSON解析错误";
						mHandler.sendEmptyMessage(TO_TOAST);
					}
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	/**
	 * Removes a leading U+FEFF byte-order mark; null or empty input is returned unchanged.
	 */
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
	 * 银联支付控件拉起银联控件函数
	 * 
	 * @param activity
	 * @param tn       交易流水号
	 * 
	 * @param mode     银联控件运行模式
	 *          
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// Launches the plugin with serial number tn and the given mode; the button is disabled
		// while the plugin runs.
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
		submitBtn.setBackgroundResource(R.drawable.submit_order_0);
		submitBtn.setClickable(false);
		// 插件未安装或需要升级
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			Log.e(LOG_TAG, " plugin not found or need upgrade!!!");
			submitBtn.setBackgroundResource(R.drawable.submit_order);
			submitBtn.setClickable(true);
			// 提示用户安装
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The negative slot, labeled 确定, starts the plugin install; the positive slot, labeled
			// 取消, only dismisses the dialog.
			builder.setNegativeButton("确定", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(ShoppingCartActivity.this);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		Log.e(LOG_TAG, "" + ret);
	}
	
	private boolean isHavePackage(String packageName) {
		Intent intent = packageManager
				.getLaunchIntentForPackage(packageName);
		// Returns true only when a launch intent exists and resolves to at least one activity.
		if (intent != null) {
			List<ResolveInfo> list = packageManager
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	private void toDownPackage(final String packageName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您未安装此客户端！");
		builder.setMessage("您要现在去下载安装吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intentM = new Intent(
								Intent.ACTION_VIEW);

						intentM.setData(Uri.parse("market://details?id="
								+ packageName));
						List<ResolveInfo> list = packageManager
								.queryIntentActivities(intentM,
										PackageManager.MATCH_DEFAULT_ONLY);
						if (list != null && list.size() > 0) {
							mContext.startActivity(intentM);
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
