/*
 * Shows a paged, pull-to-refresh list of orders requested from the server with status "2", ten at
 * a time. getOrderList and toCloseOrder do their network work on background threads and report
 * back through mHandler, which changes the shared myOrderBeans list and refreshes the adapter on
 * the main thread, while myHandler gets the progress-dialog messages. mStart and mTotal track
 * paging: onResume and pull-down reset them, and pull-up loads more only while mStart is below
 * mTotal. A receiver registered in onResume and unregistered in onPause switches delete markers on
 * all orders, and a long press closes an order after confirmation.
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
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyOrderThreeUI extends Fragment{
	
	/**
	 * -1 means the total is not yet known; since mStart is never negative, a pull-up before the
	 * first successful load fails the mStart < mTotal test and shows the no-more toast.
	 */
	private int mTotal = -1;// 服务器端总数
	private int mStart = 0;// 已经得到的总数
	private final String mLimit = "10";// 每页请求数目
	private ListView mListView;// 显示列表
	private Activity mContext;
	private MyOrder2Adapter mAdapter;// 适配器
	private ImovieHandler myHandler;
	private View view;
	private List<MyOrderBean> myOrderBeans;
	private PullToRefreshListView mCouponsListView; // 下拉刷新组件
	private ImageView mNoCouponsImage;// 背景图片
	private LinearLayout mNoCouponsLL;// 提示语

	
	private DeleteBroadCastReceiver mReceiver;
	private String errorStr;
	
	/**
	 * Message codes handled by mHandler; for DELETE_OK, arg1 carries the list index of the closed
	 * order.
	 */
	private final int RESULT_OK_A = 0x11;
	private final int RESULT_FAIL_A = 0x12;
	private final int DELETE_OK  = 0x13;
	private boolean isRefresh = false;
	
	/**
	 * Created on the main thread, so handleMessage and every posted Runnable run there in the
	 * order they were queued.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_OK_A:
				mCouponsListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				// With at least one order, the layout and the action bar's right button are shown
				// and the image is hidden; an empty list reverses all three.
				if (myOrderBeans.size() > 0) {
					mNoCouponsLL.setVisibility(View.VISIBLE);
					mNoCouponsImage.setVisibility(View.GONE);
					MyOrderActionBar.rightButton.setVisibility(View.VISIBLE);
				}else{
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
				// Removes by index, so the row removed is whatever sits at that index when the
				// message is handled.
				myOrderBeans.remove(msg.arg1);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		myHandler = new ImovieHandler(mContext);
		myOrderBeans = new ArrayList<MyOrderBean>();
		// The adapter is built with the same list instance the handler later clears and fills,
		// plus myHandler.
		mAdapter = new MyOrder2Adapter(mContext,myOrderBeans,3,myHandler);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is kept across onCreateView calls; a reused view must first be
		// detached from its old parent, or adding it to the new container throws
		// IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_myorder_content, container, false);
			mCouponsListView = (PullToRefreshListView) view
					.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
			// 10 dp is converted to pixels for the gap between rows.
			mListView.setDividerHeight(MathUtil.dip2px(mContext, 10));
			mNoCouponsImage = (ImageView) view.findViewById(R.id.not_coupons_img);
			mNoCouponsLL = (LinearLayout) view.findViewById(R.id.not_coupons_ll);
			intData();
			setListener();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		
		
		return view;
	}
	
	private void intData(){
		mListView.setAdapter(mAdapter);
	}
	
	private void setListener(){
		mCouponsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						// Resetting paging and setting isRefresh makes the next successful
						// response clear the old rows before its page is added.
						mStart = 0;
						mTotal = -1;
						isRefresh = true;
						getOrderList();
					}

					@Override
					public void onPullUpToRefresh() {
						// Example: with a total of 25 and ten per page, mStart goes 10, 20, 25; at
						// 25 the test fails and the toast shows instead of a request.
						if (mStart < mTotal) {
							getOrderList();
						} else {
							mCouponsListView.onRefreshComplete();
							Toast.makeText(mContext, "无更多内容", Toast.LENGTH_SHORT).show();
						}
					}
				});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,MyOrderDetailActivity.class);
				// The bean is passed as a Serializable extra under "orderBean", so the cast throws
				// ClassCastException unless MyOrderBean implements Serializable.
				intent.putExtra("orderBean", (Serializable)myOrderBeans.get((int)id));
				startActivity(intent);
				
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDialog((int)id);
				// Returning true consumes the long press, so the item click does not also open the
				// detail screen.
				return true;
			}
		});
		
	}
	
	/**
	 * Only the confirm button closes the order; the index is captured when the dialog is built.
	 */
	private void showDialog(final int position){
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("删除");
		ab.setMessage(R.string.msg_delete_alert);
		ab.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				toCloseOrder(position);
			}
		});
		
		ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		ab.create().show();
	}
	
	
	@Override
	public void onResume() {
		// The list is reloaded from the first page on every resume, so returning to the fragment
		// replaces the rows.
		mStart = 0;
		mTotal = -1;
		isRefresh = true;
		getOrderList();
		
		// A new receiver is made on each resume and the same instance is unregistered in onPause,
		// keeping register and unregister calls paired.
		mReceiver = new DeleteBroadCastReceiver();
		
		IntentFilter intentFilter = new IntentFilter("com.bririvio.myorder");
		mContext.registerReceiver(mReceiver, intentFilter);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mContext.unregisterReceiver(mReceiver);
		super.onPause();
	}
	
	/**
	 * 删除监听器，用来通知改变全部订单的删除按钮显示状态
	 *
	 */
	public class DeleteBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent != null) {
				// A missing extra counts as 0; 0 also hides the delete button on every order,
				// while any other value only sets the tag.
				int isShow = intent.getIntExtra("isShow", 0);
				for (MyOrderBean orderBean : myOrderBeans) {
					orderBean.setShowDeleTag(isShow);
					if (isShow == 0) {
						orderBean.setShowDeleBT(false);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			// Stops an ordered broadcast from reaching lower-priority receivers.
			abortBroadcast();
		}

	}
	
	private void toCloseOrder(final int position){
		new Thread(){
			@Override
			public void run() {
				// 显示进度对话框
				myHandler.sendEmptyMessage(10);
				List<NameValuePair>	strParams = new ArrayList<NameValuePair>();
				// The order id is looked up by index on the background thread when the request
				// runs, not when the dialog was confirmed.
				strParams.add(new BasicNameValuePair("orderid",myOrderBeans.get(position).getOrderid()));
				
				try {
					String jsonStr = new BririVioRequest(mContext.getApplicationContext())
						.getJSON(strParams,"close_order");
					
					JSONObject obj = new JSONObject(jsonStr);
					int restlt = obj.getInt("result");
					
				    // A result of 1 means the server closed the order; the row is then removed on
				    // the main thread.
				    if (restlt == 1) {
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
				} finally{
					// 关闭进度对话框
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	
	private void getOrderList() {
		new Thread() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				// 显示进度对话框
				myHandler.sendEmptyMessage(10);
				List<NameValuePair>	strParams = new ArrayList<NameValuePair>();
				// Paging parameters: status "2", start offset mStart and page size mLimit.
				strParams.add(new BasicNameValuePair("status", "2"));
				strParams.add(new BasicNameValuePair("start", mStart + ""));
				strParams.add(new BasicNameValuePair("limit", mLimit));
				
				try {
					
					String jsonStr = new BririVioRequest(mContext.getApplicationContext())
						.getJSON(strParams,"order_list");
					
					// TypeToken keeps the generic argument so Gson can build
					// ResultBean<MyOrderBean> rather than a raw ResultBean.
					Type type = new TypeToken<ResultBean<MyOrderBean>>(){}.getType();
			       
					Gson gson = new Gson();
					ResultBean<MyOrderBean> resuleBean = (ResultBean<MyOrderBean>)gson.fromJson(jsonStr, type);
			        
					// The list is cleared only after the new response has arrived, so a pull-down
					// keeps the old rows visible until replacement data is ready; the clear
					// happens only when the request succeeds with a result of 1.
					if (isRefresh && resuleBean != null && resuleBean.getResult() == 1) {
						mHandler.post(new Runnable() {
							public void run() {
								myOrderBeans.clear();
							}
						});
						// Cleared after the first successful page, so later pull-ups append
						// instead of clearing again.
						isRefresh = false;
					}
				    if (resuleBean == null) {
						throw new Exception();
					}
				    // Example: mStart 10, page count 10 and total 25 give mStart 20, so one more
				    // pull-up is allowed.
				    if (resuleBean.getResult() == 1) {
						mTotal = resuleBean.getData().getTotal();
						mStart = mStart + resuleBean.getData().getCount();
						
						// changed on the main thread, where the list view reads it
						mHandler.post(new Runnable() {
							public void run() {
								myOrderBeans.addAll(resuleBean.getData().getList());
							}
						});
						
						// Sent after the addAll Runnable was posted, so the adapter is notified
						// only once the new rows are in the list.
						mHandler.sendEmptyMessage(RESULT_OK_A);
					} else {
						errorStr = resuleBean.getError_msg();
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
					
				} catch (Exception e) {
					// Network and timeout failures produce their own toast; a null or unparseable
					// response, or any other exception, produces the network error toast.
					if (e instanceof IOException) {
						errorStr = getResources().getString(R.string.error_network);
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					} else if (e instanceof TimeoutException) {
						errorStr = getResources().getString(R.string.error_timeout);
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					} else {
						errorStr = getResources().getString(R.string.error_network);
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
					e.printStackTrace();
				}finally{
					// 关闭进度对话框
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}

	/**
	 * Sends close_order for the given id and ignores the response, sending only the progress
	 * messages to myHandler.
	 */
	private void toCloseOrder(final String orderid){
		new Thread(){
			@Override
			public void run() {
				// 显示进度对话框
				myHandler.sendEmptyMessage(10);
				List<NameValuePair>	strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("orderid",orderid));
				
				try {
					new BririVioRequest(mContext.getApplicationContext())
						.getJSON(strParams,"close_order");
					
				} catch (IOException e) {
					e.printStackTrace();
				}catch (TimeoutException e) {
					e.printStackTrace();
				} finally{
					// 关闭进度对话框
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}

}
