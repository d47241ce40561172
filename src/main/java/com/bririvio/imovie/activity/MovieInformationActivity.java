/*
 * Shows one movie's details from either the now-showing or the coming-soon list, and lets the user
 * page through that list in a horizontal gallery, switch lists, share, favorite, play its video,
 * open schedules or set a release reminder. onCreate reads the intent extras. initData then picks
 * the bean to show, and setData fills every view from it and starts getComment. Network calls run
 * on plain threads and report back through mHandler messages, which rebuild the comment list,
 * refresh a gallery adapter or show a toast. The shared fields movieBean, isHot, type and
 * mPosition decide which list and which movie each action works on.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.bririvio.imovie.adapter.CommentAdapter;
import com.bririvio.imovie.adapter.MultiFilmAdapter;
import com.bririvio.imovie.bean.CommentBean;
import com.bririvio.imovie.bean.DataBean;
import com.bririvio.imovie.bean.MyFavoritesDBBean;
import com.bririvio.imovie.bean.ResultBean;
import com.bririvio.imovie.bean.ResultCommentBean;
import com.bririvio.imovie.db.IMovieDB;
import com.bririvio.imovie.interfaces.HorizontalListViewLoad;
import com.bririvio.imovie.utils.AddCredit;
import com.bririvio.imovie.view.FixedHeightListView;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LanbeliaRatingBar;
import com.bririvio.imovie.view.MainHorizontalListView;
import com.bririvio.imovie.view.MainImageView;
import com.bririvio.imovie.view.MarqueeTextView;
import com.bririvio.imovie.view.ShareDialog;
import com.bririvio.imovie.view.TranslateLinearLayout;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.bean.MovieListBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovieInformationActivity extends BaseActivity implements
		Panel.OnPanelListener,HorizontalListViewLoad {
	private MainImageView cover;
	private MainHorizontalListView mGallery;
	// detail 内容;
	private MarqueeTextView name;
	private TextView rank;
	private TextView introduce;
	private TextView director;
	private TextView actor;
	private TextView tags;
	private TextView area;
	private TextView duration;
	private TextView playtime;
	private TextView wantToSeeTV;
	private ImageView avoriteIV;
	private ImageButton cinemaSchedule;
	private LinearLayout headButtonBG;
	private ImageView detailIV;
	/**
	 * True while the full introduction is shown; a click on the detail row flips it between full
	 * and cut text.
	 */
	private boolean isTestShowAll = false;
	private TextView commNumber;
	private LanbeliaRatingBar rankBar;
	// 评论
	private FixedHeightListView reviewList;
	private Button commentButton;
	private LinearLayout ratingBarLL;
	// 其他
	private MultiFilmAdapter hotMovieAdapter;
	private MultiFilmAdapter comingSoonAdapter;
	private ArrayList<MovieListBean> hotMovies;
	private ArrayList<MovieListBean> comingSoons;
	private IMovieDB favoriteDb;
	private TranslateLinearLayout translatenLL;
	/**
	 * Number of movies asked for in each getMovieList request.
	 */
	private static final int limit = 30;
	/**
	 * Introduction with four leading spaces, kept so the detail row can switch between full and
	 * cut text; it is replaced only when a movie with a non-empty introduction is shown.
	 */
	private String detailStr;
	/**
	 * Written by the getComment thread and read on the main thread when GET_COMMENT_LIST is
	 * handled, together with total.
	 */
	private List<CommentBean> beans;
	private Panel bottomPanel;
	private MovieListBean movieBean;
	/**
	 * Index of the shown movie in the active list; it is also put into the reminder broadcast.
	 */
	private int mPosition;
	/**
	 * 1 for now showing, 2 for coming soon; sent as the list type by getMovieList and kept in step
	 * with isHot by initData and the tab buttons.
	 */
	private int type = 1;
	/**
	 * Selects the active list and adapter; setData also overwrites it from the shown bean's type.
	 */
	private boolean isHot = true;
	/**
	 * Mirrors the bottom panel state; gallery clicks are ignored while it is false.
	 */
	private boolean isOpend = false;
	// 分享属性；
	private ShareDialog sDialog;
	private String shareContent;
	private String shareEmailTital;
	private Activity mContext;
	// 向添加积分对象
	private AddCredit addCredit;
	private int total;
	private UserInfoSharedPreferences mSPUtil;

	/**
	 * What codes for messages sent to mHandler from worker threads.
	 */
	private static final int GET_COMMENT_LIST = 10;
	private static final int TOAST_MESSAGE = 11;
	private static final int TO_COMMENT = 12;
	private static final int GET_HOT_MOVIE = 13;

	/**
	 * Set in onCreate so onDestroy can report how long the screen was open.
	 */
	private long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_movie_information);
		startTime = System.currentTimeMillis();
		// With a movieBean extra, initData shows that bean directly and fetches the list for its
		// tab; without one, position indexes into the passed list.
		movieBean = (MovieListBean) getIntent().getSerializableExtra(
				"movieBean");
		hotMovies = (ArrayList<MovieListBean>) getIntent().getSerializableExtra(
				"hotMovies");
		comingSoons = (ArrayList<MovieListBean>) getIntent()
				.getSerializableExtra("comingSoons");
		mPosition = getIntent().getIntExtra("position", 0);
		isHot = getIntent().getBooleanExtra("isHot", true);
		favoriteDb = new IMovieDB(this);
		myHandler = new ImovieHandler(this);
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.activity_movie_infor_anim);
		Animation am=AnimationUtils.loadAnimation(this, R.anim.narrow_in);
		rl.startAnimation(am);
		bottomPanel = (Panel) findViewById(R.id.bottomPanel);
		bottomPanel.setOnPanelListener(this);
		bottomPanel.setInterpolator(new ElasticInterpolator(1, 1f, 0.3f));
		mGallery = (MainHorizontalListView) findViewById(R.id.activity_main_layout_head_ga);
		headButtonBG = (LinearLayout) findViewById(R.id.layout_head_coming_soon_button_bg);
		detailIV = (ImageView) findViewById(R.id.activity_movie_information_detail_iv);
		translatenLL = (TranslateLinearLayout) findViewById(R.id.activity_movie_information_translatrll);
		// The comment list and its show-all button come from the TranslateLinearLayout rather than
		// from the activity layout.
		reviewList = translatenLL.getListView();
		commentButton = translatenLL.getCommentButton();
		ratingBarLL = (LinearLayout) findViewById(R.id.activity_movie_information_ratingBar_ll);
		wantToSeeTV = (TextView) findViewById(R.id.activity_informatin_want_see_tv);
		cover = (MainImageView) findViewById(R.id.activity_information_cover_iv);

		name = (MarqueeTextView) findViewById(R.id.activity_information_cover_name_tv);
		rank = (TextView) findViewById(R.id.activity_information_tank_tv);
		rankBar = (LanbeliaRatingBar) findViewById(R.id.activity_information_tank_bar);
		// Display-only bar on a scale of 10; setData feeds it half the rank.
		rankBar.setIsIndicator(true);
		rankBar.setMax(10);
		introduce = (TextView) findViewById(R.id.activity_movie_information_detail_tv);
		director = (TextView) findViewById(R.id.activity_main_summary_director);
		actor = (TextView) findViewById(R.id.activity_main_summary_actor);
		tags = (TextView) findViewById(R.id.activity_main_summary_tags);
		area = (TextView) findViewById(R.id.activity_main_summary_area);
		duration = (TextView) findViewById(R.id.activity_main_summary_duration);
		playtime = (TextView) findViewById(R.id.activity_main_summary_playtime);
		avoriteIV = (ImageView) findViewById(R.id.activity_infotmation_favorite_iv);
		cinemaSchedule = (ImageButton) findViewById(R.id.activity_movie_information_cinema_schedule);
		commNumber = (TextView) findViewById(R.id.activity_movie_information_comment_total_number);
	}

	@Override
	public void initData() {
		sDialog = new ShareDialog(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		// Missing lists become empty ones, so the adapters and the later size checks never see
		// null.
		if (hotMovies == null) {
			hotMovies = new ArrayList<MovieListBean>();
		}
		if (comingSoons == null) {
			comingSoons = new ArrayList<MovieListBean>();
		}
		hotMovieAdapter = new MultiFilmAdapter(mContext, hotMovies);
		comingSoonAdapter = new MultiFilmAdapter(mContext, comingSoons);
		mGallery.setAdapter(isHot ? hotMovieAdapter : comingSoonAdapter);
		// Without a bean, the passed list must hold an item at mPosition, or get throws.
		if (movieBean == null) {
			movieBean = isHot ? hotMovies.get(mPosition) : comingSoons
					.get(mPosition);
			mGallery.setSelection(mPosition);
		}else {
			// The list type follows the tab, so the fetched list matches the bean's category.
			type = isHot ? 1 : 2;
			getMovieList();
		}
		setData(movieBean);
		setHeadButton(isHot);
	}

	@Override
	public void setListener() {
		// Each share action reads shareContent, which setData rebuilds, so it shares whichever
		// movie is shown at click time.
		sDialog.setWeiboAction(new ShareDialog.WeiboAction() {

			@Override
			public void doAction() {
				// Analytics event tagged with the share channel.
				MobclickAgent.onEvent(mContext, "new_info_share", "微博");
				// 跳转到微博分享Activity
				Intent intent = new Intent(MovieInformationActivity.this,
						WeiboShareActivity.class);
				intent.putExtra("SHARE_CONTENT", shareContent + "@示例影讯");
				intent.putExtra("id", movieBean.getMovieid());

				startActivity(intent);
			}
		});
		sDialog.setEmailAction(new ShareDialog.EmailAction() {

			@Override
			public void doAction() {
				MobclickAgent.onEvent(mContext, "new_info_share", "邮件");
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(
						android.content.Intent.EXTRA_TEXT,
						shareContent
								+ "-本邮件发送自【昆山电影】客户端");
				intent.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						"《" + movieBean.getName()
								+ "》电影，分享自昆山电影客户端");

				// The message/rfc822 type limits the chooser to mail-capable apps, and
				// createChooser shows the picker every time.
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, "Choose Email Client"));
				// The credit request starts right after the mail app is launched, with an action
				// name and the movie id; it does not wait for the mail to be sent.
				addCredit = new AddCredit(mContext);
				addCredit
						.execute(new String[] {
								"sharecontentbymail",
								movieBean.getMovieid() });
			}
		});
		sDialog.setSmsAction(new ShareDialog.SmsAction() {

			@Override
			public void doAction() {
				MobclickAgent.onEvent(mContext, "new_info_share", "短信");
				// Opens the messaging app with the share text prefilled as sms_body.
				Intent intentmessage = new Intent(Intent.ACTION_VIEW);
				intentmessage.setType("vnd.android-dir/mms-sms");
				intentmessage.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						"分享");
				intentmessage.putExtra(
						"sms_body",
						shareContent
								+ "-本短信发送自【昆山电影】客户端");
				startActivity(intentmessage);
				// Same credit call as for mail, with the SMS action name.
				addCredit = new AddCredit(mContext);
				addCredit
						.execute(new String[] {
								"sharecontentbysms",
								movieBean.getMovieid() });
			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery taps change the shown movie only while the bottom panel is open.
				if (isOpend) {
					mPosition = position;
					mGallery.setSelection(mPosition);
					// The position indexes the list of the active tab, which matches the adapter
					// set on mGallery.
					movieBean = isHot ? hotMovies.get(mPosition) : comingSoons
							.get(mPosition);
					setData(movieBean);
				}
			}
		});
		// Both adapters report back through toLoad.
		hotMovieAdapter.setHorizontalListViewLoad(this);
		comingSoonAdapter.setHorizontalListViewLoad(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head_hot_button:
			// Only a real tab change does anything; the shown movie stays the same and only the
			// gallery list changes.
			if (!isHot) {
				isHot = true;
				headButtonBG.setBackgroundResource(R.drawable.activity_main_layout_head_releasing);
				type = 1;
				mGallery.setAdapter(hotMovieAdapter);
				// An empty list triggers a fetch; otherwise the adapter is refreshed and the
				// gallery returns to the first item.
				if (hotMovies.size() < 1) {
					getMovieList();
				} else {
					setHeadData();
					mGallery.setSelection(0);
				}
			}

			break;
		case R.id.layout_head_coming_soon_button:
			if (isHot) {
				isHot = false;
				headButtonBG
						.setBackgroundResource(R.drawable.activity_main_layout_head_will_release);
				type = 2;
				mGallery.setAdapter(comingSoonAdapter);
				if (comingSoons.size() < 1) {
					getMovieList();
				} else {
					setHeadData();
					mGallery.setSelection(0);
				}
			}
			break;
		case R.id.activity_information_back_bt:
			finish();
			break;
		case R.id.activity_information_stare_player:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The video URL is the app's base scheme plus the play endpoint with the bean's play
			// id.
			String url = LanbeliaRequest.APP_SCHME
					+ "/index.php?m=movie&c=api&a=play_movie&vid="
					+ movieBean.getPlayurl();
			Uri name = Uri.parse(url);
			intent.setDataAndType(name, "video/*");
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			// startActivity throws when no app handles the intent, so handlers are queried first
			// and a toast is shown when none exists.
			if (list != null && list.size() > 0) {
				startActivity(intent);
			} else {
				ImovieToast
						.show(mContext, "对不起，您的手机无法播放此视频！");
			}
			break;
		case R.id.activity_infotmation_favorite_ll:
			// -1 means the movie has no favorite row; any other value is the row id used for the
			// delete.
			int requestID = favoriteDb.queryFavoritesByMovieId(movieBean.getMovieid());
			if (requestID!=-1) {
				ArrayList<Integer> ids=new ArrayList<Integer>();
				ids.add(requestID);
				favoriteDb.deleteFavorites(ids);
				avoriteIV.setImageResource(R.drawable.activity_movie_information_keep_no);
				ImovieToast.show(mContext, "您已取消收藏成功！");
			} else {
				MyFavoritesDBBean bean = new MyFavoritesDBBean();
				bean.setMovieCover(movieBean.getCover());
				bean.setMovieId(movieBean.getMovieid());
				bean.setMovieName(movieBean.getName());
				bean.setMovieReleasedDate(movieBean.getPlaytime());
				// The bean's numeric type is stored as a string status.
				bean.setMovieStatus(movieBean.getType() + "");
				favoriteDb.addFavorites(bean);
				avoriteIV.setImageResource(R.drawable.activity_movie_information_keep_yes);
				ImovieToast.show(mContext, "您已收藏成功！");
			}
			break;
		case R.id.activity_movie_information_share_ll:
		case R.id.activity_movie_information_share_ib:
			// The same buttons open and close the share dialog.
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			} else {
				sDialog.show();
			}
			break;
		case R.id.activity_movie_information_detail_rl:
			if (!TextUtils.isEmpty(detailStr)) {
				if (isTestShowAll) {
					// Collapsing keeps the first 39 characters plus an ellipsis for text over 40
					// characters; a 50-character text shows 39 characters and "...".
					introduce.setText(detailStr.length() > 40 ? detailStr
							.subSequence(0, 39) + "..." : detailStr);
					detailIV.setImageResource(R.drawable.activity_movie_information_detail_down);
					isTestShowAll = false;
				} else {
					introduce.setText(detailStr);
					detailIV.setImageResource(R.drawable.activity_movie_information_detail_up);
					isTestShowAll = true;
				}
			}
			break;
		case R.id.activity_movie_information_cinema_schedule:
			Intent intentRSS;
			// Now-showing movies open the cinema schedule; coming-soon movies toggle a release
			// reminder.
			if (isHot) {
				intentRSS = new Intent(this, CinemaScheduleActivity.class);
				intentRSS.putExtra("movieid", movieBean.getMovieid());
				startActivity(intentRSS);
			} else {
				// 添加即将上映上线推送功能
				if ("0".equals(mSPUtil.getMemberId())) {
					Intent intent1 = new Intent(this, LoginUI.class);
					startActivity(intent1);
				} else {
					// The broadcast carries the gallery position and the new reminder state (1
					// set, 0 cancelled).
					Intent intent2 = new Intent("com.bririvio.imovie.rss");
					intent2.putExtra("mPosition", mPosition);
					if (movieBean.getHas_rss() == 1) {
						toRemind(0);
						// The flag is set on the shown movie; setData and the icon read
						// movieBean's flag.
						movieBean.setHas_rss(0);
						cinemaSchedule
								.setBackgroundResource(R.drawable.activity_movie_information_button_call_me);
						intent2.putExtra("type", 0);
						ImovieToast.show(mContext, "取消上线通知成功！");
					} else {
						toRemind(1);
						movieBean.setHas_rss(1);
						cinemaSchedule
								.setBackgroundResource(R.drawable.activity_movie_information_button_no_call_me);
						intent2.putExtra("type", 1);
						ImovieToast.show(mContext, "设置上线通知成功！");

					}
					sendBroadcast(intent2);
				}
			}
			break;
		case R.id.activity_movie_information_comment_bt:
			// Both comment screens use TO_COMMENT so that onActivityResult can reload comments.
			Intent intent1 = new Intent(this, CommentActivity.class);
			intent1.putExtra("movieBean", movieBean);
			startActivityForResult(intent1, TO_COMMENT);
			break;
		case R.id.activity_movie_information_to_all_review:
			Intent intent2 = new Intent(this, ReviewActivity.class);
			intent2.putExtra("movieBean", movieBean);
			startActivityForResult(intent2, TO_COMMENT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 100 from either comment screen triggers a fresh fetch of comments.
		if (TO_COMMENT == requestCode && resultCode == 100) {
			getComment();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fills every view from the bean, rebuilds shareContent, updates the favorite icon and starts
	 * a comment fetch; the bean decides isHot, so the rating bar or the want-to-see count is shown
	 * to match.
	 */
	private void setData(MovieListBean bean) {
		cover.setUrl(bean.getCover());
		cover.reload();
		isHot = bean.getType() == 1;
		if (isHot) {
			ratingBarLL.setVisibility(View.VISIBLE);
			rank.setText(bean.getRank());
			// An empty rank shows 0; otherwise the rank string must parse as a float, or this
			// throws; it is halved onto a bar whose max is 10, e.g. a rank of "8.4" gives 4.2.
			rankBar.setRating(TextUtils.isEmpty(bean.getRank()) ? 0
					: Float.parseFloat(bean.getRank()) / 2);

			wantToSeeTV.setVisibility(View.GONE);
			cinemaSchedule
					.setBackgroundResource(R.drawable.activity_movie_information_button_theater_schedule);
			shareContent = "期待了那么久，终于等来了让我心动的《"
					+ bean.getName() + "》，群星齐亮相，什么是好片，看了就知道！求结伴，求陪同！  ";
		} else {
			// For a watch count of 120, "120" (length 3) is set in italics over characters 0 to 3,
			// and the suffix from 3 to the end is set at 70% size.
			String count = bean.getWatch() + "";
			String valueStr = count + " 人想看";
			SpannableString msp = new SpannableString(valueStr);
			msp.setSpan(new RelativeSizeSpan(0.7f), count.length(),
					valueStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new StyleSpan(Typeface.ITALIC), 0,
					count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			wantToSeeTV.setText(msp);
			wantToSeeTV.setVisibility(View.VISIBLE);
			ratingBarLL.setVisibility(View.GONE);

			// The reminder icon shows the state that a tap would undo.
			if (bean.getHas_rss() == 1) {
				cinemaSchedule
						.setBackgroundResource(R.drawable.activity_movie_information_button_no_call_me);
			} else {
				cinemaSchedule
						.setBackgroundResource(R.drawable.activity_movie_information_button_call_me);
			}
			shareContent = "每看完一部电影，总会在我们心中留下某种印记，是惊艳、唏嘘、感慨，" +
					"或是吐槽？影片《" + bean.getName() + "》即将上映！"+ bean.getPlaytime() + "，让我们一起走进影院感受好片的魅力!";
		}
		shareEmailTital = "《" + bean.getName()
				+ "》电影：分享自昆山电影客户端";

		name.setText(bean.getName());
		// Empty fields show a placeholder text.
		director.setText("导演：" + noData(bean.getDirector()));
		actor.setText("主演：" + noData(bean.getActor()));
		tags.setText("类型：" + noData(bean.getCategory()));
		area.setText("地区：" + noData(bean.getArea()));
		duration.setText("时长：" + noData(bean.getDuration()));
		playtime.setText("上映时间：" + noData(bean.getPlaytime()));

		// An empty introduction hides the expand arrow and leaves detailStr as it was.
		if (TextUtils.isEmpty(bean.getIntroduce())) {
			detailIV.setVisibility(View.GONE);
			introduce.setText("    暂无数据...");
		} else {
			detailIV.setVisibility(View.VISIBLE);
			detailStr = "    " + bean.getIntroduce();
			// The initial cut matches the collapse in onClick: a 60-character detailStr shows
			// characters 0 to 38, then "...  "; shorter text gets two trailing spaces.
			introduce
					.setText(detailStr.length() > 40 ? detailStr.subSequence(0,
							39) + "...  " : detailStr + "  ");
		}
		translatenLL.setHListView(bean,this);
		// The favorite icon is checked against the database each time a movie is shown.
		if (favoriteDb.queryFavoritesByMovieId(bean.getMovieid())!=-1) {
			avoriteIV
					.setImageResource(R.drawable.activity_movie_information_keep_yes);
		} else {
			avoriteIV
					.setImageResource(R.drawable.activity_movie_information_keep_no);
		}
		getComment();
	}

	private String noData(String value) {
		return TextUtils.isEmpty(value) ? "暂无数据" : value;
	}

	private void setHeadButton(boolean hot) {
		if (hot) {
			headButtonBG
					.setBackgroundResource(R.drawable.activity_main_layout_head_releasing);
		} else {
			headButtonBG
					.setBackgroundResource(R.drawable.activity_main_layout_head_will_release);
		}
	}

	private void setHeadData() {
		if (isHot) {
			hotMovieAdapter.notifyDataSetChanged();
		} else {
			comingSoonAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Built with the no-argument constructor during activity construction, so it handles messages
	 * on the main thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_COMMENT_LIST:
				// A new adapter is built from beans each time, so the list shows whatever the last
				// fetch stored.
				CommentAdapter adapter = new CommentAdapter(
						MovieInformationActivity.this, beans);
				commNumber.setText(total + "");
				reviewList.setAdapter(adapter);
				// Only 3 comments are fetched, so the show-all button appears only when the total
				// count exceeds that.
				if (total > 3) {
					commentButton.setVisibility(View.VISIBLE);
				} else {
					commentButton.setVisibility(View.GONE);
				}
				break;
			case TOAST_MESSAGE:
				ImovieToast.show(mContext, errorStr);
				break;
			case GET_HOT_MOVIE:
				setHeadData();
				break;
			}
		};
	};

	/**
	 * Fetches the first 3 comments of movieBean on a new thread; a result of 1 stores total and
	 * beans, and a result of 0 shows the server's error message.
	 */
	public void getComment() {
		new Thread() {
			public void run() {
				Message message;
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("contentid", movieBean
						.getMovieid()));
				strParams.add(new BasicNameValuePair("status", "0"));
				strParams.add(new BasicNameValuePair("start", "0"));
				strParams.add(new BasicNameValuePair("limit", "3"));
				strParams.add(new BasicNameValuePair("order", "1"));
				try {
					String jsonStr = new LanbeliaRequest(
							getApplicationContext()).getJSON(strParams,
							"comment", "api", "commentlist");
					ResultCommentBean<CommentBean> result = new Gson()
							.fromJson(
									jsonStr,
									new TypeToken<ResultCommentBean<CommentBean>>() {
									}.getType());
					if (result != null) {
						if (1 == result.getResult()) {
							total = result.getTotal();
							beans = result.getData();
						} else if (result.getResult() == 0) {
							message = Message.obtain();
							message.what = TOAST_MESSAGE;
							errorStr = result.getError_msg();
							mHandler.sendMessage(message);
						}

					}
				} catch (Exception e) {
					message = Message.obtain();
					message.what = TOAST_MESSAGE;
					if (e instanceof IOException) {
						errorStr = mContext.getResources().getString(
								R.string.error_network);
						mHandler.sendMessage(message);
					} else if (e instanceof TimeoutException) {
						errorStr = mContext.getResources().getString(
								R.string.error_timeout);
						mHandler.sendMessage(message);
					}
					e.printStackTrace();
				} finally {
					// GET_COMMENT_LIST is sent in every outcome, so after a failure the list is
					// rebuilt from the values stored before.
					message = Message.obtain();
					message.what = GET_COMMENT_LIST;
					mHandler.sendMessage(message);
				}
			};
		}.start();
	}

	/**
	 * Tells the server to set (1) or cancel (0) the online reminder for the shown movie; the reply
	 * is ignored and failures are only printed.
	 */
	private void toRemind(final int id) {
		new Thread() {
			public void run() {
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("movieid", movieBean
						.getMovieid()));
				strParams.add(new BasicNameValuePair("method", id + ""));
				try {
					new LanbeliaRequest(getApplicationContext()).getJSON(
							strParams, "movie", "api",
							"movie_online_push_all");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Adds up to 30 movies of the current type (1 showing now, 2 coming soon) to the list for
	 * that type; results are added, not replacing the list.
	 */
	private void getMovieList() {
		final int listType = type;
		new Thread() {
			public void run() {
				// This GET_COMMENT_LIST message goes to myHandler, not mHandler, before the
				// request starts.
				Message message = Message.obtain();
				message.what = GET_COMMENT_LIST;
				myHandler.sendMessage(message);
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("limit", limit + ""));
				strParams.add(new BasicNameValuePair("type", listType + ""));
				try {
					String jsonStr = new LanbeliaRequest(
							getApplicationContext()).getJSON(strParams,
							"movie_recommand");
					ResultBean<MovieListBean> result = new Gson()
							.fromJson(
									jsonStr,
									new TypeToken<ResultBean<MovieListBean>>() {
									}.getType());
					if (result != null) {
						if (1 == result.getResult()) {
							DataBean<MovieListBean> dataBean = result.getData();
							if (dataBean != null) {
								// The list is chosen by the type requested, so switching tabs
								// during the request keeps the results in their own list.
								if (listType == 1) {
									hotMovies.addAll(dataBean.getList());
								} else {
									comingSoons.addAll(dataBean.getList());
								}
							}
						} else if (result.getResult() == 0) {
							message = Message.obtain();
							message.what = TOAST_MESSAGE;
							errorStr = result.getError_msg();
							mHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					message = Message.obtain();
					message.what = TOAST_MESSAGE;
					if (e instanceof IOException) {
						errorStr = mContext.getResources().getString(
								R.string.error_network);
						mHandler.sendMessage(message);
					} else if (e instanceof TimeoutException) {
						errorStr = mContext.getResources().getString(
								R.string.error_timeout);
						mHandler.sendMessage(message);
					}
					e.printStackTrace();
				} finally {
					// GET_HOT_MOVIE is always sent; setHeadData refreshes the adapter of the tab
					// that is active when the message is handled.
					message = Message.obtain();
					message.what = GET_HOT_MOVIE;
					mHandler.sendMessage(message);

					// This TOAST_MESSAGE also goes to myHandler and carries no text of its own.
					message = Message.obtain();
					message.what = TOAST_MESSAGE;
					myHandler.sendMessage(message);
				}
			};
		}.start();

	}

	@Override
	public void onPanelClosed(Panel panel) {
		// Panel callbacks only track open state for the gallery click check.
		isOpend = false;
	}

	@Override
	public void onPanelOpened(Panel panel) {
		isOpend = true;
	}

	@Override
	public void toLoad() {
	}

	@Override
	protected void onDestroy() {
		// Reports the time on screen, measured from onCreate, as an analytics duration.
		MobclickAgent.onEventDuration(mContext, "new_movie_detail",
				System.currentTimeMillis() - startTime);
		super.onDestroy();
	}

}
