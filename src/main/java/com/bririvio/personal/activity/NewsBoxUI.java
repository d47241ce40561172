/*
 * Shows the user's message box as a pull-to-refresh list that is always filled from the local
 * MessageDB, with an optional header row that opens feedback and shows an unread-feedback badge.
 * Pulling down starts GetMessageBoxTask, and its finish broadcast makes the list reload from the
 * database and fetch the feedback count again. Tapping a message marks it read on the server and
 * locally, then routes by message type. A long press offers deletion, and the local row is removed
 * only after the server confirms. Network callbacks post to mHandler, which updates the views and
 * reloads the list.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.view.pullrefreshview.PullToRefreshBase;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.adapter.NewsBoxAdapter;
import com.bririvio.personal.bean.MessageBean;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.FeedMessageDB;
import com.bririvio.personal.db.MessageDB;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.food.FoodMessageBoxClick;
import com.bririvio.personal.imove.MovieMessageBoxClick;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.network.GetMessageBoxTask;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.talent.TalentMessageBoxClick;
import com.bririvio.personal.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsBoxUI extends Activity implements View.OnClickListener {
	/**
	 * Request code for FeedBackUI; onActivityResult matches it to fetch the feedback count again.
	 */
	private static final short FEED_REQUESTCODE = 16;
	/**
	 * Handler code posted after a confirmed single delete; the handler reloads the list from the
	 * database.
	 */
	private static final short FULSH_VIEW = 17;

	/**
	 * Handler code posted once new_flag holds the parsed feedback count.
	 */
	private static final int NEWS_FLAG = 123;

	private UserInfoSharedPreferences mSPUtil;

	private NetworkManager mNetworkManager;

	private PullToRefreshListView mListView;
	private List<MessageBean> mListData;
	private NewsBoxAdapter mAdapter;
	private MessageDB messageDB;

	private Button dele_btn;

	private Context mContext;
	private int mPosition;
	private BroadcastReceiver broadcastReceiver;

	private AlertDialog mFailAlertDialog;

	private ListView listView;

	/**
	 * String form of the list index of the feedback header row: "1" when the member id is not "0",
	 * otherwise "0". Both click listeners rewrite it on every event.
	 */
	private String position = "0";

	// number of list header rows before the first message
	private int i = 0;
	private Button back_btn;

	private FeedMessageDB feedMessageDB;
	private RelativeLayout mNews_layout_flag;
	private TextView news_info_flag;
	/**
	 * Unread feedback count from the last feedback reply; the network callback writes it and the
	 * NEWS_FLAG handler case reads it.
	 */
	private int new_flag = 0;
	private View newsboxHeadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_news_box);

		mListData = new ArrayList<MessageBean>();
		mAdapter = new NewsBoxAdapter(mContext, mListData);

		mSPUtil = UserInfoSharedPreferences.getInstance(mContext);
		mNetworkManager = NetworkManager.getInstance(mContext);
		broadcastReceiver = new OnGetMessageFinishReceive();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getString(R.string.get_message_broadcast));
		// The receiver stays live from onCreate to onDestroy, so a message-box task finishing
		// while paused still refreshes the list.
		registerReceiver(broadcastReceiver, intentFilter);
		messageDB = MessageDB.getInstance(mContext);
		// Opened once here; getAll, setMessageHasRead and deleItemMessage below all use this
		// instance.
		messageDB.open();

		feedMessageDB = FeedMessageDB.getInstance(mContext);

		initView();
		setListener();
		initData();
		// Puts the list into its refreshing state; the finish broadcast from the task started next
		// ends it through onRefreshComplete.
		mListView.setRefreshing(false);
		new GetMessageBoxTask(mContext).execute();

	}

	@Override
	protected void onResume() {

		// Fetches the badge count each time the screen comes to the front, on top of the request
		// that initData makes during onCreate.
		getFeedBack();

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void initView() {
		dele_btn = (Button) findViewById(R.id.newsbox_delete_all_btn);
		back_btn = (Button) findViewById(R.id.back_btn);
		mListView = (PullToRefreshListView) findViewById(R.id.refreshlist);
		listView = mListView.getRefreshableView();

		newsboxHeadView = View.inflate(NewsBoxUI.this, R.layout.newsbox_list_head_item, null);

		// The header row and the delete-all button appear only when the member id is not "0". The
		// header view is inflated either way, so the badge lookups below always find their views.
		if (!"0".equals(mSPUtil.getMemberId())) {
			listView.addHeaderView(newsboxHeadView);
			dele_btn.setVisibility(View.VISIBLE);
		}
		mNews_layout_flag = (RelativeLayout) newsboxHeadView.findViewById(R.id.news_layout_flag);
		news_info_flag = (TextView) newsboxHeadView.findViewById(R.id.news_info_flag);
		// The adapter is set after addHeaderView, because older ListView versions reject headers
		// added after setAdapter.
		listView.setAdapter(mAdapter);

	}

	private void initData() {
		getNewsboxMsg();
		getFeedBack();

	}

	/**
	 * Refills the same list instance the adapter holds, so notifyDataSetChanged is enough to
	 * redraw it.
	 */
	private void getNewsboxMsg() {
		mListData.clear();
		mListData.addAll(messageDB.getAll());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the read mark with no callback and marks the database row read at once, whatever the
	 * server replies.
	 */
	private void setMessageReaded(int positon) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		params.add(new BasicNameValuePair("plid", mListData
				.get(positon).getPlid() + ""));
		mNetworkManager.asyncPostRequest(APIProtocol.NEWSBOX_MSG_READED, params,
				null, null);

		messageDB.setMessageHasRead(mListData.get(positon));
	}

	private void setListener() {
		dele_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				// The results arrive later through the finish broadcast, not through this call.
				new GetMessageBoxTask(mContext).execute();
			}

			@Override
			public void onPullUpToRefresh() {
				// A pull up only reloads rows already stored locally and makes no network request.
				getNewsboxMsg();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Recomputes the offsets from the current member id on each click. Example: with a
				// member id, arg2 1 opens feedback and arg2 4 selects mListData index 4 - 2 = 2.
				if (!"0".equals(mSPUtil.getMemberId())) {
					position = "1";
					i = 2;
				} else {
					position = "0";
					i = 1;
				}

				if (position.equals(String.valueOf(arg2))) {
					Intent intent = new Intent(NewsBoxUI.this,
							FeedBackUI.class);
					startActivityForResult(intent, FEED_REQUESTCODE);

				} else {
					// Clears the new flag in memory first, so the row redraws as read before the
					// server call goes out.
					mListData.get(arg2 - i).setIsnew(0);
					mAdapter.notifyDataSetChanged();
					setMessageReaded(arg2 - i);

					// Type 0 does nothing more. Type 1 opens an article, type 7 does nothing, and
					// any other type is handed to the handler class for the current app id; other
					// app ids do nothing.
					if (mListData.get(arg2 - i).getType() != 0) {

						if (1 == mListData.get(arg2 - i).getType()) {
							// A content id of 0 means the message has no article to open.
							if (0 == mListData.get(arg2 - i).getContentid())
								Toast.makeText(getApplicationContext(),
										"无文章内容", Toast.LENGTH_SHORT).show();
							else {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								// An implicit ACTION_VIEW with this custom type is resolved to
								// whichever activity declares it; the content id is passed as a
								// string.
								intent.setType("news/ui");
								intent.putExtra("NEWS_ID", mListData
										.get(arg2 - i).getContentid()
										+ "");
								intent.putExtra("UUID", "1");
								intent.putExtra("TYPE", "5");
								startActivity(intent);
							}
						} else {
							if (7 != mListData.get(arg2 - i).getType()) {

								if (BririVioAppConfig.mAppId.equals("2")) {
									new FoodMessageBoxClick(
											mContext,
											mListData.get(arg2
													- i)).jumpToActivity();
								} else if (BririVioAppConfig.mAppId
										.equals("6")) {
									new MovieMessageBoxClick(
											mContext,
											mListData.get(arg2
													- i)).onClickFinish();
								} else if (BririVioAppConfig.mAppId
										.equals("11")) {
									new TalentMessageBoxClick(
											mContext,
											mListData.get(arg2
													- i)).toManagerLetter();
								}
							}
						}

					}

				}

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A long press does anything only when the member id is not "0", and the feedback
				// row at index 1 is ignored. It returns true so that the event is consumed and the
				// click listener does not also fire.
				if (!"0".equals(mSPUtil.getMemberId())) {
					position = "1";
					i = 2;
					if (position.equals(String.valueOf(arg2))) {

					} else {
						final MessageBean newsboxBean = mListData.get(arg2 - i);
						if (newsboxBean != null) {
							chooseOpt(newsboxBean, arg2 - i);
						}
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (dele_btn == v) {

			// Delete-all shows a prompt dialog through the handler, which message 1990 dismisses
			// five seconds later.
			mHandler.sendEmptyMessage(1989);
		} else if (back_btn == v) {
			onBackPressed();
		}
	}

	/**
	 * The position parameter here shadows the position field.
	 */
	private void chooseOpt(final MessageBean newsboxBean, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_operate);
		builder.setMessage(R.string.msg_delete_alert);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPosition = position;
				dialog.dismiss();
				// Only the server request is made here; the local row is removed in the reply
				// callback.
				deleteNewsboxMsg(newsboxBean.getPlid() + "");
			}
		});
		builder.setNegativeButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void deleteNewsboxMsg(final String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		params.add(new BasicNameValuePair("plid", id));
		mNetworkManager.asyncPostRequest(APIProtocol.NEWSBOX_MSG_DELETE,
				params, null, new JSONInterpret() {

					@Override
					public void launchProgress() {

					}

					@Override
					public void interpret(String json) {
						try {
							JSONObject jobj = new JSONObject(json);
							String result = jobj.getString("result");
							// A result of "1" deletes the row by plid and posts FULSH_VIEW so that
							// the reload runs on the handler. Any other result posts a toast
							// through handler code 1.
							if ("1".equals(result)) {
								messageDB.deleItemMessage(id);
								mHandler.sendEmptyMessage(FULSH_VIEW);
							} else {
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = getString(R.string.msg_delete_broke);
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void cancelProgress() {

					}
				});
	}

	private void deleteAllMsg() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		params.add(new BasicNameValuePair("pmtype", "2"));
		// The reply is handled by deleteAll.
		mNetworkManager.asyncPostRequest(APIProtocol.NEWSBOX_MSG_DELETE_ALL,
				params, null, new deleteAll());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result code, including a cancel, so the badge always reflects the server
		// after the user returns from feedback.
		if (requestCode == FEED_REQUESTCODE) {
			getFeedBack();
		}
	}

	private void getFeedBack() {
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		params1.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		params1.add(new BasicNameValuePair("pmtype", "1"));
		// The reply is parsed by GetNewsBoxFlag, which posts NEWS_FLAG.
		mNetworkManager.asyncPostRequest(APIProtocol.FEEDBACK_GET_URL, params1,
				null, new GetNewsBoxFlag());
	}

	class GetNewsBoxFlag implements JSONInterpret {

		@Override
		public void interpret(String json) {
			try {
				JSONObject jobj = new JSONObject(json);
				String pmnum = jobj.getString("pmnum");
				// Stored in the field before NEWS_FLAG is posted, so the handler reads the new
				// value when it updates the views.
				new_flag = Integer.parseInt(pmnum);
				mHandler.sendEmptyMessage(NEWS_FLAG);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void launchProgress() {
			mHandler.sendEmptyMessage(11);
		}

		@Override
		public void cancelProgress() {
			mHandler.sendEmptyMessage(22);
		}
	}

	/**
	 * Created at field initialisation without a Looper argument, so it runs on the thread that
	 * built the activity. Network callbacks post here to touch the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.shortToast(mContext, (String) msg.obj);
				break;
			case NEWS_FLAG:
				// Example: a count of 3 shows the badge with "3", and 0 hides it. A negative count
				// leaves the badge as it was but is still saved.
				if (new_flag == 0) {
					mNews_layout_flag.setVisibility(View.GONE);
				} else if (new_flag > 0) {
					mNews_layout_flag.setVisibility(View.VISIBLE);
					news_info_flag.setText(new_flag + "");
				}
				// Saved as a string in preferences for every value that reaches this point.
				mSPUtil.setFeedNum(new_flag + "");
				break;

			case 1989:
				mFailAlertDialog = new AlertDialog.Builder(mContext).create();
				mFailAlertDialog.setCancelable(true);

				mFailAlertDialog.setCanceledOnTouchOutside(true);

				mFailAlertDialog.show();

				Window falwindow = mFailAlertDialog.getWindow();

				// The layout is set after show() because the dialog builds its own window content
				// on first show, which this replaces.
				falwindow.setContentView(R.layout.dlg_login);

				TextView falTv = (TextView) falwindow
						.findViewById(R.id.dlg_text);
				falTv.setText(mContext.getString(R.string.msg_delete_newsbox_prompt));
				// The dismissal checks isShowing, so a dialog the user already closed is left
				// alone.
				mHandler.sendEmptyMessageDelayed(1990, 5000);
				break;

			case 1990:
				if (mFailAlertDialog != null && mFailAlertDialog.isShowing()) {
					mFailAlertDialog.dismiss();
				}
				break;

			case FULSH_VIEW:
				initData();
				break;
			}
		}
	};

	private class OnGetMessageFinishReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ends the pull indicator, then reloads messages from the database and fetches the
			// feedback count again.
			mListView.onRefreshComplete();
			initData();
		}

	}

	/**
	 * Handles the delete-all reply: on result "1" it empties the in-memory list the adapter shows,
	 * and the database is not touched here.
	 */
	class deleteAll implements JSONInterpret {

		@Override
		public void interpret(String json) {
			try {
				JSONObject jobj = new JSONObject(json);
				String result = jobj.getString("result");
				if ("1".equals(result)) {
					mListData.clear();
				} else {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = getString(R.string.msg_delete_broke);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void launchProgress() {

		}

		@Override
		public void cancelProgress() {

		}
	}

}
