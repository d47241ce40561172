/*
 * Shows a paged, pull-to-refresh list of orders fetched from the order_list request with status 1.
 * Worker threads make each network call and report back through mHandler, which applies list
 * changes and UI updates on the main thread in queue order. mStart and mTotal carry the paging
 * state between calls. While the fragment is resumed, a FLUSH_ORDER message re-polls the loaded
 * rows every FLUSH_TIME ms, and a broadcast receiver toggles delete markers. A long press closes
 * an order on the server and removes its row.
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

/**
 * @:我的订单Fragment
 * 
 */

public class MyOrderOneUI extends Fragment {

	private PullToRefreshListView mCouponsListView;
	private View view;
	private ListView mListView;
	private MyOrderAdapter mAdapter;
	private List<MyOrderBean> myOrderBeans;
	/**
	 * Server-reported order count, -1 until a page arrives, so mStart < mTotal is false and a
	 * pull-up fetches nothing before the first page.
	 */
	private int mTotal = -1;
	/**
	 * Offset of the next page, advanced by each page's count; 0 means nothing is loaded, which
	 * onResume uses to trigger the first fetch.
	 */
	private int mStart = 0;
	private final String mLimit = "20";

	private Activity mContext;

	private ImovieHandler myHandler;

	private DeleteBroadCastReceiver mReceiver;
	// 消息代码
	private final short RESULT_OK = 17;
	private final short RESULT_FAIL = 18;
	private final short FLUSH_ORDER = 19;
	private final int RESULT_FAIL_A = 20;
	private final short DELETE_OK = 21;
	private final int FLUSH_TIME = 3000;
	/**
	 * Set by pull-down so the next successful page replaces the list instead of being appended to
	 * it.
	 */
	private boolean isRefresh = false;

	/**
	 * Written on a worker thread before RESULT_FAIL or RESULT_FAIL_A is sent; the handler reads it
	 * when it shows the toast.
	 */
	private String errorStr;

	private ImageView mNoCouponsImage;
	private LinearLayout mNoCouponsLL;

	public void onCreate(Bundle savedInstanceState) {
		mContext = this.getActivity();
		myHandler = new ImovieHandler(mContext);
		myOrderBeans = new ArrayList<MyOrderBean>();
		// The adapter wraps myOrderBeans, the same list that is later changed on the main thread,
		// so notifyDataSetChanged is enough to show changes.
		mAdapter = new MyOrderAdapter(mContext, myOrderBeans, 1);
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once, and the adapter and listeners are attached only on that
		// pass. A reused view is first detached from its old parent, since a View can have only
		// one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_myorder_content, container, false);
			mCouponsListView = (PullToRefreshListView) view.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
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

	private void intData() {

		mListView.setAdapter(mAdapter);

	}

	private void setListener() {
		mCouponsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				// Resets paging so the request starts at offset 0; the old rows stay visible until
				// the response is handled.
				mStart = 0;
				mTotal = -1;
				isRefresh = true;
				getOrderList();
			}

			@Override
			public void onPullUpToRefresh() {
				// Example: total 45 with pages of 20 gives mStart 20, then 40, then 45, at which
				// point 45 < 45 fails and the no-more toast appears.
				if (mStart < mTotal) {
					getOrderList();
				} else {
					mCouponsListView.onRefreshComplete();
					Toast.makeText(mContext, "无更多内容", 0).show();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
				// Orders with mtxstatus 0 only show a prompt toast, while others open
				// MyOrderDetailActivity with the bean as an extra. The row is looked up by id, not
				// by position.
				if (myOrderBeans.get((int) id).getMtxstatus() == 0) {
					pointDialog("友情提示!", R.drawable.face_smile, getResources().getString(R.string.buy_ticket_dialog_prompt));
				} else {
					Intent intent = new Intent(mContext,MyOrderDetailActivity.class);
					intent.putExtra("orderBean", myOrderBeans.get((int) id));
					startActivity(intent);
				}
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("删除");
				builder.setMessage(R.string.msg_delete_alert);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// position is shifted down by one before it indexes myOrderBeans.
						toCloseOrder(position - 1);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
		});
	}

	public void onResume() {
		// Fetches only when nothing is loaded, so returning to the screen does not append the same
		// page again.
		if (mStart == 0) {
			getOrderList();
		}
		// Starts the periodic flush; onPause removes the pending message and unregisters the
		// receiver, so both run only while the fragment is resumed.
		mHandler.sendEmptyMessageDelayed(FLUSH_ORDER, FLUSH_TIME);
		mReceiver = new DeleteBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.bririvio.myorder");
		mContext.registerReceiver(mReceiver, intentFilter);
		super.onResume();

	}
	public void onPause() {
		mHandler.removeMessages(FLUSH_ORDER);
		mContext.unregisterReceiver(mReceiver);
		super.onPause();
	}

	public class DeleteBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// isShow defaults to 0, and 0 also hides every row's delete button, while other
				// values only set the tag.
				int isShow = intent.getIntExtra("isShow", 0);
				for (MyOrderBean bean : myOrderBeans) {
					bean.setShowDeleTag(isShow);
					if (isShow == 0) {
						bean.setShowDeleBT(false);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			// abortBroadcast stops an ordered broadcast from reaching lower-priority receivers.
			abortBroadcast();
		}

	}

	/**
	 * @: 获取订单数据
	 */
	private void getOrderList() {
		Thread t = new Thread() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(10);

				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("status", "1"));
				strParams.add(new BasicNameValuePair("start", mStart + ""));
				strParams.add(new BasicNameValuePair("limit", mLimit));// 每次20条

				try {
					String jsonStr = new BririVioRequest(mContext.getApplicationContext()).getJSON(strParams, "order_list");
					Type type = new TypeToken<ResultBean<MyOrderBean>>() {
					}.getType();
					ResultBean<MyOrderBean> resuleBean = new Gson().fromJson(jsonStr, type);
					// The clear is posted to the main thread after a successful response arrives,
					// so a pull-down keeps the old rows visible until new data is ready.
					if (isRefresh && resuleBean != null && resuleBean.getResult() == 1) {
						mHandler.post(new Runnable() {
							public void run() {
								myOrderBeans.clear();
							}
						});
						isRefresh = false;
					}
					if (resuleBean != null) {
						if (resuleBean.getResult() == 1) {
							// Example: with mStart 20, a page count of 20 and a total of 45,
							// mStart becomes 40 and mTotal 45.
							mTotal = resuleBean.getData().getTotal();
							mStart += resuleBean.getData().getCount();
							// changed on the main thread, where the list view reads it
							mHandler.post(new Runnable() {
								public void run() {
									myOrderBeans.addAll(resuleBean.getData().getList());
								}
							});
							// The posted runnables and this message go through mHandler's queue in
							// order, so the clear and addAll run before the RESULT_OK case calls
							// notifyDataSetChanged.
							mHandler.sendEmptyMessage(RESULT_OK);
						} else {
							errorStr = resuleBean.getError_msg();
							mHandler.sendEmptyMessage(RESULT_FAIL);
						}
					} else {
						// A null parse result is turned into an exception so it takes the generic
						// network-error path.
						throw new Exception();
					}
				} catch (Exception e) {
					// IOException and any other exception give the network-error text, and
					// TimeoutException gives the timeout text. Every branch sends RESULT_FAIL,
					// which ends the refresh animation.
					if (e instanceof IOException) {
						errorStr = getResources().getString(R.string.error_network);
						mHandler.sendEmptyMessage(RESULT_FAIL);
					} else if (e instanceof TimeoutException) {
						errorStr = getResources().getString(R.string.error_timeout);
						mHandler.sendEmptyMessage(RESULT_FAIL);
					} else {
						errorStr = getResources().getString(R.string.error_network);
						mHandler.sendEmptyMessage(RESULT_FAIL);
					}
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			}
		};
		t.start();
	}

	private void toBackTicket(final String orderid) {
		Thread t = new Thread() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("orderid", orderid));

				try {
					new BririVioRequest(mContext.getApplicationContext()).getJSON(strParams, "close_order");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			}
		};
		t.start();
	}

	/**
	 * Re-fetches from offset 0 with a limit equal to the number of rows shown, so their status is
	 * refreshed in place.
	 */
	private void flushOrderList() {
		Thread t = new Thread() {
			@Override
			public void run() {
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("status", "1"));
				strParams.add(new BasicNameValuePair("start", "0"));
				strParams.add(new BasicNameValuePair("limit", myOrderBeans.size() + ""));

				try {
					String jsonStr = new BririVioRequest(mContext.getApplicationContext()).getJSON(strParams, "order_list");
					Type type = new TypeToken<ResultBean<MyOrderBean>>() {
					}.getType();
					ResultBean<MyOrderBean> resuleBean = new Gson().fromJson(jsonStr, type);
					// Set when any returned order still has mtxstatus 0; the list is then left
					// unchanged and polling goes on.
					boolean isContenu = false;
					if (resuleBean != null) {
						if (resuleBean.getResult() == 1) {
							mTotal = resuleBean.getData().getTotal();
							// mStart is set to the rows returned, since this request always starts at
							// 0.
							mStart = resuleBean.getData().getCount();
							for (MyOrderBean bean : resuleBean.getData().getList()) {
								if (bean.getMtxstatus() == 0) {
									isContenu = true;
									break;
								}
							}
							if (!isContenu) {
								// changed on the main thread, where the list view reads it
								mHandler.post(new Runnable() {
									public void run() {
										myOrderBeans.clear();
										myOrderBeans.addAll(resuleBean.getData().getList());
									}
								});
								mHandler.sendEmptyMessage(RESULT_OK);
								// Once no returned order has mtxstatus 0, the list is replaced and
								// the pending FLUSH_ORDER is removed, which stops the poll until
								// onResume schedules it again.
								mHandler.removeMessages(FLUSH_ORDER);
							}
						}
					}
				} catch (Exception e) {
					// Flush failures are only printed; the next scheduled FLUSH_ORDER tries again.
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	// 网络消息处理类
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Runs after a page or a flush has been merged into myOrderBeans. Whether any row
			// exists decides the visibility of the empty-state image, the content layout and the
			// action bar's right button.
			case RESULT_OK:
				mCouponsListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				if (myOrderBeans.size() > 0) {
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
			// Starts one flush and queues the next one FLUSH_TIME ms later, which gives a poll
			// every 3 seconds.
			case FLUSH_ORDER:
				flushOrderList();
				sendEmptyMessageDelayed(FLUSH_ORDER, FLUSH_TIME);
				break;
			// Shows the error toast without ending a pull refresh; toCloseOrder sends it when a
			// delete fails.
			case RESULT_FAIL_A:
				ToastUtil.shortToast(mContext, errorStr);
				break;
			case DELETE_OK:
				// arg1 carries the index from toCloseOrder, and remove(int) drops the row at that
				// index.
				myOrderBeans.remove(msg.arg1);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private void pointDialog(String tital, int ico, String message) {
		// Only the message is used, shown as a short toast; the title and icon are not used.
		ToastUtil.shortToast(mContext, message);
	}

	/**
	 * Closes the order at position on the server. On result 1 the row is removed through DELETE_OK
	 * on the main thread; otherwise errorStr is set to a failure message.
	 */
	private void toCloseOrder(final int position) {
		Thread t = new Thread() {
			@Override
			public void run() {
				myHandler.sendEmptyMessage(10);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				// myOrderBeans is read here on the worker thread, so position must still point to
				// the same row when this runs.
				strParams.add(new BasicNameValuePair("orderid", myOrderBeans.get(position).getOrderid()));

				try {
					String jsonStr = new BririVioRequest(mContext.getApplicationContext()).getJSON(strParams, "close_order");
					JSONObject json = new JSONObject(jsonStr);
					// JSONObject.getInt throws if result is missing or not a number, and that case
					// lands in the catch below.
					if (json.getInt("result") == 1) {
						Message message = Message.obtain();
						message.what = DELETE_OK;
						message.arg1 = position;
						mHandler.sendMessage(message);
					} else {
						errorStr = "删除失败";
						System.out.println(jsonStr);
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}
				} catch (Exception e) {
					errorStr = "删除失败";
					e.printStackTrace();
				} finally {
					myHandler.sendEmptyMessage(11);
				}
			}
		};
		t.start();
	}
}
