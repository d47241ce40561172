/*
 * Lists orders of status 4 page by page in a pull-to-refresh list, and lets the user delete an
 * order by long press or open its failure details by tap. Each network call runs on its own thread
 * through BririVioRequest and brackets itself with messages 10 and 11 to myHandler. Results go to
 * mHandler on the main thread, where every change to the contents of myOrderBeans is applied. The
 * refresh listener and the loader thread share the paging state mStart and mTotal: onResume and
 * pull-down reset it, each successful page advances it, and pull-up loads only while more remain.
 * onResume also registers a receiver that toggles delete markers, and onPause unregisters it.
 */
package com.bririvio.personal.imove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

public class MyOrderFourUI extends Fragment {

	private View view;
	private PullToRefreshListView mCouponsListView;
	private Activity mContext;
	private ListView mListView;
	private MyOrderAdapter mAdapter;// 适配器
	/**
	 * -1 means unknown; with mStart at 0, a pull-up before the first page arrives sees 0 < -1 as
	 * false and reports no more.
	 */
	private int mTotal = -1;// 当前列表的总条数
	/**
	 * This is the offset sent as "start", and it is advanced by the number of items each page
	 * returns.
	 */
	private int mStart = 0;// 当前列表的end值
	private final String mLimit = "10";// 每次取的值
	/**
	 * These are what codes for mHandler: RESULT_FAIL also ends the pull animation, while
	 * RESULT_FAIL_A only shows errorStr.
	 */
	private final int RESULT_OK = 11;
	private final int RESULT_FAIL = 12;
	private final int RESULT_FAIL_A = 18;
	private final int DELETE_OK = 19;
	private List<MyOrderBean> myOrderBeans;
	private ImageView mNoCouponsImage;
	private LinearLayout mNoCouponsLL;
	/**
	 * Worker threads write this just before sending a failure message, and mHandler reads it when
	 * showing the toast.
	 */
	private String errorStr;
	private ImovieHandler myHandler;
	private DeleteBroadCastReceiver mReceiver;
	/**
	 * Set when the next load starts from the first page, so the loader clears the old rows before
	 * adding new ones.
	 */
	private boolean isRefresh = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		myHandler = new ImovieHandler(mContext);
		myOrderBeans = new ArrayList<MyOrderBean>();
		mAdapter = new MyOrderAdapter(mContext, myOrderBeans,4);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused; on later calls it is detached from its old parent,
		// since Android refuses to add a view that still has one.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_myorder_content, container, false);
			mCouponsListView = (PullToRefreshListView) view
					.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
			mListView.setDividerHeight(MathUtil.dip2px(mContext, 10));
			mNoCouponsImage = (ImageView) view.findViewById(R.id.not_coupons_img);
			mNoCouponsLL = (LinearLayout) view.findViewById(R.id.not_coupons_ll);
			intData();
			setListener();
		} else if (view.getParent() != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		return view;
	}

	private void intData() {
		mListView.setAdapter(mAdapter);
	}

	private void setListener() {
		mCouponsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						mStart = 0;
						mTotal = -1;
						isRefresh = true;
						getOrderList();
					}

					@Override
					public void onPullUpToRefresh() {
						// Example: with 23 orders and pages of 10, mStart reaches 10, 20, then 23,
						// and the fourth pull-up ends up here in the else branch.
						if (mStart < mTotal) {
							getOrderList();
						} else {
							mCouponsListView.onRefreshComplete();
							Toast.makeText(mContext, "无更多内容", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id, not the position, indexes myOrderBeans, so this relies on the
				// adapter's item ids being list indexes. A close_order request for the order is
				// fired before the detail screen opens, without waiting for its result.
				toBackTicket(myOrderBeans.get((int)id).getOrderid());
				Intent intent = new Intent(mContext, MyOrderErrorDetailActivity.class);
				intent.putExtra("orderBean", myOrderBeans.get((int)id));
				intent.putExtra("orderListStatus", 4);
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no item click follows.
				showDialog((int)id);
				return true;
			}
		
		});
	}

	private void showDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("删除");
		builder.setMessage(R.string.msg_delete_alert);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// position is the list index captured when the dialog was opened.
						toCloseOrder(position);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	@Override
	public void onResume() {
		// The list is reloaded from the first page on every resume. The receiver registered here
		// is unregistered in onPause, so the two calls always come in pairs.
		mStart = 0;
		mTotal = -1;
		isRefresh = true;
		getOrderList();
        mReceiver = new DeleteBroadCastReceiver();   
        // Broadcasts with this action reach DeleteBroadCastReceiver, which shows or hides delete
        // markers on every row.
        IntentFilter intentFilter = new IntentFilter("com.bririvio.myorder");   
        mContext.registerReceiver(mReceiver, intentFilter);  
		super.onResume();
	}
	
	private void toCloseOrder(final int position) {
		new Thread() {
			public void run() {
				myHandler.sendEmptyMessage(10);
				List<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("orderid",
						myOrderBeans.get(position).getOrderid()));
				BririVioRequest bririvioRequest = new BririVioRequest(
						mContext.getApplicationContext());
				try {
					String resultStr = bririvioRequest.getJSON(strParams,
							"close_order");
					JSONObject tempJsonObject = new JSONObject(resultStr);
					int resultInt = tempJsonObject.getInt("result");
					// Only result 1 removes the row; arg1 carries the index, which is removed on
					// the main thread. An exception only records errorStr.
					if (resultInt == 1) {
						Message message = Message.obtain();
						message.what = DELETE_OK;
						message.arg1 = position;
						mHandler.sendMessage(message);
					} else {
						errorStr = "删除失败";
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
				} catch (Exception e) {
					errorStr = "删除失败";
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			};
		}.start();
	}
	
	@Override
	public void onPause() {
		mContext.unregisterReceiver(mReceiver);
		super.onPause();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// getOrderList posts its addAll runnable before this message, and the handler runs
			// them in order, so the size check sees the new page.
			case RESULT_OK:
				mCouponsListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				if (myOrderBeans.size() > 0) {
					// The container is shown when orders exist and the image only when the list is
					// empty; the action bar's right button follows the same rule.
					mNoCouponsLL.setVisibility(View.VISIBLE);
					mNoCouponsImage.setVisibility(View.GONE);
					MyOrderActionBar.rightButton.setVisibility(View.VISIBLE);
				} else {
					mNoCouponsImage.setVisibility(View.VISIBLE);
					mNoCouponsLL.setVisibility(View.GONE);
					MyOrderActionBar.rightButton.setVisibility(View.GONE);
				}
				break;
			case RESULT_FAIL:
				mCouponsListView.onRefreshComplete();
				ToastUtil.shortToast(mContext, errorStr);
				break;
			case RESULT_FAIL_A:
				ToastUtil.shortToast(mContext, errorStr);
				break;
			case DELETE_OK:
				// msg.arg1 is an int, so remove(int) drops the row at that index rather than a
				// matching object.
				myOrderBeans.remove(msg.arg1);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	private void getOrderList() {
		new Thread() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(10);
				List<NameValuePair> strParams = new ArrayList<NameValuePair>();
				// The fixed status 4 selects this tab's orders; start and limit page through them.
				strParams.add(new BasicNameValuePair("status", "4"));
				strParams.add(new BasicNameValuePair("start", mStart + ""));
				strParams.add(new BasicNameValuePair("limit", mLimit));
				BririVioRequest bririvioRequest = new BririVioRequest(
						mContext.getApplicationContext());
				try {
					String resultStr = bririvioRequest.getJSON(strParams,
							"order_list");
					// 解析返回结果
					Type type = new TypeToken<ResultBean<MyOrderBean>>() {
					}.getType();
					ResultBean<MyOrderBean> resuleBean = new Gson().fromJson(
							resultStr, type);
					// The clear is posted to the main thread before the response is checked. A
					// failed refresh therefore still empties the list.
					if(isRefresh){
						mHandler.post(new Runnable() {
							public void run() {
								myOrderBeans.clear();
								mAdapter.notifyDataSetChanged();
							}
						});
						// The flag is reset on the worker thread, so only the first load after a
						// reset clears the list.
						isRefresh = false;
					}
					if (resuleBean == null) {
						throw new Exception();
					}
					if (resuleBean.getResult() == 1) {
						// Example: mStart 10 and a response with count 10 and total 23 leave
						// mStart at 20 and mTotal at 23.
						mTotal = resuleBean.getData().getTotal();
						mStart = mStart + resuleBean.getData().getCount();
						// changed on the main thread, where the list view reads it
						mHandler.post(new Runnable() {
							public void run() {
								myOrderBeans.addAll(resuleBean.getData().getList());
							}
						});
						mHandler.sendEmptyMessage(RESULT_OK);
					} else {
						errorStr = resuleBean.getError_msg();
						mHandler.sendEmptyMessage(RESULT_FAIL);
					}
				} catch (Exception e) {
					// IO and timeout failures produce their own message; parse errors and a null
					// result produce the network error message.
					if (e instanceof IOException) {
						errorStr = getResources().getString(
								R.string.error_network);
						mHandler.sendEmptyMessage(RESULT_FAIL);
					} else if (e instanceof TimeoutException) {
						errorStr = getResources().getString(
								R.string.error_timeout);
						mHandler.sendEmptyMessage(RESULT_FAIL);
					} else {
						errorStr = getResources().getString(
								R.string.error_network);
						mHandler.sendEmptyMessage(RESULT_FAIL);
					}
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	
	private void toBackTicket(final String orderid) {
		new Thread() {
			public void run() {
				myHandler.sendEmptyMessage(10);
				List<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("orderid",
						orderid));
				BririVioRequest bririvioRequest = new BririVioRequest(
						mContext.getApplicationContext());
				try {
					// The response is ignored; only IO and timeout failures are caught, and they
					// are only logged.
					bririvioRequest.getJSON(strParams,
							"close_order");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			};
		}.start();
	}
	
	/**
	 * 处理订单删除发送来的广播
	 *
	 */
	public class DeleteBroadCastReceiver extends BroadcastReceiver {
		 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(intent != null){
	    		// A missing extra reads as 0, which hides the tag and also clears each row's
	    		// delete-button flag; any other value only sets the tag.
	    		int isShow = intent.getIntExtra("isShow", 0);
	    		for (MyOrderBean bean : myOrderBeans) {
	    			bean.setShowDeleTag(isShow);
	    			if(isShow == 0){
	    				bean.setShowDeleBT(false);
	    			}
				}
	    		// The receiver was registered without a handler, so this runs on the main thread
	    		// and can notify the adapter directly.
	    		mAdapter.notifyDataSetChanged();
	    	}
	    }
	     
	}
	
}
