/*
 * Shows the user's expired coupons in a pull-to-refresh list. It requests ten at a time with
 * status 0, expire 0 and type 1, and lets a long press delete a coupon after confirmation.
 * onResume clears the list and asks for offset 0; pulling up asks for the next offset while the
 * loaded count is below the server total, and pulling down does nothing. interpret posts the
 * parsed rows and then message 33 to mHandler, so the rows are added before the list, the counter
 * and the host CouponsUI's rightButton are redrawn. Deletion runs through chooseOpt, deleteCoupons
 * and the inner DeleteJSON callback, which shares mData, total and mPosition with the fragment.
 */
package com.bririvio.personal.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.view.pullrefreshview.PullToRefreshBase;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.bririvio.personal.R;
import com.bririvio.personal.adapter.OverdueCouponsAdapter;
import com.bririvio.personal.bean.Coupons;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.protocol.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已过期优惠券
 */
public class OverdueCouponUi extends Fragment implements JSONInterpret {
	/** 获取数据的LIMIT语句中的limit,limit = 10; */
	private final static int LIMIT = 10;
	/** 发送错误信息*/
	private static final int FAL_MESSAGE = 1;
	/** 发送信息*/
	private static final int MESSAGE = 2;

	/** 上下文 */
	private Context mContext;
	/** 刷新控件 */
	private PullToRefreshListView mCouponsListView;
	/** 列表 */
	private ListView mListView;
	/** 适配器 */
	private OverdueCouponsAdapter mAdapter;
	/** 数据源 */
	private ArrayList<Coupons> mData;
	/** 获取网络接口 */
	private NetworkManager mNetworkManager;
	/** 总的条数 */
	private int total;
	/** 是否加载更多 */
	private boolean isLoadMore;
	/** 菊花 */
	private ProgressDialog mProgressDialog;
	/** 用来加载显示 */
	private View view;
	/** 优惠券数 */
	private TextView numberTV;
	/** 定义服务信息对话框 */
	private AlertDialog mFalAlertDialog;
	/** 单位 */
	private TextView numberUnit;
	/** 优惠券Activity */
	private CouponsUI couponActivity;
	/** 是否改变 */
	private boolean isChange;
	/** 删除选中项 */
	private int mPosition;
	/** 无优惠券时显示图片 */
	private ImageView mNoCouponsImage;
	/** 无优惠券 */
	private LinearLayout mNoCouponsLL;

	/**
	 * FAL_MESSAGE shows the error dialog and MESSAGE closes it; 11 and 22 show and hide the
	 * progress dialog, and 33 redraws the list and the counter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAL_MESSAGE:
				// A new dialog replaces the reference each time; its content is the dlg_login
				// layout, showing the text passed in msg.obj.
				mFalAlertDialog = new AlertDialog.Builder(mContext).create();
				mFalAlertDialog.setCancelable(false);
				mFalAlertDialog.show();
				Window falwindow = mFalAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView sucTv = (TextView) falwindow.findViewById(R.id.dlg_text);
				sucTv.setText((String) msg.obj);
				// Dismissal is scheduled 1.5 seconds later through MESSAGE, so the dialog closes
				// by itself without a button.
				mHandler.sendEmptyMessageDelayed(MESSAGE, 1500);
				break;
			case MESSAGE:
				// MESSAGE is only sent from the FAL_MESSAGE case, after mFalAlertDialog has been
				// set.
				mFalAlertDialog.dismiss();
				break;
			// 显示进度框
			case 11:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;
			// 关闭进度框
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			// 刷新列表
			case 33:
				// Only a pull-up starts the refresh animation here, so only then does it need
				// ending.
				if (isLoadMore) {
					mCouponsListView.onRefreshComplete();
				}
				// Rows posted by interpret are already in mData when this runs, because their
				// Runnable was queued before this message.
				mAdapter.notifyDataSetChanged();
				// The counter layout and the empty image swap visibility, and the host activity's
				// rightButton is shown only when at least one coupon is listed.
				if (mData.size() > 0) {
					mNoCouponsLL.setVisibility(View.VISIBLE);
					mNoCouponsImage.setVisibility(View.GONE);
					// Shows the server total, for example "12张" even when only 10 rows are loaded.
					numberTV.setText(total + "张");
					couponActivity.rightButton.setVisibility(View.VISIBLE);
				} else {
					mNoCouponsImage.setVisibility(View.VISIBLE);
					mNoCouponsLL.setVisibility(View.GONE);
					couponActivity.rightButton.setVisibility(View.GONE);
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		// The host activity must be a CouponsUI; any other activity makes this cast throw
		// ClassCastException.
		couponActivity = (CouponsUI) mContext;
		mData = new ArrayList<Coupons>();
		// The adapter shares this list instance, so changes to mData show up after
		// notifyDataSetChanged.
		mAdapter = new OverdueCouponsAdapter(mContext, mData);
		mNetworkManager = NetworkManager.getInstance(mContext);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.ui_unused_coupon, container, false);
			mCouponsListView = (PullToRefreshListView) view.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
			mListView.setAdapter(mAdapter);
			numberTV = (TextView) view.findViewById(R.id.number);
			numberUnit = (TextView) view.findViewById(R.id.number_unit);
			mNoCouponsImage = (ImageView) view.findViewById(R.id.not_coupons_img);
			mNoCouponsLL = (LinearLayout) view.findViewById(R.id.not_coupons_ll);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		return view;
	}

	@Override
	public void onResume() {
		setListener();
		mData.clear();
		mAdapter.notifyDataSetChanged();
		// The counter is reset before the request, so no stale count shows while the first page
		// loads.
		numberTV.setText("0张");
		numberUnit.setText("已过期");
		// mData was just cleared, so this requests from offset 0.
		initData(mData.size());
		super.onResume();
	}

	/**
	 * 请求数据
	 * 
	 * @param start
	 *            从第几条数据开始加载,已加载的数据条数
	 */
	private void initData(int start) {
		// All values are sent as strings, and the reply arrives at interpret because this fragment
		// is the callback.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		/** 获取从第几条数据开始加载,将已加载的数据条数传进来 */
		params.add(new BasicNameValuePair("start", start + ""));
		/** 一次需要加载的条数 */
		params.add(new BasicNameValuePair("limit", "10"));
		/** 0、未使用 1、已使用 */
		params.add(new BasicNameValuePair("status", "0"));
		/** （1未过期 0已过期） */
		params.add(new BasicNameValuePair("expire", "0"));
		/** 类型:0所有1优惠券2礼品*/
		params.add(new BasicNameValuePair("type", "1"));
		/** 获取优惠券列表 */
		mNetworkManager.asyncPostRequest(APIProtocol.CONSUME_LIST_URL, params, null, this);

	}

	/**
	 * 添加各类监听器
	 */
	private void setListener() {
		mCouponsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
			}

			@Override
			public void onPullUpToRefresh() {
				// Example: total 23 with 20 loaded requests start 20 and receives the last 3;
				// after that the toast shows and the pull is ended here.
				if (total > mData.size()) {
					// With isLoadMore set, launchProgress and cancelProgress skip the dialog while
					// the pull indicator shows progress.
					isLoadMore = true;
					initData(mData.size());
				} else {
					Toast.makeText(mContext, "无更多内容", Toast.LENGTH_SHORT).show();
					mCouponsListView.onRefreshComplete();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Coupons coupons = mData.get(position);
				if (coupons != null) {
					Intent couponsDetailsIntent = new Intent(mContext, CouponsDetailsUI.class);
					// Passing the Coupons object as an extra requires it to be Serializable or
					// Parcelable.
					couponsDetailsIntent.putExtra("content", coupons);
					// Forwards the host activity's "params" int extra, or 0 when it is absent.
					couponsDetailsIntent.putExtra("params", getActivity().getIntent().getIntExtra("params", 0));
					startActivity(couponsDetailsIntent);
				}

			}

		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Coupons coupons = mData.get(position);
				if (coupons != null) {
					chooseOpt(coupons, position); 
				}
				// Returning true consumes the long press.
				return true;
				
			}
		});
	}

	@Override
	public void interpret(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// getString throws JSONException when result is missing, which also skips message 33.
			String result = obj.getString("result");
			// Any other result still reaches message 33 below, which redraws the unchanged list.
			if ("1".equals(result)) {

				JSONObject data = obj.getJSONObject("data");
				if (data.has("total")) {
					// getInt accepts a number or a numeric string; if total is absent, the
					// previous value is kept.
					total = data.getInt("total");
				}
				if (data.has("list")) {
					JSONArray list = data.getJSONArray("list");
					if (list != null && list.length() > 0) {
						ArrayList<Coupons> tempList = new ArrayList<Coupons>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.optJSONObject(i);
							Coupons coupons = new Coupons();
							coupons.setConsumeid(JSONUtils.getString(item, "couponid"));
							coupons.setModuleid(JSONUtils.getString(item, "moduleid"));
							coupons.setModulename(JSONUtils.getString(item, "modulename"));
							coupons.setContentid(JSONUtils.getString(item, "contentid"));
							coupons.setName(JSONUtils.getString(item, "name"));
							coupons.setDiscount(JSONUtils.getString(item, "discount"));
							coupons.setImage(JSONUtils.getString(item, "image"));
							coupons.setIntroduce(JSONUtils.getString(item, "introduce"));
							coupons.setStarttime(JSONUtils.getLong(item, "starttime"));
							coupons.setEndtime(JSONUtils.getLong(item, "endtime"));
							coupons.setConsumeid(JSONUtils.getString(item, "consumeid"));
							coupons.setConsumecode(JSONUtils.getString(item, "consumecode"));
							coupons.setStatus(JSONUtils.getInt(item, "status"));
							coupons.setExpire(JSONUtils.getInt(item, "expire"));
							coupons.setUsertime(JSONUtils.getLong(item, "usertime"));
							coupons.setCreatetime(JSONUtils.getLong(item, "createtime"));
							coupons.setExpiretime(JSONUtils.getLong(item, "expiretime"));
							tempList.add(coupons);

						}
						if (tempList != null) {
							// changed on the main thread, where the list view reads it
							mHandler.post(new Runnable() {
								public void run() {
									mData.addAll(tempList);
								}
							});
						}
					}
				}
			}
			// Sent after the Runnable above, and the handler runs both in that order, so addAll
			// finishes before the redraw; it is also sent when the list is empty or the result is
			// not "1".
			mHandler.sendEmptyMessage(33);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void launchProgress() {
		// During a pull-up no dialog is shown, because the list's own indicator already shows
		// progress.
		if (!isLoadMore) {
			mHandler.sendEmptyMessage(11);
		}
	}

	@Override
	public void cancelProgress() {
		if (!isLoadMore) {
			mHandler.sendEmptyMessage(22);
		}

	}
	/**
	 * 选择操作选项
	 * 
	 * @param coupons
	 *            = 信息内容
	 * @param position
	 *            = 信息内容长按位置
	 */
	private void chooseOpt(final Coupons coupons, final int position) {
		// Asks for confirmation first; nothing is deleted unless the positive button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_operate);
		builder.setMessage(R.string.msg_delete_alert);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saved for DeleteJSON, which removes this index when the server confirms the
				// deletion.
				mPosition = position;
				dialog.dismiss();
				deleteCoupons(coupons.getConsumeid());
			}
		});
		builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 删除信息
	 * 
	 * @param id
	 *            消费券id
	 */
	private void deleteCoupons(final String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("consumeid", id));
		// Each delete request gets a new DeleteJSON with its own progress dialog.
		mNetworkManager.asyncPostRequest(APIProtocol.DELETE_CONSUME_URL, params, null, new DeleteJSON());
	}

	/**
	 * Handles the delete reply: on result "1" it removes the saved row and lowers total, and
	 * otherwise shows the failure text in the self-closing dialog.
	 */
	private class DeleteJSON implements JSONInterpret {
		private ProgressDialog mPDialog;

		@Override
		public void interpret(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				String result = obj.getString("result");
				if ("1".equals(result)) {
					isChange = true;
					// Removing by index assumes mData has not been reloaded between the long press
					// and this reply. The total is lowered by one so the counter and the paging
					// check stay consistent.
					// changed on the main thread, where the list view reads it
					mHandler.post(new Runnable() {
						public void run() {
							mData.remove(mPosition);
						}
					});
					// Example: total 12 becomes 11, and message 33, queued after the removal, then
					// shows "11张" without the deleted row.
					total = total - 1;
					mHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = FAL_MESSAGE;
					msg.obj = getString(R.string.msg_delete_broke);
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void launchProgress() {
			// The dialog is built inside a posted Runnable so it is created on mHandler's thread;
			// unlike the fragment's own dialog, this one is left cancelable.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mPDialog == null) {
						mPDialog = ProgressDialog.show(mContext, null, getString(R.string.dlg_process), true, true);
					} else {
						mPDialog.show();
					}
				}
			});

		}

		@Override
		public void cancelProgress() {
			// Dismissal is queued after any pending show, so a fast reply still closes the dialog.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mPDialog != null && mPDialog.isShowing()) {
						mPDialog.dismiss();
					}
				}
			});

		}
	}

}
