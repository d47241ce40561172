/*
 * Shows the user's used coupons as a paged pull-to-refresh list and lets a long press delete one.
 * Loading works as in the unused list: each resume clears mData and requests status 1 from offset
 * 0, pull-up requests more pages while total exceeds the loaded count, and interpret queues the
 * new coupons and then message 33 on mHandler. Message 33 also shows or hides the host CouponsUI's
 * rightButton depending on whether any coupon is loaded. A long press opens a confirm dialog;
 * confirming stores the row index in mPosition and sends a delete request. DeleteJSON handles the
 * reply, removing that row and lowering total, or showing a failure notice.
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
import com.bririvio.personal.adapter.UsedCouponsAdapter;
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
 * 优购券里面的已使用
 */
public class UsedCouponUi extends Fragment implements JSONInterpret {

	/**
	 * Code that closes the failure notice; code 1 schedules it 1500 ms after showing the dialog.
	 */
	private static final int MESSAGE = 2;
	private static final int LIMIT = 10;
	private static final int FAL_MESSAGE = 1;

	private Context mContext;

	private View view;

	private PullToRefreshListView mCouponsListView;
	private ListView mListView;
	private UsedCouponsAdapter mAdapter;
	private ArrayList<Coupons> mData;

	private NetworkManager mNetworkManager;

	private AlertDialog mFalAlertDialog;
	private ProgressDialog mProgressDialog;

	private LinearLayout mNoCouponsLL;
	private ImageView  mNoCouponsImage;

	/**
	 * Set by the first pull-up request; after that this fragment's own progress callbacks send
	 * nothing.
	 */
	private boolean isLoadMore;
	private boolean isChange;

	private TextView numberTV;
	private TextView numberUnit;

	/**
	 * Server-reported coupon count, lowered by one after each confirmed delete so the count row
	 * and the pull-up check stay in step.
	 */
	private int total;
	/**
	 * Row index chosen in the delete dialog; read later, when the delete reply removes that row
	 * from mData.
	 */
	private int mPosition;

	/**
	 * Host activity cast in onCreate; message 33 toggles its rightButton, so this fragment must be
	 * attached to a CouponsUI.
	 */
	private CouponsUI couponActivity;

	/**
	 * Same codes as the unused list; here code 1 carries delete failures, showing msg.obj and
	 * closing itself 1500 ms later through code 2.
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
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_process), true, true);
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
				if (mData.size()>0) {
					mNoCouponsLL.setVisibility(View.VISIBLE);
					mNoCouponsImage.setVisibility(View.GONE);
					numberTV.setText(total+"张");
					// rightButton is visible only while at least one used coupon is loaded, so
					// deleting the last row hides it.
					couponActivity.rightButton.setVisibility(View.VISIBLE);
				}else {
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
		// Throws ClassCastException if the host activity is not a CouponsUI.
		couponActivity = ((CouponsUI) mContext);
		mData = new ArrayList<Coupons>();
		mAdapter = new UsedCouponsAdapter(mContext, mData);
		mNetworkManager = NetworkManager.getInstance(mContext);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the inflated view across view recreation and detaches it from any old parent
		// first, since a view can have only one parent. Listeners are set in onResume, not here.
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
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// Listeners are registered on every resume; each setter replaces the earlier listener, so
		// repeated resumes add no duplicates.
		setListener();

		// 清空列表后从头重新加载
		mData.clear();
		mAdapter.notifyDataSetChanged();
		numberTV.setText("0张");
		numberUnit.setText("已使用");
		
		initData(mData.size());
		super.onResume();
	}

	/**
	 * 请求 已使用的优惠券 列表
	 */
	private void initData(int start) {		
		// Same paging as the unused list, but with status 1 and no expire filter.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", start + ""));
		params.add(new BasicNameValuePair("limit", LIMIT + ""));
		/**
		 * status = 0 未使用
		 * status = 1 已使用
		 */
		params.add(new BasicNameValuePair("status", "1"));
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
				// Example with total 12 and LIMIT 10: the first pull-up asks for start=10 and gets
				// 2 rows; with 12 loaded, the next pull-up shows the toast.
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
		//添加长按事件
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the delete confirmation for the pressed row; the row stays in the list
				// until the server replies.
				Coupons coupons = mData.get(position);
				if (coupons != null) {
					chooseOpt(coupons, position);
				}
				// Returning true consumes the event, so no normal item click follows
				// the long press.
				return true;
			}
		});
	}

	@Override
	public void interpret(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String result = obj.getString("result");
			// Any other result still sends message 33, so the list and the pull-up indicator
			// finish.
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
						// Queued ahead of message 33 on the same handler, so the rows are added
						// before the adapter refreshes.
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
			// A parse failure only prints the trace; no refresh message is sent.
			e.printStackTrace();
		}

	}

	@Override
	public void launchProgress() {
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
	 * The row index is recorded only on confirm, so cancelling leaves mPosition and the list
	 * unchanged.
	 */
	private void chooseOpt(final Coupons coupons, final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_operate);
		builder.setMessage(R.string.msg_delete_alert);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						mPosition = position;
						dialog.dismiss();
						deleteCoupons(coupons.getConsumeid());
					}
				});
		builder.setNegativeButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Posts the coupon's consume id to the delete endpoint. The reply goes to a new DeleteJSON,
	 * not this fragment, so the list-load progress logic is not involved.
	 */
	private void deleteCoupons(String id){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("consumeid", id));
		mNetworkManager.asyncPostRequest(APIProtocol.DELETE_CONSUME_URL, params,
				null, new DeleteJSON());
	}
	
	/**
	 * Reply handler for one delete request, with its own lazily created progress dialog that is
	 * shown and hidden through posts to mHandler.
	 */
	private class DeleteJSON implements JSONInterpret{

		private ProgressDialog mPDialog;

		@Override
		public void interpret(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				String result = obj.getString("result");
				if ("1".equals(result)) {
					isChange = true;
					// This uses the index captured when the user confirmed. If mData changed in
					// between, a different row is removed.
					// changed on the main thread, where the list view reads it
					mHandler.post(new Runnable() {
						public void run() {
							mData.remove(mPosition);
						}
					});
					// total drops by one before message 33, so after deleting one of 6 coupons the
					// count row reads 5张.
					total--;
					mHandler.sendEmptyMessage(33);
				}else{
					// On any result other than "1" the row stays, and code 1 shows the failure
					// text, which closes after 1500 ms.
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
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mPDialog == null) {
						mPDialog = ProgressDialog.show(mContext, null,
								getString(R.string.dlg_process), true, true);
					}else {
						mPDialog.show();
					}

				}
			});
		}

		@Override
		public void cancelProgress() {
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
