/*
 * Lists the user's expired coupons in a fragment, fetching them from CONSUME_LIST_URL ten at a
 * time and letting the user open or delete each one. Every onResume empties the list and requests
 * the first page; pulling up requests the next page from the current item count until total is
 * reached. Network callbacks arrive in interpret, launchProgress and cancelProgress, which hand
 * work to mHandler: a posted runnable appends parsed items, then message 33 refreshes the adapter,
 * counter and empty state. A long press confirms deletion, and DeleteJSON removes the item at
 * mPosition and lowers total.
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
import com.bririvio.personal.adapter.FilmGroupPurchaseOverdueCouponsAdapter;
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

public class FilmGroupPurchaseOverdueCouponUi extends Fragment implements JSONInterpret{

	/**
	 * These are mHandler codes: FAL_MESSAGE shows a failure dialog and MESSAGE dismisses it. The
	 * bare literals 11, 22 and 33 show progress, hide progress and refresh the list.
	 */
	private final static int MESSAGE = 2;
	private final static int FAL_MESSAGE = 1;
	private View view;
	/**
	 * 已过期优惠券list
	 */
	private ArrayList<Coupons> mData;
	/**
	 * ListView
	 */
	private ListView mListView;
	/**
	 * 上下拉刷新列表
	 */
	private PullToRefreshListView mCouponsListView;
	/**
	 * 已过期优惠券适配器
	 */
	private FilmGroupPurchaseOverdueCouponsAdapter mAdapter;
	private NetworkManager mNetworkManager;
	private AlertDialog mFalAlertDialog;
	/**
	 * 每次请求的条数
	 */
	private final static int LIMIT = 10;
	/**
	 * 数据总数
	 */
	private int total;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * 标识是否加载数据
	 */
	private boolean isLoadMore;
	private TextView numberTV;
	private TextView numberUnit;
	private ImageView mNoCouponsImage;
	private LinearLayout mNoCouponsLL;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		mData = new ArrayList<Coupons>();
		mAdapter = new FilmGroupPurchaseOverdueCouponsAdapter(mContext, mData);
		mNetworkManager = NetworkManager.getInstance(mContext);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. When it is reused while still attached to an
		// earlier parent, it is detached first, since Android rejects adding a view that already
		// has a parent.
		if (view == null) { 
		view = inflater.inflate(R.layout.film_ui_unused_coupon, container, false);
			mCouponsListView = (PullToRefreshListView)view.findViewById(R.id.refreshlist);
			mListView = mCouponsListView.getRefreshableView();
			mListView.setAdapter(mAdapter);
			numberTV = (TextView) view.findViewById(R.id.number);
			numberUnit = (TextView) view.findViewById(R.id.number_unit);
			mNoCouponsImage = (ImageView) view.findViewById(R.id.not_coupons_img);
			mNoCouponsLL = (LinearLayout) view.findViewById(R.id.not_coupons_ll);
		} else if (view.getParent() != null) { 
		ViewGroup parent = (ViewGroup) view.getParent(); 
		parent.removeView(view); 
		} 
		return view;
	}
	@Override
	public void onResume() {
		// This runs on every resume: listeners are re-registered, the list and counter are reset,
		// and the first page (start 0) is requested, so returning from the detail screen reloads
		// from scratch.
		setListener();
		mData.clear();
		mAdapter.notifyDataSetChanged();
		numberTV.setText("0张");
		numberUnit.setText("已过期");
		initData(mData.size());
		super.onResume();
		
	}
/**
 * Requests at most LIMIT items starting at offset start. For example, with 20 items held the call
 * sends start=20 and limit=10. The other fields are fixed strings, and this fragment receives the
 * callbacks.
 */
private void initData(int start){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", start+""));
		params.add(new BasicNameValuePair("limit", LIMIT+""));
		params.add(new BasicNameValuePair("status", "0"));
		//已过期
		params.add(new BasicNameValuePair("expire", "0"));
		params.add(new BasicNameValuePair("type", "2"));
		mNetworkManager.asyncPostRequest(APIProtocol.CONSUME_LIST_URL, 
										 params, 
										 null, 
										 this);
	}
	
	private void setListener(){
		//设置上下拉刷新的pullToRefreshListViewListener. 在onPullUp回调
		mCouponsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
			}

			@Override
			public void onPullUpToRefresh() {
				//加载更多
				if(total > mData.size()){
					// Marks a load-more, so the progress callbacks skip the dialog and message 33
					// closes the pull indicator.
					isLoadMore = true;
					initData(mData.size());
				}else{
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
				if(coupons != null){
					// The coupon goes to the detail screen as the serializable "content" extra.
					// The host activity's int "params" extra, defaulting to 0, is forwarded.
					Intent couponsDetailsIntent = new Intent(mContext, FilmGroupPurchaseOderDetailsUI.class);
					couponsDetailsIntent.putExtra("content", coupons);
					couponsDetailsIntent.putExtra("params",getActivity().getIntent().getIntExtra("params", 0));
					startActivity(couponsDetailsIntent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Coupons coupons = mData.get(position);
				if(coupons != null){
					chooseOpt(coupons, position);
				}
				// Returning true consumes the long press, so no normal click fires after it.
				return true;
			}
			
		});
	}

	@Override
	public void interpret(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String result = obj.getString("result");
			// Only a result string equal to "1" is processed, and total changes only when the
			// response carries it.
			if("1".equals(result)){
				JSONObject data = obj.getJSONObject("data");
				if(data.has("total")){
					total = data.getInt("total");
				}
				if(data.has("list")){
					JSONArray list = data.getJSONArray("list");
					if(list != null && list.length() > 0){
						ArrayList<Coupons> tempList = new ArrayList<Coupons>();
						for(int i=0; i<list.length(); i++){
							JSONObject item = list.optJSONObject(i);
							// consumeid is set twice: the value from the "consumeid" key
							// overwrites the one from "couponid", and that later value is what
							// deletion sends.
							Coupons coupons = new Coupons();
							//抵金券id
							coupons.setConsumeid(JSONUtils.getString(item, "couponid"));
							//模块id
							coupons.setModuleid(JSONUtils.getString(item, "moduleid"));
							//模块名称
							coupons.setModulename(JSONUtils.getString(item, "modulename"));
							//模块内容id
							coupons.setContentid(JSONUtils.getString(item, "contentid"));
							//内容名称
							coupons.setName(JSONUtils.getString(item, "name"));
							//折扣
							coupons.setDiscount(JSONUtils.getString(item, "discount"));
							//图片地址
							coupons.setImage(JSONUtils.getString(item, "image"));
							//介绍
							coupons.setIntroduce(JSONUtils.getString(item, "introduce"));
							//开始时间
							coupons.setStarttime(JSONUtils.getLong(item, "starttime"));
							//使用结束时间
							coupons.setEndtime(JSONUtils.getLong(item, "endtime"));
							//消费券ID
							coupons.setConsumeid(JSONUtils.getString(item, "consumeid"));
							//消费券编号
							coupons.setConsumecode(JSONUtils.getString(item, "consumecode"));
							//状态
							coupons.setStatus(JSONUtils.getInt(item, "status"));
							//是否过期
							coupons.setExpire(JSONUtils.getInt(item, "expire"));
							//使用时间
							coupons.setUsertime(JSONUtils.getLong(item, "usertime"));
							//创建时间
							coupons.setCreatetime(JSONUtils.getLong(item, "createtime"));
							//过期时间
							coupons.setExpiretime(JSONUtils.getLong(item, "expiretime"));
							tempList.add(coupons);
						}
						if(tempList != null){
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
			// Queued after the append runnable on the same handler, so the page is in mData before
			// the adapter is notified. It is also sent when result is not "1". A JSONException
			// skips it.
			mHandler.sendEmptyMessage(33);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override  
	public void launchProgress() {
		// The full-screen dialog is used only for fresh loads; a pull-up already shows the list's
		// own indicator.
		if(!isLoadMore){
			mHandler.sendEmptyMessage(11);
		}
	}

	@Override
	public void cancelProgress() {
		if(!isLoadMore){
			mHandler.sendEmptyMessage(22);
		}
	}
	
	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, so dialog and
	 * list work queued from network callbacks runs there, in queue order.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case FAL_MESSAGE:
				// The failure notice is a non-cancellable dialog using the dlg_login layout with
				// msg.obj as its text, dismissed by MESSAGE 1.5 seconds later.
				mFalAlertDialog = new AlertDialog.Builder(mContext).create();
				mFalAlertDialog.setCancelable(false);
				mFalAlertDialog.show();
				Window falwindow = mFalAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView sucTv = (TextView)falwindow.findViewById(R.id.dlg_text);
				sucTv.setText((String)msg.obj);
				mHandler.sendEmptyMessageDelayed(MESSAGE, 1500);
				break;
			case MESSAGE:
				mFalAlertDialog.dismiss();
				break;
			case 22://关闭进度
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			case 11://加载进度
				// The dialog is created once and reshown afterwards. ProgressDialog.show makes it
				// cancellable, so both cancel flags are cleared right after.
				if(mProgressDialog == null){
					mProgressDialog = ProgressDialog.show(mContext, null, 
							getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}else{
					mProgressDialog.show();
				}
				break;
			case 33:
				//展示更新数据
				if(isLoadMore){
					mCouponsListView.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
				// With items, not_coupons_ll and the head view's static delete button are shown,
				// and the counter reads total, e.g. 12张. With none, only the empty-state image
				// shows and the delete button is hidden.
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
		};
	};
	/**当前操作的位置*/
	private int mPosition;
	/**是否编辑状态下发生了改变*/
	private boolean isChange;
	/**
	 * 选择操作
	 */
	private void chooseOpt(final Coupons coupons,final int position){
		//选择编辑方式
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_operate);
		builder.setMessage(R.string.msg_delete_alert);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//确定删除
				mPosition = position;
				dialog.dismiss();
				// mPosition is saved before the request so that DeleteJSON knows which row to
				// remove when the response arrives.
				deleteCoupons(coupons.getConsumeid());
			}
		});
		builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}
	/**删除消费券*/
	private void deleteCoupons(String contentid){
		// The argument is sent as the consumeid field. Each request gets a new DeleteJSON, so each
		// deletion has its own progress dialog.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("consumeid", contentid));
		
		mNetworkManager.asyncPostRequest(APIProtocol.DELETE_CONSUME_URL, 
				 						 params, 
				 						 null, 
				 						 new DeleteJSON());
	}
	
	/**删除请求回调*/
	private class DeleteJSON implements JSONInterpret{
		private ProgressDialog mPDialog;
		@Override
		public void interpret(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				String result = obj.getString("result");
				// On success, the row is removed by a runnable queued before message 33, and total
				// drops by one: 7 becomes 6, so the counter reads 6张. Any other result shows the
				// msg_delete_broke text in the failure dialog.
				if("1".equals(result)){
					isChange = true;
					// changed on the main thread, where the list view reads it
					mHandler.post(new Runnable() {
						public void run() {
							mData.remove(mPosition);
						}
					});
					total-=1;
					mHandler.sendEmptyMessage(33);
				}else{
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
			// Unlike the list request, deletion always shows a dialog, posted to mHandler along
			// with its dismissal.
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					if(mPDialog == null){
						mPDialog = ProgressDialog.show(mContext, null, 
								getString(R.string.dlg_process), true, true);
					}else{
						mPDialog.show();
					}
				}
				
			});
		}

		@Override
		public void cancelProgress() {
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					if(mPDialog != null && mPDialog.isShowing()){
						mPDialog.dismiss();
					}
				}
				
			});
		}
		
	}

}
