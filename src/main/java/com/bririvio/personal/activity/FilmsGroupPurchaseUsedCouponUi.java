/*
 * Shows a paged list of used coupons fetched from the server, loads more on pull-up, and deletes
 * one after a long press and confirmation. Each onResume clears the list and requests the first
 * page. A pull-up asks for the next page, starting at the number of items already held. Server
 * replies reach interpret for the list and DeleteJSON.interpret for deletes. These change mData
 * and the count total, then signal mHandler, which makes every UI change: progress dialogs, the
 * failure popup, and the refresh that redraws the adapter and switches between the list and the
 * empty image.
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
import com.bririvio.personal.adapter.FilmGroupPurchaseUsedCouponsAdapter;
import com.bririvio.personal.bean.Coupons;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.widget.FilmGroupPurchaseHeadView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已使用优惠劵列表界面
 */
public class FilmsGroupPurchaseUsedCouponUi extends Fragment implements JSONInterpret{
	
	
	/**
	 * While true, launchProgress and cancelProgress skip the blocking progress dialog, and message
	 * 33 ends the pull-up animation.
	 */
	private boolean isLoadMore;// 是否是加载更多操作
	/**
	 * Total count reported by the server; it is compared with mData.size() to decide whether more
	 * pages exist, and is lowered by one after a successful delete.
	 */
	private int total;
	private static final int MESSAGE =2;
	/**
	 * mHandler message codes: FAL_MESSAGE shows a popup with msg.obj as its text, and MESSAGE,
	 * sent 1500 ms later, closes it.
	 */
	private static final int FAL_MESSAGE = 1;
	/**
	 * Page size, sent as limit with each list request.
	 */
	private static final int LIMIT=10;
	private ListView mListView;
	private Context mContext;
	private ArrayList<Coupons> mData;
	private FilmGroupPurchaseUsedCouponsAdapter mAdapter;
	private PullToRefreshListView mCouponsListView;
	private TextView numberUnit;
	private TextView numberTV;
	private NetworkManager mNetworkManager;
	private ProgressDialog mProgressDialog;
	
	private boolean isChange;  //删除的标记
	/**
	 * Written only when a delete is confirmed, and read once the server confirms the delete.
	 */
	private int mPosition;    //   待删除项的位置
	private AlertDialog mFalAlertDialog;
	private View view;
	private LinearLayout mNoCouponsLL;
	private ImageView mNoCouponsImage;// 无优惠劵图片背景

	@Override
	public void onCreate(Bundle savedInstanceState){
		// The list and adapter are created before any view exists, so the adapter always wraps
		// this same mData list and later changes only need notifyDataSetChanged.
		mContext=getActivity();
		mData = new ArrayList<Coupons>();
		mAdapter = new FilmGroupPurchaseUsedCouponsAdapter(mContext, mData);
		mNetworkManager = NetworkManager.getInstance(mContext);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused, so these lookups run once per fragment
		// instance.
		if (view == null) {
			view = inflater.inflate(R.layout.film_ui_unused_coupon, container, false);
			mCouponsListView = (PullToRefreshListView) view.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
			mListView.setAdapter(mAdapter);
			numberTV=(TextView) view.findViewById(R.id.number);
			numberUnit=(TextView) view.findViewById(R.id.number_unit);
			mNoCouponsImage = (ImageView) view
					.findViewById(R.id.not_coupons_img);
			mNoCouponsLL = (LinearLayout) view
					.findViewById(R.id.not_coupons_ll);
		} else if (view.getParent() != null) {
			// A reused view may still be attached to its old container; it must be detached first
			// or returning it to the new container fails.
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}	
		return view;
	}
	@Override
	public void onResume() {
		setListener();
		// Drops the rows of the previous visit, so the request below starts at offset 0 because
		// mData is empty.
		mData.clear();
		mAdapter.notifyDataSetChanged();
		numberTV.setText("0张");
		numberUnit.setText("已使用");
		initData(mData.size());
		super.onResume();
	}
	/**
	 * 网络请求
	 */
	private void initData(int start) {
		// start is the offset of the first item wanted, taken from the count already loaded: with
		// 20 coupons held, the request asks for items 20 to 29 at limit 10; status and type are
		// fixed values.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", start+""));
		params.add(new BasicNameValuePair("limit",LIMIT+""));
		params.add(new BasicNameValuePair("status", "1"));
		params.add(new BasicNameValuePair("type",""+2));
		// Replies go to this fragment's interpret, launchProgress and cancelProgress.
		mNetworkManager.asyncPostRequest(APIProtocol.CONSUME_LIST_URL,
				params, null, this);
	}
	
	// 优惠劵里面的点击事件
	private void setListener() {
		mCouponsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {}
			@Override
			public void onPullUpToRefresh() {
				// More pages exist while the server total exceeds the rows held: with total 25 and
				// 20 loaded, one request fetches the last 5, then 25 > 25 fails and the toast
				// shows instead.
				if (total > mData.size()) {
					isLoadMore = true;
					initData(mData.size());
				}else{
					Toast.makeText(mContext, "无更多内容", Toast.LENGTH_SHORT).show();
					// No request is sent here, so message 33 will not arrive to end the pull-up
					// indicator; it has to be ended directly.
					mCouponsListView.onRefreshComplete();// 刷新数据完毕
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Coupons coupons= mData.get(position);
				
				if (coupons != null) {
					Intent couponsDetailsIntent = new Intent(mContext,
							FilmGroupPurchaseOderDetailsUI.class);
					couponsDetailsIntent.putExtra("content", coupons);
					// Passes on the int extra "params" from the hosting activity's intent, or 0 if
					// it is absent.
					couponsDetailsIntent.putExtra("params",getActivity().getIntent().getIntExtra("params", 0));
					startActivity(couponsDetailsIntent);
				}
			}
		});
		
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Coupons coupons= mData.get(position);
			
				if (coupons != null) {
					chooseOpt(coupons, position);
				}
				// Returning true consumes the long press, so no normal click follows
				// it.
				return true;
			}

		});

	
	}
	
	/**
	 * 拿到JOSN数据
	 */
	@Override
	public void interpret(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// getString throws JSONException if result is missing, and that path skips message 33
			// entirely.
			String result = object.getString("result");
			if ("1".equals(result)) {
				JSONObject dataObject = object.getJSONObject("data");
				if (dataObject.has("total")) {
					// When the reply carries no count, total keeps its previous value.
					total = dataObject.getInt("total");// 总数
				}
				if(dataObject.has("list")){
					JSONArray couponsList = dataObject.getJSONArray("list");// 优惠劵数组
					// An empty page adds nothing but still falls through to message 33, so the
					// view and counters refresh.
					if (couponsList != null && couponsList.length() > 0) {
						ArrayList<Coupons> dataList = new ArrayList<Coupons>();
						for (int i = 0; i < couponsList.length(); i++) {
							JSONObject couponsObject = couponsList.optJSONObject(i);
							Coupons coupons = new Coupons();
							coupons.setConsumeid((JSONUtils.getString(couponsObject, "couponid")));//优惠券id
							coupons.setModuleid(JSONUtils.getString(couponsObject,"moduleid"));//模块id
							coupons.setModulename(JSONUtils.getString(couponsObject,"modulename"));//模块名
							coupons.setContentid(JSONUtils.getString(couponsObject,"contentid"));//内容id
							coupons.setName(JSONUtils.getString(couponsObject,"name"));//名字
							coupons.setDiscount(JSONUtils.getString(couponsObject,"discount"));
							coupons.setImage(JSONUtils.getString(couponsObject,"image"));//图片
							coupons.setIntroduce(JSONUtils.getString(couponsObject,"introduce"));//介绍
							coupons.setStarttime(JSONUtils.getLong(couponsObject,"starttime"));//优惠券开始时间
							coupons.setEndtime(JSONUtils.getLong(couponsObject,"endtime"));//优惠券结束时间
							coupons.setConsumeid(JSONUtils.getString(couponsObject,"consumeid"));//消费id
							coupons.setConsumecode(JSONUtils.getString(couponsObject,"consumecode"));//消费码
							coupons.setStatus(JSONUtils.getInt(couponsObject, "status"));//使用状态
							coupons.setExpire(JSONUtils.getInt(couponsObject, "expire"));//是否过期 
							coupons.setUsertime(JSONUtils.getLong(couponsObject,"usertime"));//使用时间
							coupons.setCreatetime(JSONUtils.getLong(couponsObject,"createtime"));//创建时间
							coupons.setExpiretime(JSONUtils.getLong(couponsObject,"expiretime"));//过期时间
							dataList.add(coupons);
						}
						
						// The add is queued before message 33 below, and the handler runs them in
						// order, so the rows are in mData before the adapter redraws.
						if (dataList != null) {
							// changed on the main thread, where the list view reads it
							mHandler.post(new Runnable() {
								public void run() {
									mData.addAll(dataList);
								}
							});
						}
					}
				}
			}
			// Sent for every parsed reply, successful or not, so the pull-up indicator is ended
			// and the header redrawn.
			mHandler.sendEmptyMessage(33);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 长按后的删除确认对话框
	 */
	private void chooseOpt(final Coupons coupons,final int position) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle(R.string.msg_operate);
		dlg.setMessage(R.string.msg_delete_alert);
		dlg.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The position is saved only on confirmation; DeleteJSON reads it after the server
				// answers.
				mPosition = position;
				dialog.dismiss();
				// Sends the coupon's consumeid; the reply goes to a new DeleteJSON, not to this
				// fragment's interpret.
				deleteCoupons(coupons.getConsumeid());
			}
		});
		dlg.setNegativeButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.create().show();
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment; all view and dialog work is
	 * routed through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAL_MESSAGE:
				mFalAlertDialog = new AlertDialog.Builder(mContext).create();
				mFalAlertDialog.setCancelable(false);
				mFalAlertDialog.show();
				Window fwindow = mFalAlertDialog.getWindow();
				fwindow.setContentView(R.layout.dlg_login);
				TextView sucTv = (TextView) fwindow.findViewById(R.id.dlg_text);
				sucTv.setText((String) msg.obj);
				// Closes the popup after 1.5 seconds through case MESSAGE, which reads
				// mFalAlertDialog.
				mHandler.sendEmptyMessageDelayed(MESSAGE, 1500);
				break;
			case MESSAGE:
				mFalAlertDialog.dismiss();
				break;
			case 11:
				// The progress dialog is built once and shown again on later loads; the user
				// cannot cancel it, so only message 22 closes it.
				if(mProgressDialog==null){
					mProgressDialog=ProgressDialog.show(mContext, null, 
							getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);

				}else{
					mProgressDialog.show();
				}
				break;
			case 22:
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			case 33:
				if(isLoadMore){
					mCouponsListView.onRefreshComplete();// 刷新数据完毕
				}
				mAdapter.notifyDataSetChanged();
				
				// With rows, the counter shows the server total, such as "12张", rather than the
				// rows loaded, and the shared header delete button appears; with none, the empty
				// image replaces the list area and the button is hidden.
				if(mData.size()>0){
					mNoCouponsLL.setVisibility(View.VISIBLE);
					mNoCouponsImage.setVisibility(View.GONE);
					numberTV.setText(total+"张");
					FilmGroupPurchaseHeadView.buttonDele.setVisibility(View.VISIBLE);
				}else{
					mNoCouponsImage.setVisibility(View.VISIBLE);
					mNoCouponsLL.setVisibility(View.GONE);
					FilmGroupPurchaseHeadView.buttonDele.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void launchProgress() {
		// 设置下载时的进度条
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
	 *  删除优惠劵
	 */
	private void deleteCoupons(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("consumeid", id));
		mNetworkManager.asyncPostRequest(
				APIProtocol.DELETE_CONSUME_URL, params, null,
				new DeleteJSON());
	}
	/**
	 * 解析删除优惠劵数据
	 */
	private class DeleteJSON implements JSONInterpret {
		/**
		 * Progress dialog for the delete request, created on first use and reused; it is shown
		 * whatever isLoadMore holds.
		 */
		private ProgressDialog mPDialog;

		@Override
		public void interpret(String json) {
			try {
				JSONObject object = new JSONObject(json);
				String result = object.getString("result");
				if ("1".equals(result)) {
					isChange=true;
					// Removes by the position saved on confirmation; if the list was reloaded in
					// between, this index may point to a different item.
					// changed on the main thread, where the list view reads it
					mHandler.post(new Runnable() {
						public void run() {
							mData.remove(mPosition);
						}
					});
					
					// The removal was queued before message 33, so it runs first; total drops by
					// one to keep the counter in step, so 12 becomes 11.
					total=total-1;
					mHandler.sendEmptyMessage(33);
				} else {
					// On failure the row stays and a popup shows the delete-failed text for 1.5
					// seconds.
					Message msg = new Message();
					msg.what = FAL_MESSAGE;
					msg.obj =getString(R.string.msg_delete_broke);
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void launchProgress() {
			// 设置下载时的进度条
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Show and dismiss are both posted to mHandler, so this dialog is touched only
					// on the handler's thread.
					if (mPDialog == null) {
						mPDialog = ProgressDialog.show(mContext, null,
								getString(R.string.dlg_process), true,
								true);
					} else {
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
