/*
 * Shows a paged list of comments in a pull-to-refresh list, fetched from the comment list endpoint
 * ten at a time. onResume clears the list and asks for the first page. Pulling down reloads from
 * offset zero. Pulling up asks for the next page at offset mData.size() until that size reaches
 * the server's total. The network layer calls back interpret, launchProgress and cancelProgress,
 * and each hands its UI work to mHandler as a message, so the shared list, the adapter and the
 * views are changed on the handler's thread. The isRefresh flag, set by the pull gestures, decides
 * whether a reply replaces or extends mData.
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
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.adapter.NewsCommentAdapter;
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
 * 新闻评论
 */
public class NewsCommentUI extends Fragment implements JSONInterpret{
	/** 上下文*/
	private Context mContext;
	/** 下拉刷新列表*/
	private PullToRefreshListView mCommentListView;
	/** 评论列表*/
	private ListView mListView;
	/** 数据源*/
	private List<Comment> mData;
	/** 评论适配器*/
	private NewsCommentAdapter mCommentAdapter;
	/** 是否刷新*/
	private boolean isRefresh;
	/** 是否添加数据*/
	private boolean isAdd;
	/** 显示无数据的图片*/
	private ImageView mContentNull;
	/** 评论总数*/
	private int total_comments;
	/** 
	 * 获取数据的LIMIT语句中的limit 
	 * limit = 10;
	 * */
	private final static int LIMIT = 10;
	
	/**
	 * Shows "共N条" using the total reported by the server, not the number of rows loaded so far.
	 */
	private TextView mNumberTV;
	/** 网络接口*/
	private NetworkManager mNetworkManager;
	/** 根视图*/
	private View view;
	
	/**
	 * Created lazily by message 11 and reused afterwards; it is made non-cancelable, so the user
	 * cannot dismiss it while a request runs.
	 */
	private ProgressDialog mProgressDialog;
	
	private UserInfoSharedPreferences mSPUtil;
	
	/**
	 * Message 11 comes from launchProgress, 22 from cancelProgress and 33 from interpret, which
	 * carries the parsed rows in msg.obj.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示进度框
			case 11:
				if(mProgressDialog == null){
					mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}else{
					mProgressDialog.show();
				}
				break;
			// 关闭进度框
			case 22:
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			// 刷新列表
			case 33:
				// An empty page leaves mData untouched, so a reply with no rows keeps whatever is
				// already shown.
				List<Comment> rows = (List<Comment>) msg.obj;
				if(rows.size() > 0){
					// Example: after a pull-down isRefresh is true, so the page replaces mData;
					// after a pull-up it is false, and page two is appended after the ten rows
					// already there.
					if(isRefresh){
						mData.clear();
					}
					mData.addAll(rows);
				}
				// Runs for every reply, including empty ones, so the pull indicator is ended
				// whether or not rows arrived.
				mCommentListView.onRefreshComplete();
				
				mCommentAdapter.notifyDataSetChanged();
				// The count comes from total_comments, so it can read 25 while only 10 rows are
				// loaded.
				if(mData.size() > 0){
					mCommentListView.setVisibility(View.VISIBLE);
					mContentNull.setVisibility(View.INVISIBLE);
					mNumberTV.setText("共" + total_comments + "条");
				}else{
					mCommentListView.setVisibility(View.INVISIBLE);
					mContentNull.setVisibility(View.VISIBLE);
					mNumberTV.setText("共0条");
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		mData = new ArrayList<Comment>();
		// The adapter is built on this same list instance, so later clear/addAll calls followed by
		// notifyDataSetChanged are what update the screen; mData must not be reassigned.
		mCommentAdapter = new NewsCommentAdapter(mContext, mData);
		mNetworkManager = NetworkManager.getInstance(mContext);
		mSPUtil = UserInfoSharedPreferences.getInstance(mContext);
		// The first load counts as a refresh, so its page fills the list rather than being
		// appended.
		isRefresh = true;
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. When the fragment is shown again,
		// the view is detached from its old parent, if it still has one, so it can be returned
		// without a "child already has a parent" error.
		if(view == null){
			view = inflater.inflate(R.layout.news_comment, container, false);
			
			mCommentListView = (PullToRefreshListView) view.findViewById(R.id.refreshlist);
			mListView = mCommentListView.getRefreshableView();
			mListView.setAdapter(mCommentAdapter);
			mContentNull = (ImageView) view.findViewById(R.id.not_comments_img);
			mNumberTV = (TextView) view.findViewById(R.id.number);
			
		}else if(view.getParent() != null){
			((ViewGroup)view.getParent()).removeView(view);
		}
		
		return view;
	}
	
	

	@Override
	public void onResume() {
		// The listener is set again on every resume, replacing the previous one.
		setListener();
		// Every resume starts from an empty list, so mData.size() below is 0 and the first page is
		// requested.
		mData.clear();
		mCommentAdapter.notifyDataSetChanged();
		loadCommentList(mData.size(), LIMIT);
		super.onResume();
	}

	/**
	 * 添加各类监听器
	 */
	private void setListener(){
		/** 上拉和下拉刷新，加载更多*/
		mCommentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				isRefresh = true;
				isAdd = false;
				mData.clear();
				mCommentAdapter.notifyDataSetChanged();
				loadCommentList(0, LIMIT);
			}

			@Override
			public void onPullUpToRefresh() {
				// Example: total 25 with 20 loaded requests start 20, limit 10; once 25 are loaded
				// the toast shows instead, and onRefreshComplete ends the pull, since no reply
				// will arrive to end it.
				if (total_comments > mData.size()) {
					isRefresh = false;
					isAdd = true;
					loadCommentList(mData.size(), LIMIT);
				} else {
					Toast.makeText(mContext, "无更多内容", Toast.LENGTH_SHORT).show();
					mCommentListView.onRefreshComplete();
				}
			}
		});	
	}
	
	/**
	 * 加载评论列表
	 * @param start 起始位置
	 * @param limit 加载条数
	 */
	private void loadCommentList(int start, int limit) {
		// start and limit are sent as decimal strings, and this fragment is passed as the callback
		// that receives the reply.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", BririVioAppConfig.mAppId));
		params.add(new BasicNameValuePair("contentid", ""));
		params.add(new BasicNameValuePair("start", start + ""));
		params.add(new BasicNameValuePair("limit", limit + ""));
		mNetworkManager.asyncPostRequest(APIProtocol.COMMENT_LIST_URL, params, null, mSPUtil.getMemberId(), "4", this);

	}
	
	@Override
	public void interpret(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A reply without total keeps the previous total_comments.
			if(obj.has("total")){
				total_comments = Integer.parseInt(obj.getString("total"));
			}
			/** 评论数组*/
			List<Comment> rows = new ArrayList<Comment>();
			if(obj.has("data")){
				JSONArray data = obj.getJSONArray("data");
				if(data != null && data.length() > 0){	
					for(int i=0; i<data.length(); i++){
						JSONObject item = data.optJSONObject(i);
						Comment comment = new Comment();
						comment.setCommentid(JSONUtils.getString(item, "commentid"));
						comment.setAppid(JSONUtils.getString(item, "appid"));
						comment.setContentid(JSONUtils.getString(item, "contentid"));
						comment.setUserid(JSONUtils.getString(item, "userid"));
						comment.setUsername(JSONUtils.getString(item, "username"));
						comment.setAvatarurl(JSONUtils.getString(item, "avatarurl"));
						comment.setTitle(JSONUtils.getString(item, "title"));
						comment.setContent(JSONUtils.getString(item, "content"));
						comment.setIp(JSONUtils.getString(item, "ip"));
						comment.setArea(JSONUtils.getString(item, "area"));
						comment.setCreatetime(JSONUtils.getString(item, "createtime"));
						comment.setStatus(JSONUtils.getInt(item, "status"));
						int type = JSONUtils.getInt(item, "type");
						comment.setType(type);
						rows.add(comment);
					}
				}
			}
			
			// This runs on the callback thread, but mData and the views may only be changed on the
			// main thread. The rows, the adapter refresh and the visibility switch are therefore
			// posted to the handler.
			mHandler.obtainMessage(33, rows).sendToTarget();
		} catch (JSONException e) {
			// On unparsable JSON nothing is posted to the handler, so the list and the counter
			// stay as they were.
			e.printStackTrace();
		}
	}

	@Override
	public void launchProgress() {
		// Routed through mHandler so the dialog is created on the handler's thread.
		mHandler.sendEmptyMessage(11);
	}

	@Override
	public void cancelProgress() {
		// Dismissal is also queued, so it runs after any earlier show message.
		mHandler.sendEmptyMessage(22);
	}

}
