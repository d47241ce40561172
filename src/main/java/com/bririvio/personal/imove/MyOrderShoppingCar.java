/*
 * Shows a movie ticket order's summary and pays for it by one of two routes. Ticket details come
 * from a serialized order bean in the launching intent and are written into text views. On submit,
 * the checked radio button picks the route. One route starts another activity by intent action,
 * which replies under request code 100. The other is UnionPay: a background thread fetches a
 * transaction number from the server, then the main-thread handler starts the payment plugin. Both
 * routes end in onActivityResult, which puts a message in errorStr and asks the handler to show it
 * in a dialog.
 */
package com.bririvio.personal.imove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.MyOrderBean;
import com.bririvio.personal.bean.UPPerResultBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.network.BririVioRequest;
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

@SuppressLint("SimpleDateFormat")
public class MyOrderShoppingCar extends BaseActivity {
	/**
	 * Return codes of UPPayAssistEx.startPay that mean the payment plugin must be installed or
	 * upgraded before paying.
	 */
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	   
	private TextView moiveName,carInfo,totalPriceTV,currentPrice;
	private ImageView backButton;
	private Context mContext;
	private Button submitBtn;
	private String payType;
	private RadioButton paymentRB;
	private MyOrderBean orderBean;
	private UserInfoSharedPreferences mSPUtil;
	private com.bririvio.personal.imove.ImovieHandler myHandler;
    private AlertDialog mFailAlertDialog;
    /**
     * Message codes for mHandler: TO_TOAST shows errorStr in a dialog, TO_CONTROL launches the
     * UnionPay plugin with tn.
     */
    private final int TO_TOAST = 18;
    private final int TO_CONTROL = 20;
    /**
     * Transaction number from the server; stays empty until a request returns result 1, and once
     * set, later submits reuse it without asking the server again.
     */
    private String tn = "";
    /**
     * Created with the activity on the main thread, so the worker thread in getTN posts here to
     * touch views and start the plugin.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TO_TOAST:
				mFailAlertDialog = new AlertDialog.Builder(mContext).create();
				mFailAlertDialog.setCancelable(true);
				mFailAlertDialog.setCanceledOnTouchOutside(true);
				mFailAlertDialog.show();
				// The layout is set on the window after show() so it replaces the dialog's own
				// content; errorStr must be assigned before this message is sent.
				Window falwindow = mFailAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView falTv = (TextView) falwindow.findViewById(R.id.dlg_text);
				falTv.setText(errorStr);
				break;
				
			case TO_CONTROL:
				doStartUnionPayPlugin(MyOrderShoppingCar.this, tn, "00");
				break;
				
			default:
				break;
			}
		}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		myHandler = new com.bririvio.personal.imove.ImovieHandler(MyOrderShoppingCar.this);
		setContentView(R.layout.activity_myorder_shopping_cart);
		// Order passed by the caller under "orderBeans"; initData reads it without a null check,
		// so the launching intent must include it.
		orderBean = (MyOrderBean) getIntent().getSerializableExtra("orderBeans");
		mSPUtil = UserInfoSharedPreferences.getInstance(getApplicationContext());
		super.onCreate(savedInstanceState);
	}
	@Override
	public void findViewById() {
		moiveName = (TextView) findViewById(R.id.shopping_car_moive_name2);
		//电影名称
		carInfo = (TextView) findViewById(R.id.shopping_car_info_tv);
		//影院信息
		totalPriceTV = (TextView) findViewById(R.id.shopping_car_total_price);
		currentPrice = (TextView) findViewById(R.id.shopping_car_total_current_price);
		paymentRB = (RadioButton) findViewById(R.id.shopping_car_alipay);
		//选择包含支付宝
		backButton = (ImageView) findViewById(R.id.shopping_car_back);
		//返回按钮
		submitBtn=(Button) findViewById(R.id.btnSubmitOrder);
		
	}
	@Override
	public void initData() {
		// Name, cinema, hall and play time all come from the first ticket, so the order needs at
		// least one ticket; amount, discount, total amount and count come from the order itself.
		moiveName.setText(orderBean.getTicket().get(0).getMoviename());
		StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("影院名称：").append(orderBean.getTicket().get(0).getCinemaname()).append("\t\t")
              .append(orderBean.getTicket().get(0).getHallname()).append("\n")
              .append("放映时间：").append(getDate(orderBean.getTicket().get(0).getPlaytime()));
        carInfo.setText(strBuilder);
		totalPriceTV.setText("折后票价：￥" + orderBean.getAmount() + "元/张" + " \t\t折扣：" + orderBean.getDiscount());
		currentPrice.setText("总        价：￥" + orderBean.getTotalamount() + "元" + "\t\t(共" + orderBean.getTotal() + "张)");
		
	}
	@Override
	public void setListener() {
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A checked radio button selects the intent-based route ("0"); otherwise the
				// UnionPay route ("3") is used.
				payType = paymentRB.isChecked() ? "0":"3";
				payMyOrders(payType);
				
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Code "0" hands the order id to whatever activity answers the action, with request code 100
	 * so onActivityResult can tell its reply from the plugin's.
	 */
	protected void payMyOrders( String payType) {
		if ("0".equals(payType)) {
			Intent intent = new Intent();
			intent.setAction("com.bririvio.imovie.action_order_to_pay");
			intent.putExtra("orderid", orderBean.getOrderid());
			startActivityForResult(intent, 100);
		} else {
			// 通过服务器获得tn后拉起银联控件
			if (!"".equals(tn)) {
				mHandler.sendEmptyMessage(TO_CONTROL);
			} else {
				getTN(orderBean.getOrderid(), "3");
			}
		}
	}
	
	/**
     * 联网返回TN参数
     * 
     * @param orderid
     */
    private void getTN(final String orderid,final String paytype) {
        // The HTTP request runs off the main thread; every outcome reaches the UI only through
        // messages to mHandler and myHandler.
        new Thread() {
            public void run() {
                // 10：显示加载对话框
    			myHandler.sendEmptyMessage(10);
                ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
                strParams.add(new BasicNameValuePair("_memberid", mSPUtil
                        .getMemberId()));
                strParams.add(new BasicNameValuePair("orderid", orderid));
                strParams.add(new BasicNameValuePair("paytype", paytype));
                
                try {
                	BririVioRequest request = new BririVioRequest(getApplicationContext());
        			// trim() removes only characters up to a space, so a leading byte order mark
        			// survives it and is stripped separately before parsing.
        			String jsonStr = request.getJSON(strParams,"pay_movie_order").trim();
        			String aa = removeBOM(jsonStr);
        			
        	    	Type type = new TypeToken<UPPerResultBean>() {
        			}.getType();
        			Gson gson = new Gson();
        			UPPerResultBean resultBean = gson.fromJson(aa, type);
        			// Only result 1 counts as success: the returned data becomes tn and the plugin
        			// is started; any other result shows the server's error_msg.
        			if(resultBean.getResult() == 1){
        				tn = resultBean.getData();
        				mHandler.sendEmptyMessage(TO_CONTROL);
        	        }else{
        	        	errorStr = resultBean.getError_msg();
        	        	mHandler.sendEmptyMessage(TO_TOAST);
        	        }
        			
                } catch (Exception e) {
                	// IOException maps to the network message and TimeoutException to the timeout
                	// message. Any other exception, such as a parse failure or a null bean from
                	// empty input, maps to the JSON error text.
                	if(e instanceof IOException){
        	        	errorStr = getResources().getString(R.string.error_network);
        	        	mHandler.sendEmptyMessage(TO_TOAST);
        	        }else if(e instanceof TimeoutException){
        	        	errorStr = getResources().getString(R.string.error_timeout);
        	        	mHandler.sendEmptyMessage(TO_TOAST);
        	        }else{
        	        	errorStr = "JSON解析错误";
        	        	mHandler.sendEmptyMessage(TO_TOAST);
        	        }
        			e.printStackTrace();
                }finally{
                	// 11：关闭加载对话框
                	myHandler.sendEmptyMessage(11);
                }
            }
        }.start();
    }
    /**
     * 去除UTF-8格式的字符串的BOM
     * 
     * @param data
     * @return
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

    // 启动银联支付控件
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        // The plugin is started from this activity; onActivityResult treats any request code other
        // than 100 as the plugin's reply.
        int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
        if (ret == PLUGIN_NOT_INSTALLED
                || ret == PLUGIN_NEED_UPGRADE) {
            // 针对云闪付未安装或需要升级的情况，需要弹出对话框提示用户安装或升级云闪付插件
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The button that starts installation is registered as the negative button, and the
            // dismiss-only one as the positive button.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(MyOrderShoppingCar.this);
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
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the intent route. -1 (RESULT_OK) marks success and makes the submit
		// button unclickable so the order is not paid again. 0 (RESULT_CANCELED) shows the
		// returned error_msg, or a fallback when no data came back.
		if (requestCode == 100) {
			if (resultCode== -1) {
				errorStr = "购票成功！";
				submitBtn.setBackgroundResource(R.drawable.pay_order_0);
				submitBtn.setClickable(false);
				mHandler.sendEmptyMessage(TO_TOAST);
			}else if(resultCode == 0){
				if (data == null) {
					errorStr = "Sorry,未知错误！";
				}else {
					errorStr = data.getStringExtra("error_msg");
				}
        		mHandler.sendEmptyMessage(TO_TOAST);
			}
		} else {
			// Any other request code is read as the UnionPay reply. Its "pay_result" of success,
			// fail or cancel is compared ignoring case, and any other value shows nothing. Success
			// also logs an analytics event.
			if (data == null) {
				return;
			}
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				MobclickAgent.onEvent(mContext, "new_to_buy", "支付成功");
				errorStr = "购票成功！";
				submitBtn.setBackgroundResource(R.drawable.pay_order_0);
				submitBtn.setClickable(false);
				mHandler.sendEmptyMessage(TO_TOAST);
			} else if (str.equalsIgnoreCase("fail")) {
				errorStr = "支付失败！";
				mHandler.sendEmptyMessage(TO_TOAST);
			} else if (str.equalsIgnoreCase("cancel")) {
				errorStr = "用户取消了支付";
				mHandler.sendEmptyMessage(TO_TOAST);
			}
		}
	}

	
	/**
	 * 将秒数转换为日期字符串
	 * @param seconds
	 * @return
	 */
	private String getDate(long seconds){
		// Seconds are multiplied as a long, so 90061 seconds becomes 90061000 ms without int
		// overflow; the pattern prints the hour without a leading zero, for example 9:05, in the
		// device's default time zone.
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(seconds*1000);
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd H:mm");
		return dateFormat.format(calendar.getTime());
	}
}
