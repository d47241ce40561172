/*
 * A fragment that shows a paged coupon list from one server list endpoint. On each resume it
 * empties the list and asks for the first page. The network manager reports back through this
 * fragment's JSONInterpret methods. launchProgress and cancelProgress bracket the request, and
 * interpret parses the reply into Coupons objects. Parsed items are appended on the handler's
 * thread, and message 33 then refreshes the adapter, the count text and the empty-state views.
 * Pulling up requests the next page, starting at the current list size, while the server's total
 * is larger than that size; tapping an item opens a detail activity.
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
import com.bririvio.personal.adapter.FilmGroupPurchaseUnusedCouponsAdapter;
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

public class FilmGroupPurchaseUnusedCouponUi extends Fragment implements JSONInterpret{
	
	private Context mContext;
	private FilmGroupPurchaseUnusedCouponsAdapter mAdapter;
	private NetworkManager mNetworkManager;
	/**
	 * Shared with the adapter, so changes show only after notifyDataSetChanged.
	 */
	private ArrayList<Coupons> mData;
	private ProgressDialog mProgressDialog;
	private PullToRefreshListView mCouponsListView;
	private ImageView mNoCouponsImage;
	private LinearLayout mNoCouponsLL;
	private ListView  mListView;
	private AlertDialog mFalAlertDialog;
	/**
	 * FAL_MESSAGE shows a text dialog and MESSAGE dismisses it.
	 */
	private static final int FAL_MESSAGE = 1;
	private static final int MESSAGE = 2;
	/**
	 * Page size sent as "limit" with every request.
	 */
	private static final int LIMIT = 10;
	/**
	 * Set by a pull-up load; while true, no progress dialog is shown and message 33 ends the pull
	 * animation.
	 */
	private boolean isLoadMore;
	private TextView numberTV;
	private TextView numberUnit;
	/**
	 * Item count reported by the server, compared with mData.size() to decide whether another page
	 * exists.
	 */
	private int total;
	/**
	 * Root view kept across onCreateView calls, so it is inflated only once per fragment instance.
	 */
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		mData = new ArrayList<Coupons>();
		// The adapter gets the same list instance that interpret appends to.
		mAdapter = new FilmGroupPurchaseUnusedCouponsAdapter(mContext, mData);
		mNetworkManager = NetworkManager.getInstance(mContext);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.film_ui_unused_coupon, container, false);
			mCouponsListView = (PullToRefreshListView) view
					.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
			mListView.setAdapter(mAdapter);
			numberTV = (TextView)view.findViewById(R.id.number);
			numberUnit = (TextView)view.findViewById(R.id.number_unit);
			mNoCouponsLL =  (LinearLayout)view.findViewById(R.id.not_coupons_ll);
		   	mNoCouponsImage = (ImageView)view.findViewById(R.id.not_coupons_img);
			setListener();
		} else if (view.getParent() != null) {
			// Reuse the inflated view; detach it from its previous parent first
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		// Every resume starts from an empty list and requests offset 0, so a page is never
		// appended twice after returning from the detail screen.
		setListener();
		mData.clear();
		mAdapter.notifyDataSetChanged();
		// Placeholder count until message 33 writes the server total.
		numberTV.setText("0 ");
		numberUnit.setText("未使用");
		initData(mData.size());
		super.onResume();
	}
	
	/**
	 * Codes 11 and 22 come from launchProgress and cancelProgress, and 33 comes from interpret
	 * after each reply that parses.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			TextView sucTv;
			switch (msg.what) {
			case 11:
				// The progress dialog is created on first use and reused after that.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
				
			case FAL_MESSAGE :
				mFalAlertDialog = new AlertDialog.Builder(mContext)
				.create();
				mFalAlertDialog.setCancelable(false);
				mFalAlertDialog.show();
				Window falwindow = mFalAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				sucTv = (TextView) falwindow.findViewById(R.id.dlg_text);
				sucTv.setText((String)msg.obj);
				// The dialog built above is dismissed 1.5 seconds later by MESSAGE.
				mHandler.sendEmptyMessageDelayed(MESSAGE, 1500);
				break;
				
			case MESSAGE :
				// Relies on a FAL_MESSAGE having created mFalAlertDialog first.
				mFalAlertDialog.dismiss();
				break;
				
			// Coupon list loaded: refresh the list and the empty/count views
			case 33 :
				if (isLoadMore) {
					mCouponsListView.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
				// With 25 reported and 10 loaded, the count view shows "25张"; with nothing loaded,
				// only the empty image shows and the header's delete button is hidden.
				if (mData.size() > 0) {
					mNoCouponsLL.setVisibility(View.VISIBLE);
					mNoCouponsImage.setVisibility(View.GONE);
					numberTV.setText(total + "张");
				} else {
					mNoCouponsImage.setVisibility(View.VISIBLE);
					mNoCouponsLL.setVisibility(View.GONE);
					FilmGroupPurchaseHeadView.buttonDele.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * start is the offset of the first item wanted: with 10 items loaded, start=10 and limit=10
	 * request items 10 to 19. The reply is delivered to interpret because this fragment is passed
	 * as the callback.
	 */
	private void initData(int start) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", "" + start));
		params.add(new BasicNameValuePair("limit", "" + LIMIT));
		params.add(new BasicNameValuePair("status", "0"));
		params.add(new BasicNameValuePair("expire", "1"));
		params.add(new BasicNameValuePair("type", "2"));
		mNetworkManager.asyncPostRequest(APIProtocol.CONSUME_LIST_URL, params,
				null, this);
	}

	private void setListener() {
		mCouponsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullUpToRefresh() {
						// Example: total 25 with 20 loaded requests offset 20; total 20 with 20
						// loaded shows a toast and stops the pull animation at once.
						if (total > mData.size()) {
							isLoadMore = true;
							initData(mData.size());
						} else {
							Toast.makeText(mContext, "无更多内容", Toast.LENGTH_SHORT)
									.show();
							mCouponsListView.onRefreshComplete();
						}
					}

					@Override
					public void onPullDownToRefresh() {

					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as an index into mData, so list rows must map
				// one-to-one to mData.
				Coupons coupons = mData.get(position);
				if (coupons != null) {
					Intent couponsDetailsIntent = new Intent(mContext,
							FilmGroupPurchaseOderDetailsUI.class);
					couponsDetailsIntent
							.putExtra("content", coupons);
					// Forwards the hosting activity's "params" int extra (0 if absent) to the
					// detail screen.
					couponsDetailsIntent.putExtra("params", getActivity().getIntent().getIntExtra("params", 0));
					startActivity(couponsDetailsIntent);
				}
			}
		});
	}

	@Override
	public void interpret(String json) {
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			String result = obj.getString("result");
			// Replies whose result is not "1" add nothing, but message 33 is still sent so the
			// views refresh and any pull animation ends.
			if ("1".equals(result)) {
				JSONObject data = obj.getJSONObject("data");
				// If "total" is missing, the value from the previous reply is kept.
				if (data.has("total")) {
					total = data.getInt("total");
					
				}
				if (data.has("list")) {
					JSONArray list = data.getJSONArray("list");
					// An empty "list" adds nothing, leaving mData as it was.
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
							coupons.setEndtime(JSONUtils.getLong(item, "endtime"));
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
			e.printStackTrace();
		}

	}

	@Override
	public void launchProgress() {
		// Page loads from a pull-up rely on the pull-to-refresh indicator instead of the dialog.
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
