/*
 * Home screen listing films in two tabs, now showing (type 1) and coming soon (type 2), chosen by
 * two head buttons. getMovieList fetches up to limit films of the current type on a plain thread,
 * appends them to the matching list, and always posts GET_HOT_MOVIE so setHeadData refreshes the
 * horizontal gallery and the stills ViewPager. The gallery and pager stay aligned by position:
 * tapping a gallery item pages the pager, and each page change fills the summary panel through
 * setData and moves the gallery selection. myHandler shows a loading dialog around each fetch, a
 * broadcast receiver updates subscription flags in the coming-soon list, and a RED_CIRCLE message
 * that reposts itself refreshes the news flag.
 */
package com.bririvio.imovie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.lanbelia.panel.ElasticInterpolator;
import com.lanbelia.panel.Panel;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.MainViewPageAdapter;
import com.bririvio.imovie.adapter.MultiFilmAdapter;
import com.bririvio.imovie.bean.DataBean;
import com.bririvio.imovie.bean.ResultBean;
import com.bririvio.imovie.interfaces.HorizontalListViewLoad;
import com.bririvio.imovie.interfaces.MianViewPageItemOnclick;
import com.bririvio.imovie.utils.JumpToActivity;
import com.bririvio.imovie.utils.Log;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LanbeliaRatingBar;
import com.bririvio.imovie.view.MainCenterImageView;
import com.bririvio.imovie.view.MainHorizontalListView;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.bean.MovieListBean;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.bririvio.personal.widget.HaveNewsImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity implements Panel.OnPanelListener, HorizontalListViewLoad{

	/**
	 * Posted from getMovieList's finally block on success and failure alike, so the head views
	 * refresh even when nothing was added.
	 */
	protected static final int GET_HOT_MOVIE = 10;
	protected static final int TOAST_MESSAGE = 11;
	private static final int RED_CIRCLE = 69;
	
	private Context mContext;
	// 读取数量
	private static final short limit = 30;

	private Panel topPanel;
	private Panel bottomPanel;
	private LinearLayout headButtonBG;
	private MainHorizontalListView mGallery;
	private MultiFilmAdapter hotMovieAdapter;
	private MultiFilmAdapter comingSoonAdapter;
	private ViewPager viewPage;
	private ArrayList<MovieListBean> hotMovies;
	private ArrayList<MovieListBean> comingSoons;
	private MainViewPageAdapter viewPageAdapter;
	
	private MainCenterImageView cover;
	private LinearLayout centerIsHotLL;
	private RelativeLayout centerNotHotLL;
	private TextView rank;
	private TextView watchNumberTV;
	private LanbeliaRatingBar rankBar;
	private TextView name;
	private TextView director;
	private TextView actor;
	private TextView tags;
	private TextView area;
	private TextView duration;
	private TextView playtime;
	private HaveNewsImageView news_flag;
	
	/**
	 * Sent as the request's "type" parameter; the head buttons keep it in step with isHot, with 1
	 * when isHot is true and 2 otherwise.
	 */
	private int type = 1;// 1--热映 2--即将上映
	/**
	 * A value of 0 makes the next setHeadData build a new pager adapter and attach its click
	 * listener; it then becomes -1, so later calls only notify. A tab switch resets it to 0.
	 */
	private int startPosition = 0;
	/**
	 * Chooses which list drives the gallery, the pager, the summary panel and the tap handling in
	 * onPageSelected.
	 */
	private boolean isHot = true;
	
	/**
	 * UI界面的处理
	 * */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_HOT_MOVIE:
				setHeadData();
				break;
			case TOAST_MESSAGE:
				ImovieToast.show(mContext, errorStr);
				break;
			case RED_CIRCLE:
				if (news_flag != null) {
					news_flag.setIsVisible();
				}
				Message mmessage = new Message();
				mmessage.what = RED_CIRCLE;
				// 120000 ms is two minutes; the loop keeps going until onDestroy removes the
				// pending message.
				mHandler.sendMessageDelayed(mmessage,120000);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, context and myHandler are set before super.onCreate, which may run the
		// findViewById, initData and setListener hooks that need the inflated views and the dialog
		// handler.
		setContentView(R.layout.activity_main);
		mContext = getApplicationContext();
		myHandler = new ImovieHandler(this);
		super.onCreate(savedInstanceState);
		
		// Starts the RED_CIRCLE loop that refreshes the news flag every two minutes.
		mHandler.obtainMessage(RED_CIRCLE).sendToTarget();
	}

	@Override
	public void findViewById() {
		bottomPanel = (Panel)findViewById(R.id.bottomPanel);
		bottomPanel.setOnPanelListener(this);
		bottomPanel.setInterpolator(new ElasticInterpolator(1, 1.0f, 0.3f));
		headButtonBG = (LinearLayout) findViewById(R.id.layout_head_coming_soon_button_bg);
		mGallery = (MainHorizontalListView) findViewById(R.id.activity_main_layout_head_ga);
		viewPage = (ViewPager) findViewById(R.id.activity_mian_stills_iv_vp);
		cover = (MainCenterImageView) findViewById(R.id.activity_main_summary_cover);
		centerIsHotLL = (LinearLayout) findViewById(R.id.activity_main_center_ishot_ll);
		centerNotHotLL = (RelativeLayout) findViewById(R.id.activity_main_center_nothot_ll);
		rank = (TextView) findViewById(R.id.activity_main_summary_rank);
		rankBar = (LanbeliaRatingBar) findViewById(R.id.activity_main_summary_bar);
		rankBar.setIsIndicator(true);
		rankBar.setMax(10);
		watchNumberTV = (TextView) findViewById(R.id.activity_main_watch_number_tv);
		name = (TextView) findViewById(R.id.activity_main_summary_name);
		director = (TextView) findViewById(R.id.activity_main_summary_director);
		actor = (TextView) findViewById(R.id.activity_main_summary_actor);
		tags = (TextView) findViewById(R.id.activity_main_summary_tags);
		area = (TextView) findViewById(R.id.activity_main_summary_area);
		duration = (TextView) findViewById(R.id.activity_main_summary_duration);
		playtime = (TextView) findViewById(R.id.activity_main_summary_playtime);
		news_flag=(HaveNewsImageView)findViewById(R.id.news_flag);
	}
	
	@Override
	public void initData() {
		// The lists and adapters must exist before getMovieList, because the fetch thread appends
		// into these same list instances that the adapters were given.
		hotMovies = new ArrayList<MovieListBean>();
		hotMovieAdapter = new MultiFilmAdapter(mContext, hotMovies);
		comingSoons = new ArrayList<MovieListBean>();
		comingSoonAdapter = new MultiFilmAdapter(mContext, comingSoons);
		// type starts at 1, so the now-showing list is the first one loaded.
		getMovieList();
		mGallery.setAdapter(hotMovieAdapter);
		IntentFilter filter = new IntentFilter("com.bririvio.imovie.rss");
		registerReceiver(new SetRSSBC(), filter);
	}

	@Override
	public void setListener() {
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Paging the ViewPager fires onPageSelected, which updates the summary and the
				// gallery selection.
				view.setSelected(true);
				viewPage.setCurrentItem(position);
			}
		});
		
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (isHot) {
					// position indexes the active list, the same list the current pager adapter
					// was built from.
					setData(hotMovies.get(position));
				}else {
					setData(comingSoons.get(position));
				}
				mGallery.setSelection(position);
				// Selecting the last page, for example position 29 when 30 films are loaded, calls
				// loadMore.
				if (position + 1 == (isHot ? hotMovies.size() : comingSoons.size())) {
					loadMore();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Both adapters report the gallery's end through toLoad, which goes to the same loadMore
		// path as the pager.
		hotMovieAdapter.setHorizontalListViewLoad(this);
		comingSoonAdapter.setHorizontalListViewLoad(this);
	}

	/**
	 * 图片滚动视图（ViewPage）的单击。
	 * */
	private void setViewPageOnClick() {
		// The listener belongs to the adapter instance, so setHeadData calls this method each time
		// it builds a new pager adapter.
		viewPageAdapter.setOnItemClickLinsenter(new MianViewPageItemOnclick() {
			@Override
			public void itemOnClick(int position) {
				// Both lists plus isHot are passed so the detail screen can tell which list
				// position refers to.
				Intent intent = new Intent(mContext, MovieInformationActivity.class);
				intent.putExtra("hotMovies", hotMovies);
				intent.putExtra("comingSoons", comingSoons);
				intent.putExtra("isHot", isHot);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_main_home_bt:
			JumpToActivity.jumpToMain(this);
			break;
		case R.id.activity_main_personal_bt:
			// A member id of "0" is treated as not logged in, so the login screen is started for
			// result with request code 1.
			if ("0".equals(mSPUtil.getMemberId())){
				Intent loginIntent = new Intent(this, LoginUI.class);
				loginIntent.putExtra("APPID", (short) 1);
				startActivityForResult(loginIntent, 1);
			}else {
				Intent intent = new Intent(this, MoviePersonalCenterActivity.class);
				intent.putExtra("APPID", (short) 1);
				startActivity(intent);
			}
			break;
		case R.id.layout_head_hot_button:// 热映样式
			// Only a real tab change acts. Clearing viewPageAdapter and resetting startPosition
			// make setHeadData build a fresh pager adapter for the new list.
			if (!isHot) {
				isHot = true;
				headButtonBG.setBackgroundResource(R.drawable.activity_main_layout_head_releasing);
				type = 1;
				mGallery.setAdapter(hotMovieAdapter);
				viewPageAdapter = null;
				startPosition = 0;
				// An empty list is fetched; a filled one is shown again without a network request,
				// so the append in getMovieList does not repeat films.
				if (hotMovies.size() < 1) {
					getMovieList();
				}else {
					setHeadData();					
					mGallery.setSelection(0);
				}
			}
			break;
		case R.id.layout_head_coming_soon_button:// 即将上映样式
			if (isHot) {
				isHot = false;
				headButtonBG.setBackgroundResource(R.drawable.activity_main_layout_head_will_release);
				type = 2;
				mGallery.setAdapter(comingSoonAdapter);
				viewPageAdapter = null;
				startPosition = 0;
				if (comingSoons.size() < 1) {
					getMovieList();
				}else {
					setHeadData();
					mGallery.setSelection(0);
				}
			}
			break;
		default:
			break;
		}
	}

	private void setData(MovieListBean bean) {
		cover.recycle();
		cover.setUrl(bean.getCover());
		cover.reload();
		if (isHot) {
			centerIsHotLL.setVisibility(View.VISIBLE);
			centerNotHotLL.setVisibility(View.GONE);
			rank.setText(bean.getRank());
			// rank must parse as a float; for example "8.6" shows as 8.6 text and 4.3 on the bar.
			rankBar.setRating(Float.parseFloat(bean.getRank()) / 2);
		}else {
			centerIsHotLL.setVisibility(View.GONE);
			centerNotHotLL.setVisibility(View.VISIBLE);
			watchNumberTV.setText(bean.getWatch());
		}
		name.setText(bean.getName());
		// noData puts a placeholder in place of null or empty fields, so each label still shows a
		// value.
		director.setText("导演：" + noData(bean.getDirector()));
		actor.setText("主演：" + noData(bean.getActor()));
		tags.setText("类型：" + noData(bean.getCategory()));
		area.setText("地区：" + noData(bean.getArea()));
		duration.setText("时长：" + noData(bean.getDuration()));
		playtime.setText("上映时间：" + noData(bean.getPlaytime()));
	}
	
	/**
	 * 无数据，显示
	 * */
	private String noData(String str) {
		// TextUtils.isEmpty is true for both null and "".
		return TextUtils.isEmpty(str) ? "暂无数据" : str;
	}
	
	/**
	 * Both branches have the same shape: on a first load after a reset, build the pager for the
	 * active list and show its first film; otherwise only notify the existing adapters of appended
	 * items.
	 */
	private void setHeadData() {
			if (isHot) {
				hotMovieAdapter.notifyDataSetChanged();
				if (startPosition == 0) {
					viewPageAdapter = new MainViewPageAdapter(this, hotMovies);
					viewPage.setAdapter(viewPageAdapter);
					mGallery.setSelection(0);
					if (hotMovies.size() > 0) {
						setData(hotMovies.get(0));
					}
				}else {
					viewPageAdapter.notifyDataSetChanged();
				}
			}else {
				comingSoonAdapter.notifyDataSetChanged();
				if (startPosition == 0) {
					viewPageAdapter = new MainViewPageAdapter(this, comingSoons);
					viewPage.setAdapter(viewPageAdapter);
					mGallery.setSelection(0);
					if (comingSoons.size() > 0) {
						setData(comingSoons.get(0));
					}
				}else {
					viewPageAdapter.notifyDataSetChanged();
				}
			}
		// This runs even when the list came back empty, so startPosition becomes -1 and the next
		// call only notifies.
		if (startPosition == 0) {
			setViewPageOnClick();
			startPosition = -1;
		}
	}
	
	/**
	 * Gallery 加载更多时响应的方法。
	 * */
	@Override
	public void toLoad() {
		loadMore();
	}
	
	private void loadMore() {
	}

	private void getMovieList() {
		final int reqType = type;
		final boolean reqHot = isHot;
		new Thread(){
			@Override
			public void run() {
				// This runs off the UI thread, so the dialog is driven through myHandler, which
				// was created on the main thread in onCreate.
				myHandler.sendEmptyMessage(ImovieHandler.SHOW_DIALOG);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));
				// type and isHot are captured when the request starts, so switching tabs during a
				// request still files results into the list that was asked for.
				strParams.add(new BasicNameValuePair("type", new StringBuilder(String.valueOf(reqType)).toString()));
				String result = null;
				try {
					result = new LanbeliaRequest(getApplicationContext()).getJSON(strParams, "movie_recommand");
					Log.saveToSD("main.txt", result);
					Gson gson = new Gson();
					java.lang.reflect.Type resultBean = new TypeToken<ResultBean<MovieListBean>>() {}.getType();
					ResultBean<MovieListBean> movieList = gson.fromJson(result, resultBean);
					if (movieList != null) {
						if (1 == movieList.getResult()) {
							DataBean<MovieListBean> movieData = movieList.getData();
							if (movieData != null) {
								if (reqHot) {
									// The list is filled here, and the adapters learn of it only
									// when GET_HOT_MOVIE reaches the main thread.
									hotMovies.addAll(movieData.getList());
								}else {
									comingSoons.addAll(movieData.getList());
								}
							}
						}else if (0 == movieList.getResult()) {
							message = Message.obtain();
							message.what = TOAST_MESSAGE;
							// errorStr is set before the message is handled, and the TOAST_MESSAGE
							// case reads it on the main thread.
							errorStr =  movieList.getError_msg();
							mHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					message = Message.obtain();
					message.what = TOAST_MESSAGE;
					// IOException maps to the network text and TimeoutException to the timeout
					// text; other exceptions only print a stack trace and show no toast.
					if (e instanceof IOException) {
						errorStr =  mContext.getResources().getString(R.string.error_network);
						mHandler.sendMessage(message);
					}else if (e instanceof TimeoutException) {
						errorStr =  mContext.getResources().getString(R.string.error_timeout);
						mHandler.sendMessage(message);
					}
					e.printStackTrace();
				}finally{
					// The finally block always refreshes the head views and closes the dialog,
					// even after a parse error or a failed request.
					mHandler.sendEmptyMessage(GET_HOT_MOVIE);
					myHandler.sendEmptyMessage(ImovieHandler.STOP_DIALOG);
				}
			};
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_T:
			if (topPanel != null) {
				topPanel.setOpen(!topPanel.isOpen(), false);
			}
			break;
		case KeyEvent.KEYCODE_B:
			bottomPanel.setOpen(!bottomPanel.isOpen(), true);
			break;
		// BACK returns false without calling super, so the Activity's default back handling, which
		// would close the screen, is never started.
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		// Umeng analytics needs onResume and onPause paired in every activity to time sessions.
		MobclickAgent.onResume(this);
		if (news_flag != null) {
			// Refreshes the news flag whenever the screen returns, without waiting for the
			// two-minute RED_CIRCLE loop.
			news_flag.setIsVisible();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending message stops the RED_CIRCLE loop, which would otherwise keep
		// reposting itself after the activity is gone.
		mHandler.removeMessages(RED_CIRCLE);
		super.onDestroy();
	}
	
	@Override
	public void onPanelClosed(Panel panel) {}

	@Override
	public void onPanelOpened(Panel panel) {}
	
	/**
	 * 接收订阅状态广播，更新即将上映列表中对应影片的订阅标记。
	 * */
	public class SetRSSBC extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (comingSoons != null) {
					// A missing extra yields position 0, and the check below ignores positions at
					// or beyond the list size.
					int position = intent.getIntExtra("mPosition", 0);
					// This local shadows the activity's type field. A value of 0, which is also
					// the default, clears the subscription flag; any other value sets it to 1.
					int type = intent.getIntExtra("type", 0);
					if (comingSoons != null && position < comingSoons.size()) {
						if (type == 0) {
							comingSoons.get(position).setHas_rss(0);
						}else {
							comingSoons.get(position).setHas_rss(1);
						}
					}
				}
			}
		}
	}
}
