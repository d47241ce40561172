/*
 * Shows a paged list of orders fetched with status "3", reloads it on resume or pull-down, loads
 * the next page on pull-up, starts payment when a row is tapped and closes an order after a long
 * press and a confirm. Each network call runs on a new thread and sends its outcome to mHandler,
 * so list and view changes happen on the main thread. The worker threads and the handler share
 * mStart, mTotal, isRefresh, errorStr and ccbURL. Both payment screens are started with request
 * code 100, and onActivityResult turns their result into a toast.
 */
package com.bririvio.personal.imove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.view.pullrefreshview.PullToRefreshBase;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.MyOrderBean;
import com.bririvio.personal.bean.ResultBean;
import com.bririvio.personal.bean.UPPerResultBean;
import com.bririvio.personal.network.BririVioRequest;
import com.bririvio.personal.util.MathUtil;
import com.bririvio.personal.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyOrderTwoUI extends Fragment {
	private PullToRefreshListView mCouponsListView;
	private MyOrder2Adapter mAdapter;
	/**
	 * Total number of orders reported by the server; -1 means no page has loaded since the last
	 * reset.
	 */
	private int mTotal = -1;
	/**
	 * Offset sent as "start" for the next page; it grows by the count the server returns, not by
	 * mLimit.
	 */
	private int mStart = 0;
	private final String mLimit = "10";
	private View view;
	private Activity mContext;
	private ImageView mNoCouponsImage;
	private LinearLayout mNoCouponsLL;
	private List<MyOrderBean> myOrderBeans;
	private static final int TO_CCB_CONTROL = 114;
	private ImovieHandler myHandler;
	/**
	 * Runs on the main thread; worker threads post list changes here and send it the RESULT_,
	 * DELETE_OK and TO_CCB_CONTROL codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler;
	private final int RESULT_OK_A=17;
	private final int RESULT_FAIL_A=18;
	private final int DELETE_OK=19;
	/**
	 * errorStr is written by a worker thread just before it sends RESULT_FAIL_A, which shows it as
	 * a toast.
	 */
	private String errorStr,orderid,paytype,ccbURL;
	private ListView mListView;
	private int  dialogNo=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		myHandler = new ImovieHandler(mContext);
		myOrderBeans = new ArrayList<MyOrderBean>();
		// The adapter shares the myOrderBeans list, so edits made on mHandler appear after
		// notifyDataSetChanged.
		mAdapter = new MyOrder2Adapter(mContext, myOrderBeans, 2, myHandler);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RESULT_OK_A:
					mCouponsListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
					// When the list has rows, the list layout and the action bar's right button
					// are shown and the empty image is hidden; when it is empty, the reverse.
					if (myOrderBeans.size() > 0) {
						mNoCouponsLL.setVisibility(View.VISIBLE);
						mNoCouponsImage.setVisibility(View.GONE);
						MyOrderActionBar.rightButton.setVisibility(View.VISIBLE);
					} else{
						mNoCouponsImage.setVisibility(View.VISIBLE);
						mNoCouponsLL.setVisibility(View.GONE);
						MyOrderActionBar.rightButton.setVisibility(View.GONE);
					}
					break;
				case RESULT_FAIL_A:
					mCouponsListView.onRefreshComplete();
					ToastUtil.shortToast(mContext, errorStr);
					break;
				case DELETE_OK:
					// arg1 is an int, so this removes by index: the position the close request was
					// sent for.
					myOrderBeans.remove(msg.arg1);
					mAdapter.notifyDataSetChanged();
					break;
				// ccbURL was set by getResponse before this code was sent.
				case TO_CCB_CONTROL:
					Intent intent=new Intent();
					intent.setAction("com.bririvio.imovie.action_order_to_ccb_pay");
					intent.putExtra("ccbURL", ccbURL);
					startActivityForResult(intent, 100);
					break;
				default:
					break;
				}
			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept for the life of the fragment; when it is reused it must first
		// leave its old parent, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_myorder_content, container,
					false);
			mCouponsListView = (PullToRefreshListView) view
					.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
			mListView.setDividerHeight(MathUtil.dip2px(mContext, 10));
			mNoCouponsImage = (ImageView) view
					.findViewById(R.id.not_coupons_img);
			mNoCouponsLL = (LinearLayout) view.findViewById(R.id.not_coupons_ll);
			intData();
			setListener();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	private void intData() {
		mListView.setAdapter(mAdapter);
	}

	private boolean isRefresh = false;

	private void setListener() {
		mCouponsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						// Resets paging, and isRefresh makes the next successful response clear
						// the old rows before the new ones are added.
						mStart = 0;
						mTotal = -1;
						isRefresh = true;
						getOrderList();
					}

					@Override
					public void onPullUpToRefresh() {
						// Example: with a total of 23, pages of 10, 10 and 3 bring mStart to 23,
						// so a further pull only ends the refresh and shows a toast. Before the
						// first load, 0 < -1 is false.
						if (mStart < mTotal) {
							getOrderList();
						} else {
							mCouponsListView.onRefreshComplete();
							Toast.makeText(mContext, "无更多内容",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// an order can only be paid within 10 minutes of its creation time
				long lastTime =  myOrderBeans.get(position-1).getCreatetime()*1000+10*60*1000;
				long chaTime=lastTime-System.currentTimeMillis();
				orderid=myOrderBeans.get(position-1).getOrderid();
				paytype=myOrderBeans.get(position-1).getPaytype();
				if (chaTime<0) {
					Toast.makeText(mContext, "已过支付时间", Toast.LENGTH_SHORT).show();
				}else {
					// Paytype "0" opens the order payment screen directly; "4" first asks the
					// server for a payment URL; any other value does nothing.
					if ("0".equals(paytype)) {
						Intent intent=new Intent();
						intent.setAction("com.bririvio.imovie.action_order_to_pay");
						intent.putExtra("orderid",myOrderBeans.get(position-1).getOrderid());
						startActivityForResult(intent, 100);
					}else if("4".equals(paytype)){
						getResponse(orderid, paytype);
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is passed as the index into myOrderBeans for the close request;
				// returning true consumes the long press.
				showDialog((int) id);
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		// The list is reloaded from the first page on every resume, so a return from payment
		// replaces the rows.
		mStart = 0;
		mTotal = -1;
		isRefresh = true;
		getOrderList();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void getOrderList() {
		new Thread() {
			@Override
			public void run() {
				// Codes 10 and 11 go to myHandler before and after every request (11 from
				// finally), bracketing each call.
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("status", "3"));
				strParams.add(new BasicNameValuePair("start",mStart + ""));
				strParams.add(new BasicNameValuePair("limit", mLimit));
				try {
					String jsonStr = new BririVioRequest(mContext
							.getApplicationContext()).getJSON(strParams,
							"order_list");
					Type type = new TypeToken<ResultBean<MyOrderBean>>() {
					}.getType();
					ResultBean<MyOrderBean> resuleBean = new Gson().fromJson(jsonStr, type);
					// The list is cleared only after a successful response has parsed, so a failed
					// request never empties the list.
					if (isRefresh && resuleBean != null && resuleBean.getResult() == 1) {
						mHandler.post(new Runnable() {
							public void run() {
								myOrderBeans.clear();
							}
						});
						isRefresh = false;
					}
					// An empty or unparseable body lands in the catch below, which reports a
					// parse error for exceptions that are neither IO nor timeout.
					if (resuleBean == null) {
						throw new Exception();
					}
					if (resuleBean.getResult() == 1) {
						// mTotal and mStart are updated here on the worker thread, before
						// onPullUpToRefresh next compares them.
						mTotal = resuleBean.getData().getTotal();
						mStart += resuleBean.getData().getCount();
						// changed on the main thread, where the list view reads it
						mHandler.post(new Runnable() {
							public void run() {
								myOrderBeans.addAll(resuleBean.getData().getList());
							}
						});
						// mHandler handles messages and posted runnables in order, so the clear
						// and addAll above run before RESULT_OK_A refreshes the adapter.
						mHandler.sendEmptyMessage(RESULT_OK_A);
					}  else {
						errorStr = resuleBean.getError_msg();
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
				} catch (Exception e) {
					// An IOException gives the network message and a TimeoutException the timeout
					// message; any other exception, including the empty-body case, is reported as
					// a JSON parse error.
					if (e instanceof IOException) {
						errorStr = getResources().getString(R.string.error_network);
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					} else if (e instanceof TimeoutException) {
                        errorStr = getResources().getString(R.string.error_timeout);
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					} else {
						errorStr = "JSON解析错误";
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
					e.printStackTrace();
				}finally{
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}

	private void showDialog(final int position) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		builder.setTitle("删除");
		builder.setMessage(R.string.msg_delete_alert);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				toCloseOrder(position);
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Reads the order id at this index on the worker thread and asks the server to close it. On
	 * success, only that row is removed locally; the list is not reloaded.
	 */
	private void toCloseOrder(final int position) {
		new Thread() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("orderid",myOrderBeans.get(position).getOrderid()));
				try {
					String jsonStr=new BririVioRequest(mContext.getApplicationContext()).getJSON(strParams,"close_order");
					// A reply without a "result" field throws a JSONException and lands in the
					// catch, so it counts as a failed delete.
					JSONObject obj=new JSONObject(jsonStr);
					int resultCode=obj.getInt("result");
					if(resultCode==1){
						Message message=Message.obtain();
						message.what=DELETE_OK;
						message.arg1=position;
						mHandler.sendMessage(message);
					}else	{
						errorStr="删除失败";
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
				} catch (Exception e) {
					errorStr="删除失败";
					mHandler.sendEmptyMessage(RESULT_FAIL_A);
					e.printStackTrace();
				}finally{
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 comes from both the paytype "0" screen and the paytype "4" URL screen.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				dialogNo=-1;
				errorStr="亲，请到\"我的订单--未消费\"中，确认是否购票成功！";
				pointDialog("支付成功!",R.drawable.face_smile,errorStr);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel that returns no Intent gets a fixed fallback message; otherwise the
				// screen's "error_msg" extra is shown.
				if (data==null) {
					errorStr="Sorry,未知错误！";
				}else{
					errorStr = data.getStringExtra("error_msg");
				}
				dialogNo=0;
				pointDialog("购票失败!",R.drawable.face_cry,errorStr);
			}
		}
	}

	private void pointDialog(String tital,int ico,String message) {
		ToastUtil.shortToast(mContext,message);
	}
	/**
	 * Posts orderid and paytype to pay_movie_order and parses the reply into a UPPerResultBean.
	 * When the result is 1, its data string becomes ccbURL and the payment screen is opened
	 * through mHandler; other results show the server's error message.
	 */
	private void getResponse(final String orderid,final String paytype) {
		new Thread() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("orderid", orderid));
				strParams.add(new BasicNameValuePair("paytype",paytype));
				try {
					String jsonStr = new BririVioRequest(mContext).getJSON(strParams,"pay_movie_order").trim();
					// trim only strips characters up to U+0020, so a leading byte order mark
					// U+FEFF survives it and is removed here before Gson parses the text.
					String aa=removeBOM(jsonStr);
					Type type = new TypeToken<UPPerResultBean>() {}.getType();
					UPPerResultBean ccbResultBean = new Gson().fromJson(aa, type);
					if (ccbResultBean.getResult() == 1) {
						ccbURL=ccbResultBean.getData();
						mHandler.sendEmptyMessage(TO_CCB_CONTROL);
					} else {
						errorStr = ccbResultBean.getError_msg();
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
				} catch (Exception e) {
					if (e instanceof IOException) {
						errorStr = getResources().getString(R.string.error_network);
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					} else if (e instanceof TimeoutException) {
						errorStr = getResources().getString(R.string.error_timeout);
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					} else {
						errorStr = "JSON解析错误";
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	public static final String removeBOM(String data) {
		if (TextUtils.isEmpty(data)) {
		return data;
		}
		 if (data.startsWith("\uFEFF")) {
		    	return data.substring(1);
		 } else {
		   return data;
		 }
	}
	
}
