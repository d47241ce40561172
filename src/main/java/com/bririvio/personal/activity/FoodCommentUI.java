/*
 * Shows a pull-to-refresh list of comments for the stored member and pages through them. onCreate
 * finds the views, binds a MoreCommentAdapter and starts the first fetch. Pulling down restarts at
 * offset 0, and pulling up asks for the next page. Each fetch is a GetCommentListInfo task. Its
 * background step calls BririVioLib, and its result step either shows an error toast or passes the
 * rows to the adapter, then moves the shared start offset and total count on.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.view.pullrefreshview.PullToRefreshBase;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.bririvio.personal.R;
import com.bririvio.personal.adapter.MoreCommentAdapter;
import com.bririvio.personal.bean.CommentListInfo;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.network.LanbeliaAsyncTask;
import com.bririvio.personal.network.BririVioLib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class FoodCommentUI extends Activity {
	private Button backBt;
	private PullToRefreshListView refreshListview;
	private ListView mlistView;
	private TextView numTv;
	private MoreCommentAdapter adapter;
	private String memberId;
	/**
	 * Starts at 11, above the initial start of 0, so a pull-up before any response still sends a
	 * request; the first successful response replaces it with the server total.
	 */
	private int total = 11 ;
	/**
	 * Page size sent as the fifth request argument on every fetch.
	 */
	private int limit = 10; 
	/**
	 * Offset of the next page to request; it is 0 by default and grows by each response's count.
	 */
	private int start;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_food_comment);
		memberId = UserInfoSharedPreferences.getInstance(this).getMemberId();
		// initView must run first because initData and initListener use the views it finds.
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		refreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				// Resetting to 0 makes onPostExecute take the start == 0 branch, so this response
				// is added as a first page.
				start = 0;
				new GetCommentListInfo(FoodCommentUI.this,false ).execute(null,memberId,"0",start+"",limit+"","1");
			}

			@Override
			public void onPullUpToRefresh() {
				// Example: with limit 10 and a server total of 25, start goes 0 → 10 → 20 → 30,
				// and the request for 30 is never sent because 30 > 25.
				if (start <= total) {
					new GetCommentListInfo(FoodCommentUI.this, false).execute(
							null, memberId, "0", start + "", limit + "", "1");
				}
			} 
		});
		
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				finish();
			}
		});
		
	}

	private void initData() {
		adapter = new MoreCommentAdapter(this);
		mlistView.setAdapter(adapter);
		// start is still its default 0 here, so this is the first page.
		new GetCommentListInfo(FoodCommentUI.this, false).execute(
				null,
				UserInfoSharedPreferences.getInstance(FoodCommentUI.this).getMemberId(),
				"0", start + "", limit + "", "1");
	}

	private void initView() {
		refreshListview = (PullToRefreshListView) this.findViewById(R.id.food_comment_refreshlistvew);
		mlistView = refreshListview.getRefreshableView();
		backBt = (Button) this.findViewById(R.id.back_btn);
		numTv = (TextView) this.findViewById(R.id.number);
	}
	
	class GetCommentListInfo extends
			LanbeliaAsyncTask<String, String, CommentListInfo> {

		public GetCommentListInfo(Activity context,
				boolean showProgressDialog) {
			super(context, null, false, false, showProgressDialog, null);
		}

		@Override
		protected CommentListInfo doInBackground(String... params) {
			CommentListInfo info = null;
			try {
				// The six strings from execute are passed in order: null, member id, "0", start,
				// limit, "1".
				info = BririVioLib.getInstance(taskContext).getCommentListInfo(params[0],params[1],params[2],params[3],params[4],params[5]);
			} catch (TimeoutException e) {
				errorStr = FoodCommentUI.this.getResources().getString(R.string.error_timeout);
				e.printStackTrace();
			} catch (IOException e) {
				errorStr = FoodCommentUI.this.getResources().getString(R.string.error_network);
				e.printStackTrace();
			} catch (Exception e) {
				errorStr = FoodCommentUI.this.getResources().getString(R.string.error_json);
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(CommentListInfo result) {
			super.onPostExecute(result);
			// Called before any outcome check, so the pull indicator stops on the error path and
			// on the success path.
			refreshListview.onRefreshComplete();
			// errorStr is set only by the catches in doInBackground, and in those cases result is
			// null.
			if (errorStr != null) {
				Toast.makeText(taskContext, errorStr,  Toast.LENGTH_SHORT).show();
			} else {
				if (result != null) {
					if (result.result == 1) {
						// Rows are added only when data is present and the total is nonzero;
						// otherwise the else branch runs.
						if (result.data != null && result.total != 0) {
							numTv.setText("共" + result.total + "条");
							if(start == 0){
								adapter.addList(result.data,true);
							}else {
								adapter.addList(result.data,false);
							}
						// The offset moves by the count the server returned, not by limit. For
						// example, a first page of 10 with a total of 25 leaves start = 10 and
						// total = 25.
						start += result.count;
						total = result.total;
						} else {
							// An empty page still reaches the adapter with the first-page flag,
							// while start and total stay unchanged.
							adapter.addList(new ArrayList<>(),
									(start == 0 ? true : false));
						}
					}
				}
			}
		}
	}

}
