/*
 * Shows the user's unused coupons as a paged pull-to-refresh list. Each resume clears the list and
 * requests the first page of 10 from the coupon-list endpoint. Pulling up requests the next page,
 * starting at the current size, while the server's total exceeds what is loaded. Replies arrive in
 * interpret, which parses the coupons, queues their addition to mData on mHandler and then queues
 * message 33 to refresh the adapter and switch between the count view and the empty image.
 * mHandler also drives the progress dialog (11 shows it, 22 hides it) and a timed notice dialog (1
 * shows it, 2 hides it).
 */
package com.bririvio.personal.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.bririvio.personal.adapter.UnusedCouponsAdapter;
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
 * 优购券的未使用
 */
public class UnusedCouponUi extends Fragment implements JSONInterpret {

	/**
	 * Code that closes the notice dialog; code 1 schedules it 1500 ms after showing the dialog.
	 */
	private static final int MESSAGE = 2;
	/**
	 * Page size sent as the limit parameter; each page starts at the number of coupons already
	 * loaded.
	 */
	private static final int LIMIT = 10;
	private static final int FAL_MESSAGE = 1;

	private Context mContext;

	private View view;

	private PullToRefreshListView mCouponsListView;
	private ListView mListView;
	private UnusedCouponsAdapter mAdapter;
	private ArrayList<Coupons> mData;

	private NetworkManager mNetworkManager;

	private AlertDialog mFalAlertDialog;
	private ProgressDialog mProgressDialog;

	private LinearLayout mNoCouponsLL;
	private ImageView mNoCouponsImage;

	/**
	 * Set once a pull-up page is requested; from then on launchProgress and cancelProgress send
	 * nothing, and message 33 closes the pull-up indicator.
	 */
	private boolean isLoadMore;
	/**
	 * Coupon count reported in the server's data.total; compared with mData.size() to decide
	 * whether more pages exist.
	 */
	private int total;

	public static final String mAppID = "2";
	private TextView numberTV;

	private TextView numberUnit;

	/**
	 * Codes: 1 shows msg.obj in a non-cancelable dialog and schedules 2 to close it 1500 ms later;
	 * 11 and 22 show and hide the progress dialog; 33 redraws the list after a reply.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mFalAlertDialog = new AlertDialog.Builder(mContext).create();
				mFalAlertDialog.setCancelable(false);
				mFalAlertDialog.show();
				Window falwindow = mFalAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView sucTv = (TextView) falwindow
						.findViewById(R.id.dlg_text);
				sucTv.setText((String) msg.obj);
				mHandler.sendEmptyMessageDelayed(MESSAGE, 1500);
				break;
			case 2:
				mFalAlertDialog.dismiss();
				break;
			// 显示加载条
			case 11:
				// The progress dialog is built once and reused; later code 11 messages just show
				// it again.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;
			// 结束加载条
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case 33:
				// 是否是加载更多操作
				if (isLoadMore) {
					mCouponsListView.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
				// The count row shows the server total, not the loaded size: with 10 of 23 loaded
				// it still reads 23张.
				if (mData.size()>0) {
					mNoCouponsLL.setVisibility(View.VISIBLE);
					mNoCouponsImage.setVisibility(View.GONE);
					numberTV.setText(total+"张");
				}else {
					mNoCouponsImage.setVisibility(View.VISIBLE);
					mNoCouponsLL.setVisibility(View.GONE);
				}
				break;

			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		mData = new ArrayList<Coupons>();
		mAdapter = new UnusedCouponsAdapter(mContext, mData);
		mNetworkManager = NetworkManager.getInstance(mContext);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned again when the fragment's view is recreated; it
		// is first detached from its old parent, because a view that already has a parent cannot
		// be added to another container.
		if (view == null) {
			view = inflater.inflate(R.layout.ui_unused_coupon, container, false);
			mCouponsListView = (PullToRefreshListView) view
					.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
			mListView.setAdapter(mAdapter);
			numberTV = (TextView) view.findViewById(R.id.number);
			numberUnit = (TextView) view.findViewById(R.id.number_unit);
			mNoCouponsImage = (ImageView) view.findViewById(R.id.not_coupons_img);
			mNoCouponsLL = (LinearLayout) view.findViewById(R.id.not_coupons_ll);
			setListener();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// Every resume restarts from offset 0, so returning from the details screen reloads the
		// first page instead of keeping earlier pages.
		setListener();

		// 清空列表后从头重新加载
		mData.clear();
		mAdapter.notifyDataSetChanged();
		numberTV.setText("0 ");
		numberUnit.setText("未使用");

		initData(mData.size());
		super.onResume();
	}

	/**
	 * 请求 未使用的优惠券 列表
	 */
	private void initData(int start) {
		// One page of the query: status 0, expire 1 and type 1 filter the list, and this fragment
		// receives the reply as the JSONInterpret.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", start + ""));
		params.add(new BasicNameValuePair("limit", LIMIT + ""));
		/**
		 * status = 0 未使用
		 * status = 1 已使用
		 */
		params.add(new BasicNameValuePair("status", "0"));
		// 是否过期
		params.add(new BasicNameValuePair("expire", "1"));
		// 优惠券类型
		params.add(new BasicNameValuePair("type", "1"));
		mNetworkManager.asyncPostRequest(APIProtocol.CONSUME_LIST_URL, params,
				null, this);
	}

	private void setListener() {
		mCouponsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
					}

					@Override
					public void onPullUpToRefresh() {
						// Example with total 23: with 10 loaded the request uses start=10, with 20
						// loaded start=20, and at 23 the toast appears and the indicator is closed
						// at once, since no request is made.
						if (total > mData.size()) {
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked coupon goes to CouponsDetailsUI as the extra "content", and the host
				// activity's int extra "params" (0 if absent) is passed on.
				Coupons coupons = mData.get(position);
				if (coupons != null) {
					Intent couponsDetailsIntent = new Intent(mContext,
							CouponsDetailsUI.class);
					couponsDetailsIntent.putExtra("content", coupons);
					couponsDetailsIntent.putExtra("params", getActivity()
							.getIntent().getIntExtra("params", 0));
					startActivity(couponsDetailsIntent);
				}
			}
		});
	}

	@Override
	public void interpret(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String result = obj.getString("result");
			// Only result "1" is parsed; any other result still reaches message 33, so the list
			// and the pull-up indicator are finished.
			if ("1".equals(result)) {
				JSONObject data = obj.getJSONObject("data");
				if (data.has("total")) {
					total = data.getInt("total");
				}
				if (data.has("list")) {
					JSONArray list = data.getJSONArray("list");
					if (list != null && list.length() > 0) {
						ArrayList<Coupons> tempList = new ArrayList<Coupons>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.optJSONObject(i);
							Coupons coupons = new Coupons();
							coupons.setConsumeid(JSONUtils.getString(item,
									"couponid"));
							coupons.setModuleid(JSONUtils.getString(item,
									"moduleid"));
							coupons.setModulename(JSONUtils.getString(item,
									"modulename"));
							coupons.setContentid(JSONUtils.getString(item,
									"contentid"));
							coupons.setName(JSONUtils.getString(item, "name"));
							coupons.setDiscount(JSONUtils.getString(item,
									"discount"));
							coupons.setImage(JSONUtils.getString(item, "image"));
							coupons.setIntroduce(JSONUtils.getString(item,
									"introduce"));
							coupons.setStarttime(JSONUtils.getLong(item,
									"starttime"));
							coupons.setEndtime(JSONUtils
									.getLong(item, "endtime"));
							coupons.setConsumeid(JSONUtils.getString(item,
									"consumeid"));
							coupons.setConsumecode(JSONUtils.getString(item,
									"consumecode"));
							coupons.setStatus(JSONUtils.getInt(item, "status"));
							coupons.setExpire(JSONUtils.getInt(item, "expire"));
							coupons.setUsertime(JSONUtils.getLong(item,
									"usertime"));
							coupons.setCreatetime(JSONUtils.getLong(item,
									"createtime"));
							coupons.setExpiretime(JSONUtils.getLong(item,
									"expiretime"));
							tempList.add(coupons);
						}
						// The post is queued before message 33 on the same handler, so addAll runs
						// before the adapter is notified.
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

			mHandler.sendEmptyMessage(33);
		} catch (JSONException e) {
			// A parse error only prints the trace; message 33 is not sent for that reply.
			e.printStackTrace();
		}

	}

	@Override
	public void launchProgress() {
		// Only first-page loads show the blocking progress dialog; pull-up loads rely on the
		// list's own indicator.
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
}
