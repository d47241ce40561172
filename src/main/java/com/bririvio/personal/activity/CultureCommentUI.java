/*
 * Lists the user's comments with pull-to-refresh paging. loadCommentList posts a page request
 * through NetworkManager, with this fragment as the JSONInterpret callback. interpret turns the
 * JSON into Comment rows and posts them to mHandler, which merges them into mData and switches
 * between the list and the empty-state image. isRefresh decides whether a page replaces or extends
 * mData, and total_comments decides whether pulling up may fetch more. Each onResume clears the
 * list and reloads from offset 0.
 */
package com.bririvio.personal.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.view.pullrefreshview.PullToRefreshBase;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.bririvio.personal.R;
import com.bririvio.personal.adapter.CultureCommentAdapter;
import com.bririvio.personal.bean.Comment;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>类型:类</p> 
 * <p>描述:评论</p>
 */
public class CultureCommentUI extends Fragment implements JSONInterpret {
	private ProgressDialog mProgressDialog;

	private PullToRefreshListView mCommentListView;
	private ListView mListView;
	private CultureCommentAdapter mCommentAdapter;
	private UserInfoSharedPreferences mSPUtil;
	private NetworkManager mNetworkManager;
	private Context mContext;
	/**
	 * The same list object is given to the adapter in onCreate, so changes here show up after
	 * notifyDataSetChanged.
	 */
	private List<Comment> mData;
	private ImageView mContentNull;
	/**
	 * True means the next delivered page replaces mData, and false means it is appended.
	 */
	private boolean isRefresh;
	private TextView mNumberTV;
	/**
	 * Server-side count taken from the last response's "total"; it keeps its old value when a
	 * response omits it.
	 */
	private int total_comments;
	private static final int LIMIT = 10;
	/**
	 * Message codes: 11 shows the progress dialog, 22 hides it, and 33 carries a parsed page of
	 * rows in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:// 开启进度条
				// The dialog is created once and then reused by showing it again.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else
					mProgressDialog.show();
				break;

			case 22:// 关闭进度条
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;
			case 33:
				List<Comment> rows = (List<Comment>) msg.obj;
				// An empty page leaves mData untouched, even on refresh; callers clear mData
				// before a refresh request anyway.
				if (rows.size() > 0) {
					if (isRefresh) {
						mData.clear();
					}
					mData.addAll(rows);
				}
				// Stops the pull spinner in both the empty and non-empty cases.
				mCommentListView.onRefreshComplete();
				mCommentAdapter.notifyDataSetChanged();
				if (mData.size() > 0) {
					mCommentListView.setVisibility(View.VISIBLE);
					mContentNull.setVisibility(View.INVISIBLE);
					// Shows the server total, not the number of rows loaded so far.
					mNumberTV.setText("共" + total_comments + "条");
				} else {
					mCommentListView.setVisibility(View.INVISIBLE);
					mContentNull.setVisibility(View.VISIBLE);
					mNumberTV.setText("共0条");
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before the adapter, which keeps this same list.
		mData = new ArrayList<Comment>();
		mContext = getActivity();
		mCommentAdapter = new CultureCommentAdapter(mContext, mData);
		mSPUtil = UserInfoSharedPreferences.getInstance(mContext);
		mNetworkManager = NetworkManager.getInstance(mContext);
		// The first load counts as a refresh, so its rows replace anything in mData.
		isRefresh = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls. On reuse it is detached from its
		// old parent, because a View with a parent cannot be added to another container.
		if (view == null) {
			view = inflater.inflate(R.layout.culture_comment, container, false);
			mCommentListView = (PullToRefreshListView) view
					.findViewById(R.id.refreshlist);
			mListView = mCommentListView.getRefreshableView();
			mListView.setAdapter(mCommentAdapter);
			mContentNull = (ImageView) view
					.findViewById(R.id.not_comments_img);
			mNumberTV = (TextView) view.findViewById(R.id.number);
			
			
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// Re-registering each time replaces the previous refresh listener.
		setListener();
		// Clearing first makes mData.size() zero, so the reload starts at offset 0.
		mData.clear();
		mCommentAdapter.notifyDataSetChanged();
		loadCommentList(mData.size(), LIMIT);
		super.onResume();
	}

	private void setListener() {
		mCommentListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						isRefresh = true;
						mData.clear();
						mCommentAdapter.notifyDataSetChanged();
						loadCommentList(0, LIMIT);
					}

					@Override
					public void onPullUpToRefresh() {
						// Loads more only while the server reports more rows than are loaded. With
						// total 23 and 20 loaded, it asks for start 20, limit 10, and gets the
						// last 3.
						if (total_comments > mData.size()) {
							isRefresh = false;
							loadCommentList(mData.size(), LIMIT);
						} else {
							Toast.makeText(mContext, "无更多内容",
									Toast.LENGTH_SHORT).show();
							mCommentListView.onRefreshComplete();
						}
					}

				});

	}

	/**
	 * start is a row offset and limit is the page size; appid and moduleid are fixed at "7" and
	 * showall at "0".
	 */
	private void loadCommentList(int start, int limit) {
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("appid", "7"));
		postParams.add(new BasicNameValuePair("userid", mSPUtil.getMemberId()));
		postParams.add(new BasicNameValuePair("showall", "0"));
		postParams.add(new BasicNameValuePair("start", start + ""));
		postParams.add(new BasicNameValuePair("limit", limit + ""));
		postParams.add(new BasicNameValuePair("moduleid", "7"));
		mNetworkManager.asyncPostRequest(APIProtocol.COMMENT_LIST_URL,
				postParams, null, mSPUtil.getMemberId(), "7", CultureCommentUI.this);
	}
	@Override
	public void interpret(String content) {
		try {
			JSONObject json = new JSONObject(content);
			// "total" arrives as a string and is parsed to an int.
			if (json.has("total"))
				total_comments = Integer.parseInt(json.getString("total"));
			List<Comment> rows = new ArrayList<Comment>();
			if (json.has("data")) {
				JSONArray array = json.getJSONArray("data");
				if (null != array && array.length() > 0) {
					Comment mComment;
					for (int i = 0; i < array.length(); i++) {
						JSONObject opt = array.optJSONObject(i);
						mComment = new Comment();
						mComment.setCommentid(JSONUtils.getString(opt,
								"commentid"));
						mComment.setAppid(JSONUtils.getString(opt, "appid"));
						mComment.setContentid(JSONUtils.getString(opt,
								"contentid"));
						mComment.setUsername(JSONUtils.getString(opt, "username"));
						mComment.setTitle(JSONUtils.getString(opt, "title"));
						mComment.setContent(JSONUtils.getString(opt, "content"));
						mComment.setCreatetime(JSONUtils.getString(opt,
								"createtime"));
						mComment.setStatus(JSONUtils.getInt(opt, "status"));
						mComment.setType(JSONUtils.getInt(opt, "type"));
						rows.add(mComment);
					}
				}
			}
			// Sent even when "data" is missing or empty, so the refresh spinner always stops and
			// the empty-state image can show. It is not sent if the JSON fails to parse. The rows
			// go with it, because mData may only change on the main thread.
			mHandler.obtainMessage(33, rows).sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void launchProgress() {
		// Routed through mHandler so the dialog is shown on the handler's thread, not the
		// caller's.
		mHandler.sendEmptyMessage(11);
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(22);
	}
}
