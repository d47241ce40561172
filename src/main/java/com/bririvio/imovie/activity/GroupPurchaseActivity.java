/*
 * Shows a paged, pull-to-refresh list of group-purchase coupons, with a bottom ad strip and a
 * scrolling announcement bar. Two AsyncTasks and two plain threads fetch JSON through
 * LanbeliaRequest and parse it with Gson. They report back through MyHandler, which runs the UI
 * updates, error toasts and navigation on its own thread. The fields start, upFlag, canLoadMore
 * and firstLoadFlag are shared state: refresh, load-more, restart and the expired-coupon path set
 * them before starting GroupPurchaseAsyncTask, which reads them to build its request and merge the
 * results. Tapping a row first fetches that coupon's details, and the detail screen opens only if
 * the coupon is judged still valid.
 */
package com.bririvio.imovie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.GroupPurchaseAdapter;
import com.bririvio.imovie.bean.ADBean;
import com.bririvio.imovie.bean.AnnouncementBean;
import com.bririvio.imovie.bean.DataBean;
import com.bririvio.imovie.bean.ResultBean;
import com.bririvio.imovie.bean.ResultCommentBean;
import com.bririvio.imovie.utils.JumpToActivity;
import com.bririvio.imovie.utils.MathUtil;
import com.bririvio.imovie.view.ButtomAdvertisingView;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.imovie.view.MarqueeTextView;
import com.bririvio.imovie.view.PullToRefreshBase;
import com.bririvio.imovie.view.PullToRefreshListView;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.bean.PurchaseDetailBean;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupPurchaseActivity extends BaseActivity {
	/**
	 * Message "what" codes handled by MyHandler; each value must stay distinct because
	 * handleMessage switches on it.
	 */
	private static final int MSG_WHAT_ERROR_NETWORK = 101;
	private static final int MSG_WHAT_ERROR_TIMEOUT = 102;
	private static final int MSG_WHAT_ERROR_JSON = 103;
	private static final int MSG_WHAT_ERROR_RETURN = 104;
	private static final int MSG_WHAT_COUPON_NONE_REFUSH_DATA = 105;
	private static final int MSG_WHAT_COUPON_HAVE_START_NEXT = 106;
	private static final int SET_AD = 10;
	private static final int SET_ANNOUNCEMENT = 107;
	private ListView lvGroupPurchase;
	private PullToRefreshListView ptrlvGroupPurchase;
	private Context mContext;
	private GroupPurchaseAdapter adapter;

	private int start = 0;// 数据加载的起始位置
	private int limit = 10;// 数据加载的最大条数
	private boolean canLoadMore = false;// 是否可以加载更多
	private MyHandler handler;// 用于定义一个Handler对象，用来接收关闭异步任务后返回的数据
	private LanbeliaRequest lanbeliaRequest;
	private boolean upFlag = false;// 标识数据刷新还是加载更多，true为刷新操作
	private ArrayList<PurchaseDetailBean> groupPurchaseBeans; // 团购详情类列表

	private ButtomAdvertisingView advertising;
	private RelativeLayout rellEmptyView;
	private LoadingDataDialog loadingDataDialog;
	private boolean firstLoadFlag = false;// 标记是否首次访问
	private RelativeLayout announcementRL;
	private MarqueeTextView announcementTV;
	private ResultCommentBean<AnnouncementBean> annouBeans;//公告实体类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_purchase);
		MobclickAgent.onEvent(this, "new_togetherbuy", "进入团购");
		mContext = GroupPurchaseActivity.this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		ptrlvGroupPurchase = (PullToRefreshListView) findViewById(R.id.ptrlvGroupPurchase);
		advertising = (ButtomAdvertisingView) findViewById(R.id.index_cinema_info_ad_ia);
		rellEmptyView = (RelativeLayout) findViewById(R.id.tvEmptyListView);
		announcementTV = (MarqueeTextView) findViewById(R.id.announcement_tv);
		announcementRL = (RelativeLayout) findViewById(R.id.announcement_rl);
		// The empty-list placeholder starts hidden; GroupPurchaseAsyncTask shows it only after a
		// successful load leaves no items.
		rellEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		lanbeliaRequest = new LanbeliaRequest(this);
		// A Handler built with no Looper argument binds to the thread running initData, so the
		// work posted from background threads and tasks runs there.
		handler = new MyHandler(this);
		groupPurchaseBeans = new ArrayList<PurchaseDetailBean>();
		lvGroupPurchase = ptrlvGroupPurchase.getRefreshableView();
		lvGroupPurchase.setSelector(android.R.color.transparent);
		MathUtil.setListViewHeightBasedOnChildren(lvGroupPurchase);// 设置listview显示完所有的item
		// The adapter receives the same list that GroupPurchaseAsyncTask later clears and appends
		// to in place before calling notifyDataSetChanged.
		adapter = new GroupPurchaseAdapter(this, groupPurchaseBeans,
				imageLoader, lvGroupPurchase);
		lvGroupPurchase.setAdapter(adapter);
		// The list stays hidden until a successful page arrives with at least one item.
		ptrlvGroupPurchase.setVisibility(View.GONE);
		// The first page loads from start 0 with the loading dialog, since firstLoadFlag is still
		// false; ads and announcements load in parallel on their own threads.
		new GroupPurchaseAsyncTask(this).execute("");
		getAdPicture();
		getAnnouncement();
	}

	@Override
	protected void onRestart() {
		// On returning to this screen, the list is reloaded from the first page and replaced, and
		// firstLoadFlag is reset so the loading dialog shows again; ads are not fetched again,
		// only the announcement.
		upFlag = true;// 标识数据刷新还是加载更多
		firstLoadFlag = false;// 标记是否首次访问
		start = 0;
		new GroupPurchaseAsyncTask(this).execute("");
		getAnnouncement();
		super.onRestart();
	}

	@Override
	public void setListener() {
		lvGroupPurchase
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracting one maps the clicked row to the data list, so row position 1
						// reads index 0; the bean is kept in startNextBean for the handler to pass
						// on once the coupon passes its check.
						startNextBean = groupPurchaseBeans.get(position - 1);// 跳转到团购详情界面需要的数据实体类
						String couponId = startNextBean.getCouponid();// 获取团购ID
						new PurchaseDetalAsyncTask(GroupPurchaseActivity.this)
								.execute(couponId);
					}
				});

		ptrlvGroupPurchase
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						upFlag = true;// 标识数据刷新还是加载更多
						// canLoadMore stays false until this refresh's response reports its count,
						// so pull-up during the refresh only shows the all-loaded toast.
						canLoadMore = false;
						start = 0;
						new GroupPurchaseAsyncTask(GroupPurchaseActivity.this)
								.execute("");
					}

					@Override
					public void onPullUpToRefresh() {
						upFlag = false;// 标识数据刷新还是加载更多
						// canLoadMore is false after a page reported a count of zero, or while a
						// pull-down refresh is pending.
						if (canLoadMore) {
							new GroupPurchaseAsyncTask(
									GroupPurchaseActivity.this).execute("");
						} else {
							ptrlvGroupPurchase.onRefreshComplete();
							ImovieToast.show(GroupPurchaseActivity.this, "数据已全部加载完成");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imavBack:// 返回
			JumpToActivity.jumpToMain(this);
			break;
		case R.id.imavPersonalCenter:// 个人中心
			MobclickAgent.onEvent(mContext, "new_logo");
			// A member id of "0" is treated as not logged in and opens the login screen for a
			// result with request code 1; otherwise the personal center opens; both pass APPID as
			// a short 1.
			if ("0".equals(mSPUtil.getMemberId())) {
				Intent intent = new Intent(this, LoginUI.class);
				intent.putExtra("APPID", (short) 1);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(this,
						MoviePersonalCenterActivity.class);
				intent.putExtra("APPID", (short) 1);
				startActivity(intent);
			}
			break;
		case R.id.announcement_tv:
		case R.id.announcement_ib:
			Intent intent = new Intent(this,AnnouncementActivity.class);
			// Passes the last announcement result stored by getAnnouncement.
			intent.putExtra("annouBeans", annouBeans);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 
	 * 查询小广告
	 */
	private void getAdPicture() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// Queries the ads for position id 20 and delivers the parsed list through a SET_AD
				// message; any exception, including a parse error, is only printed, so the ad
				// strip is simply not updated.
				params.add(new BasicNameValuePair("pid", "20"));
				LanbeliaRequest lanbeliaRequest = null;
				String result = null;
				try {
					lanbeliaRequest = new LanbeliaRequest(mContext);
					result = lanbeliaRequest.getJSON(params, "ad", "api",
							"get_ad");
					Type cvbType = new TypeToken<ResultCommentBean<ADBean>>() {
					}.getType();
					ResultCommentBean<ADBean> resultB = new Gson().fromJson(
							result, cvbType);
					if (resultB != null) {
						List<ADBean> list = resultB.getData();
						message = Message.obtain();
						message.what = SET_AD;
						message.obj = list;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 从服务器获取公告信息
	 */
	private void getAnnouncement(){
		new Thread(){
			@Override
			public void run() {
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				// Requests up to 50 announcements from offset 0.
				strParams.add(new BasicNameValuePair("limit", "50"));
				strParams.add(new BasicNameValuePair("start", "0"));
				String jsonStr = null;
				try {
					LanbeliaRequest lanbeliaRequest = new LanbeliaRequest(getApplicationContext());
					jsonStr = lanbeliaRequest.getJSON(strParams, "traffic", "api", "announcementlist");
					java.lang.reflect.Type type = new TypeToken<ResultCommentBean<AnnouncementBean>>(){}.getType();
					ResultCommentBean<AnnouncementBean> resuleBean = new Gson().fromJson(jsonStr, type);
					// Only a result code of 1 with at least one item stores annouBeans and shows
					// the bar; annouBeans is written on this thread and read by the handler after
					// the message arrives.
					if (resuleBean != null && resuleBean.getResult() == 1 && resuleBean.getData() != null && resuleBean.getData().size() > 0) {
						annouBeans = resuleBean;
					    handler.sendEmptyMessage(SET_ANNOUNCEMENT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 隐藏提示对话框
	 * 
	 */
	private void dismissLoadingDataDialog() {
		// Only a dialog that is showing is dismissed and forgotten; clearing the reference makes
		// the next PurchaseDetalAsyncTask create a fresh dialog.
		if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
			loadingDataDialog.dismiss();
			loadingDataDialog = null;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without reaching super, so the default back handling in
		// Activity.onKeyDown is skipped; leaving goes through imavBack, which jumps to the main
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * listView条目点击之后查询这个团购详情的异步任务
	 * 
	 * 
	 */
	private class PurchaseDetalAsyncTask extends
			AsyncTask<String, String, String> {
		private Context context;

		public PurchaseDetalAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Reuses the dialog when one is still referenced, and creates one only after
			// dismissLoadingDataDialog has cleared it.
			if (loadingDataDialog == null) {// 如果这个对话框没有创建，那么首先创建
				loadingDataDialog = new LoadingDataDialog(context);
			}
			loadingDataDialog.show();// 每次显示前都让它显示出来
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			strParams.add(new BasicNameValuePair("couponid", params[0]));
			String json = null;
			try {
				json = lanbeliaRequest.getJSON(strParams, "coupon", "api",
						"coupon_info");
			} catch (IOException e) {
				// On failure json stays null; Gson returns null for null input, so onPostExecute
				// does nothing beyond the toast posted here.
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);// 返回访问服务器失败
				e.printStackTrace();
			} catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);// 访问团购服务器超时
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissLoadingDataDialog();
			ObjectResultBean<PurchaseDetailBean> resultBean = null;// 接收返回数据
			// 定义反序列化时，PurchaseDetailBean的type类型
			Type pdBeanType = new TypeToken<ObjectResultBean<PurchaseDetailBean>>() {
			}.getType();
			try {
				resultBean = new Gson().fromJson(result, pdBeanType);// 反序列化
			} catch (JsonSyntaxException e1) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);// 返回JSON数据错误
				e1.printStackTrace();
			}
			if (resultBean != null) {
				if (1 == resultBean.getResult()) {// 团购实体类查询成功
					PurchaseDetailBean purchaseDetalBean = resultBean.getData();
					// The expiry decision rests on the raw JSON length: a successful reply under
					// 100 characters, say 60, is treated as expired and triggers a toast and a
					// full reload, while a 500-character reply opens the detail screen.
					if (100 > result.length()) {// 该团购优惠券已过期
						handler.sendEmptyMessage(MSG_WHAT_COUPON_NONE_REFUSH_DATA);
					} else {
						handler.sendEmptyMessage(MSG_WHAT_COUPON_HAVE_START_NEXT);// 该团购优惠券有效，启动下个界面
					}
				} else if (resultBean.getResult() == 0) {
					Message message = Message.obtain();
					message.obj = resultBean.getError_msg();
					message.what = MSG_WHAT_ERROR_RETURN;// 返回出现错误
					handler.sendMessage(message);
				}
			}
			super.onPostExecute(result);
		}
	}

	PurchaseDetailBean startNextBean;

	/**
	 * 异步任务加载listView
	 * 
	 * 
	 */
	private class GroupPurchaseAsyncTask extends
			AsyncTask<String, String, String> {
		private Context context;

		public GroupPurchaseAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// The dialog appears only on the first load of a cycle, and firstLoadFlag then turns
			// true; later refreshes and load-mores rely on the pull indicator alone.
			if (!firstLoadFlag) {
				loadingDataDialog = new LoadingDataDialog(
						GroupPurchaseActivity.this);
				loadingDataDialog.show();
				firstLoadFlag = !firstLoadFlag;
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			// Asks for limit (10) coupons from offset start; moduleid, sort and type are fixed.
			strParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			strParams.add(new BasicNameValuePair("start", String.valueOf(start)));
			strParams.add(new BasicNameValuePair("moduleid", "6"));
			strParams.add(new BasicNameValuePair("sort", "1"));
			strParams.add(new BasicNameValuePair("type", "1"));
			String json = null;
			try {
				json = lanbeliaRequest.getJSON(strParams, "coupon", "api",
						"coupon_list");
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);// 返回访问服务器失败
				e.printStackTrace();
			} catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);// 访问团购服务器超时
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissLoadingDataDialog();
			ResultBean<PurchaseDetailBean> resultBean = null;// 接收返回数据
			// 定义反序列化时，PurchaseDetailBean的type类型
			Type gpBeanType = new TypeToken<ResultBean<PurchaseDetailBean>>() {
			}.getType();
			try {
				resultBean = new Gson().fromJson(result, gpBeanType);// 反序列化
			} catch (JsonSyntaxException e1) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);// 返回JSON数据错误
				e1.printStackTrace();
			}
			if (resultBean != null) {
				if (1 == resultBean.getResult()) {// 团购实体类查询成功
					DataBean<PurchaseDetailBean> dataBean = resultBean
							.getData();
					if (dataBean != null) {
						// Pagination advances by the count the server reports: a first page with
						// count 10 moves start from 0 to 10, so the next pull-up requests
						// start=10; a page with count 0 leaves start unchanged and turns
						// canLoadMore off.
						start += dataBean.getCount();// 数据开始加载的位置向后移动
						canLoadMore = dataBean.getCount() == 0 ? false : true;
						if (upFlag) { // 如果此标识为true，表示当前是刷新数据
							// A refresh (upFlag true) empties the list before appending; a
							// load-more only appends.
							groupPurchaseBeans.removeAll(groupPurchaseBeans);
						}
						// 把从服务器端加载回来的团购详情类列表加入到团购详情类列表中
						groupPurchaseBeans.addAll(dataBean.getList());
					}
					ptrlvGroupPurchase.onRefreshComplete();
					adapter.notifyDataSetChanged();
					// An empty result shows the placeholder and leaves the list in its current
					// visibility.
					if (groupPurchaseBeans.size() == 0) {
						rellEmptyView.setVisibility(View.VISIBLE);
					} else {
						ptrlvGroupPurchase.setVisibility(View.VISIBLE);
					}
				} else if (resultBean.getResult() == 0) {
					Message message = Message.obtain();
					message.obj = resultBean.getError_msg();
					message.what = MSG_WHAT_ERROR_RETURN;// 返回出现错误
					handler.sendMessage(message);
				}
			}
			// Any null or non-1 result still ends the pull indicator, so it does not keep spinning
			// after a network, JSON or server error.
			if (resultBean == null || 1 != resultBean.getResult()) {
				ptrlvGroupPurchase.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 该类用来接收异步任务返回的handler信息
	 * 
	 * 
	 */
	private class MyHandler extends Handler {
		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			String content = "";
			List<ADBean> list;
			switch (msg.what) {
			case SET_AD:
				 // The list comes from getAdPicture's SET_AD message.
				 list = (List<ADBean>) msg.obj;
				 advertising.setADList(list);
				break;
			case MSG_WHAT_ERROR_NETWORK:// 访问服务器失败
				// Each error case also dismisses the loading dialog, since the task that posted it
				// may have shown one.
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_network);
				break;
			case MSG_WHAT_ERROR_TIMEOUT:// 服务器访问超时
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_timeout);
				break;
			case MSG_WHAT_ERROR_JSON:// 返回JSON错误
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_json);
				break;
			case MSG_WHAT_ERROR_RETURN:// 后台返回错误信息
				dismissLoadingDataDialog();
				// msg.obj is the server's error_msg; a null message shows no toast.
				if (msg.obj != null) {
					content = msg.obj.toString();
					ImovieToast.show(context, content);
				}
				break;
			case MSG_WHAT_COUPON_HAVE_START_NEXT:
				// Opens the detail screen with the row bean picked at click time, not with the
				// detail data just fetched.
				Intent intent = new Intent(GroupPurchaseActivity.this,
						PurchaseDetailActivity.class);
				intent.putExtra("groupPurchaseBean", startNextBean);
				startActivity(intent);
				break;
			case MSG_WHAT_COUPON_NONE_REFUSH_DATA:
				content = "优惠卷已过期！";
				ImovieToast.show(context, content);
				// An expired coupon resets paging and firstLoadFlag so the whole list reloads from
				// offset 0 with the loading dialog.
				upFlag = true;// 标识数据刷新还是加载更多
				firstLoadFlag = false;// 标记是否首次访问
				start = 0;
				new GroupPurchaseAsyncTask(context).execute("");
				break;
			case SET_ANNOUNCEMENT:
				List<AnnouncementBean> beans = annouBeans.getData();
				announcementRL.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				// Titles are joined with five tabs after each, so titles "A" and "B" become "A" +
				// five tabs + "B" + five tabs for the marquee.
				for(AnnouncementBean bean : beans){
					sb.append(bean.getTitle() + "\t\t\t\t\t");
				}
				announcementTV.setText(sb.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
