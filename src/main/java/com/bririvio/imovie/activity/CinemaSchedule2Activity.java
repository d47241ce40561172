/*
 * Shows a paged, pull-to-refresh list of cinemas from the "movie_cinema_list" API, with a movie id
 * filter when one is given, and an ad strip loaded on a separate thread. initData starts the first
 * CinemaInfoAsyncTask, and the refresh listeners start later ones. Each task sends the shared
 * start and limit fields as paging parameters. On success it parses the reply with Gson, moves
 * start and total forward, and then either replaces or appends to cinemaInfoBeans. Failures and ad
 * results are posted to MyHandler, which closes the shared loading dialog and shows toasts.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.CinemaInfoAdapter;
import com.bririvio.imovie.bean.ADBean;
import com.bririvio.imovie.bean.DataBean;
import com.bririvio.imovie.bean.ResultBean;
import com.bririvio.imovie.bean.ResultCommentBean;
import com.bririvio.imovie.utils.JumpToActivity;
import com.bririvio.imovie.view.ButtomAdvertisingView;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.imovie.view.PersionIcon;
import com.bririvio.imovie.view.PullToRefreshBase;
import com.bririvio.imovie.view.PullToRefreshListView;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.bean.CinemaInfoBean;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 影院排期2界面 包括影院资讯
 * 
 */
public class CinemaSchedule2Activity extends BaseActivity {
	/**
	 * Wrapper that owns the pull indicator; lvCinemaInfo is its inner ListView, taken from it in
	 * initData.
	 */
	private PullToRefreshListView ptrlvCinemaInfo;
	private ListView lvCinemaInfo;

	private TextView tvTilte;// 标题
	private Activity mContext;
	private ImageView imavBack;// 返回按钮 ，并不返回只当做按钮
	private LanbeliaRequest lanbeliaRequest;
	private CinemaInfoAdapter ciAdapter;
	/**
	 * Backing list shared with ciAdapter; a pull-down refresh clears it, and every other
	 * successful load appends to it.
	 */
	private ArrayList<CinemaInfoBean> cinemaInfoBeans;
	private MyHandler handler;
	/**
	 * When this is "0", the back image shows a home icon, the personal center icon is visible, the
	 * title reads 影院资讯 and the back key is blocked.
	 */
	private String flag;
	/**
	 * Optional; when non-empty it is sent as a request parameter and passed on to the cinema
	 * detail screen.
	 */
	private String movieid;
	private ButtomAdvertisingView advertising;
	private RelativeLayout rellEmptyView;

	/**
	 * Message codes handled by MyHandler, together with SET_AD.
	 */
	private static final int MSG_WHAT_ERROR_NETWORK = 101;
	private static final int MSG_WHAT_ERROR_TIMEOUT = 102;
	private static final int MSG_WHAT_ERROR_JSON = 103;
	private static final int MSG_WHAT_ERROR_RETURN = 104;
	/**
	 * start is the offset of the next page and grows by the count the server returns, not by
	 * limit; total stays -1 until a page has arrived.
	 */
	private int start = 0;
	private int total = -1;
	private int limit = 10;
	private boolean isFirstLoadFlag = false;// 只在首次加载时显示加载对话框
	/**
	 * Set by pull-down so the next successful result replaces the list instead of appending to it.
	 */
	private boolean upFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so flag and movieid are set before anything
		// the base class runs during that call.
		setContentView(R.layout.index_cinema_info_2);
		mContext = this;
		flag = getIntent().getStringExtra("flag");
		movieid = getIntent().getStringExtra("movieid");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		ptrlvCinemaInfo = (PullToRefreshListView) findViewById(R.id.ptrlvCinemaInfo);
		advertising = (ButtomAdvertisingView) findViewById(R.id.index_cinema_info_ad_ia);
		tvTilte = (TextView) findViewById(R.id.tvTilte);
		imavBack = (ImageView) findViewById(R.id.imavBack);
		PersionIcon personalCenter = (PersionIcon) findViewById(R.id.imavPersonalCenter);
		if ("0".equals(flag)) {
			imavBack.setImageResource(R.drawable.button_inside_home);
			personalCenter.setVisibility(View.VISIBLE);
		} else {
			imavBack.setImageResource(R.drawable.button_back);
			personalCenter.setVisibility(View.GONE);
		}
		rellEmptyView = (RelativeLayout) findViewById(R.id.tvEmptyListView);
		// Kept hidden until a successful load leaves the list empty.
		rellEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		if ("0".equals(flag)) {// 排场影院资讯一样
			tvTilte.setText("影院资讯");
		} else {
			tvTilte.setText("影院排期");
		}
		lanbeliaRequest = new LanbeliaRequest(this);
		cinemaInfoBeans = new ArrayList<CinemaInfoBean>();
		handler = new MyHandler(this);
		ciAdapter = new CinemaInfoAdapter(this, cinemaInfoBeans);
		lvCinemaInfo = ptrlvCinemaInfo.getRefreshableView();
		lvCinemaInfo.setSelector(android.R.color.transparent);
		lvCinemaInfo.setDivider(getResources().getDrawable(
				R.drawable.list_fenggexian));
		lvCinemaInfo.setDividerHeight(2);
		lvCinemaInfo.setFooterDividersEnabled(false);
		lvCinemaInfo.setAdapter(ciAdapter);
		// The list stays hidden until a successful load returns at least one item.
		ptrlvCinemaInfo.setVisibility(View.GONE);
		// The first request uses start 0; because isFirstLoadFlag is still false, this task shows
		// the loading dialog.
		new CinemaInfoAsyncTask(this).execute("");
		getAdPicture();
	}

	@Override
	public void setListener() {
		lvCinemaInfo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 因为添加了头部 所以需要arg2-1
						CinemaInfoBean bean = cinemaInfoBeans.get(arg2 - 1);
						Intent intent = new Intent(CinemaSchedule2Activity.this,
								TheaterInformationActivity.class);
						intent.putExtra("data", bean);
						if (!TextUtils.isEmpty(movieid)) {
							intent.putExtra("movieid", movieid);
						}
						startActivity(intent);
					}

				});
		ptrlvCinemaInfo
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						// Resetting start to 0 and total to -1 makes the task fetch the first
						// page, and upFlag makes it replace the current items.
						upFlag = true;
						total = -1;
						start = 0;
						new CinemaInfoAsyncTask(CinemaSchedule2Activity.this)
								.execute("");
					}

					@Override
					public void onPullUpToRefresh() {
						// total stays -1 until the first successful page, so pulling up before any
						// result always fetches. With limit 10 and total 20, start reaches 20
						// after two pages and further pulls only show the toast; with total 21 and
						// start 20 one more request is made for the last item.
						if (total != -1 && total <= start) {
							ptrlvCinemaInfo.onRefreshComplete();
							ImovieToast.show(CinemaSchedule2Activity.this,
									"数据已全部加载完成");
							return;
						} else {
							new CinemaInfoAsyncTask(CinemaSchedule2Activity.this)
									.execute("");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imavBack:
			JumpToActivity.jumpToMain(this);
			break;
		case R.id.imavPersonalCenter:
			MobclickAgent.onEvent(mContext, "new_logo");
			// 未登录时先打开登录界面
			if ("0".equals(mSPUtil.getMemberId())) {
				Intent intent = new Intent(this, LoginUI.class);
				intent.putExtra("APPID", (short) 1);
				startActivityForResult(intent, 1);
			} else {
				Intent personalIntent = new Intent(this,
						MoviePersonalCenterActivity.class);
				personalIntent.putExtra("APPID", (short) 1);
				startActivity(personalIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests ads for pid "19" off the main thread and posts the parsed ADBean list as SET_AD, so
	 * the view is only touched in MyHandler; any exception is printed and no ad is set.
	 */
	private void getAdPicture() {
		new Thread() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pid", "19"));
				try {
					String result = new LanbeliaRequest(mContext).getJSON(params,
							"ad", "api", "get_ad");
					Type cvbType = new TypeToken<ResultCommentBean<ADBean>>() {
					}.getType();
					ResultCommentBean<ADBean> resultB = new Gson().fromJson(
							result, cvbType);
					List<ADBean> list = null;
					// A null parse result, for example from an empty reply, sends no message.
					if (resultB != null) {
						list = resultB.getData();
						message = Message.obtain();
						message.what = SET_AD;
						message.obj = list;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private class CinemaInfoAsyncTask extends AsyncTask<String, String, String> {
		private Context context;

		public CinemaInfoAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Only the very first task shows the dialog: isFirstLoadFlag turns true and stays
			// true, so later loads rely on the pull indicator alone.
			if (!isFirstLoadFlag) {
				loadingDataDialog = new LoadingDataDialog(
						CinemaSchedule2Activity.this);
				loadingDataDialog.show();
				isFirstLoadFlag = !isFirstLoadFlag;
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String up = params[0];

			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			// start and limit are read here on the worker thread, using whatever values the last
			// completed task left.
			strParams.add(new BasicNameValuePair("start", String
					.valueOf(start)));
			strParams.add(new BasicNameValuePair("limit", String
					.valueOf(limit)));
			if (!TextUtils.isEmpty(movieid)) {
				strParams.add(new BasicNameValuePair("movieid", movieid));
			}
			// On an IO or timeout failure json stays null; the handler shows the toast, and
			// onPostExecute still runs with null.
			String json = null;
			try {
				json = lanbeliaRequest.getJSON(strParams, "movie", "api",
						"movie_cinema_list");
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
				e.printStackTrace();
			} catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before parsing so that no outcome below leaves it on screen.
			dismissLoadingDataDialog();
			ResultBean<CinemaInfoBean> cinemaInfoListResult = null;
			try {
				Type movieListBeanType = new TypeToken<ResultBean<CinemaInfoBean>>() {
				}.getType();
				cinemaInfoListResult = new Gson().fromJson(result,
						movieListBeanType);
			} catch (JsonSyntaxException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e.printStackTrace();
			}
			// A result of 1 is success and 0 carries a server error message; any other value only
			// ends the refresh.
			if (cinemaInfoListResult != null) {
				if (1 == cinemaInfoListResult.getResult()) {
					DataBean<CinemaInfoBean> dataBean = cinemaInfoListResult
							.getData();
					if (dataBean != null) {
						// 每次加载完需要加上数量 方便获取下一组
						start += dataBean.getCount();
						// 每次加载完需要重新设置总条数，为判断此是否继续加载做依据
						total = dataBean.getTotal();
						if (upFlag) {
							cinemaInfoBeans.clear();
							cinemaInfoBeans.addAll(dataBean.getList());
							ciAdapter.setmList(cinemaInfoBeans);
							upFlag = false;
						} else {
							cinemaInfoBeans.addAll(dataBean.getList());
							ciAdapter.setmList(cinemaInfoBeans);
						}
					}
					// Ends the pull animation for a successful reply, even when dataBean is null.
					ptrlvCinemaInfo.onRefreshComplete();
					if (cinemaInfoBeans.size() == 0) {
						rellEmptyView.setVisibility(View.VISIBLE);
					} else {
						ptrlvCinemaInfo.setVisibility(View.VISIBLE);
					}
				} else if (cinemaInfoListResult.getResult() == 0) {
					Message message = Message.obtain();
					message.obj = cinemaInfoListResult.getError_msg();
					message.what = MSG_WHAT_ERROR_RETURN;
					handler.sendMessage(message);
				}
			}
			// Covers a null parse (including null json), a result of 0 and any unknown result
			// code, so the pull indicator always stops.
			if (cinemaInfoListResult == null || 1 != cinemaInfoListResult.getResult()) {
				ptrlvCinemaInfo.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Message code for the ad list posted by getAdPicture.
	 */
	private static final int SET_AD = 10;

	/** 加载中对话框，加载结束或出错时关闭 */
	private static LoadingDataDialog loadingDataDialog;

	/**
	 * Dismisses only a dialog that is showing and then drops the reference, so later calls do
	 * nothing.
	 */
	private static void dismissLoadingDataDialog() {
		if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
			loadingDataDialog.dismiss();
			loadingDataDialog = null;
		}
	}

	/**
	 * Bound to the looper of the thread that constructs it, which is where the ad thread's and
	 * task's messages are run.
	 */
	private class MyHandler extends Handler {
		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_AD:
				// msg.obj is the List<ADBean> from getAdPicture; it may be null when the reply had
				// no data.
				advertising.setADList((List) msg.obj);
				break;
			case MSG_WHAT_ERROR_NETWORK:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_network);
				break;
			case MSG_WHAT_ERROR_TIMEOUT:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_timeout);
				break;
			case MSG_WHAT_ERROR_JSON:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_json);
				break;
			case MSG_WHAT_ERROR_RETURN:
				dismissLoadingDataDialog();
				// msg.obj carries the server's error_msg; a null message shows no toast.
				if (msg.obj != null) {
					ImovieToast.show(context, msg.obj.toString());
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * For flag "0", returning false without calling super leaves the back key unhandled here, so
	 * the default back action does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("0".equals(flag)) {// 从首页入口进入时屏蔽返回键
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
