/*
 * Shows the announcement list that the caller passes in through the serializable extra
 * "annouBeans", and reports to Umeng how long the screen stayed open.
 */
package com.bririvio.imovie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.AnnouncementAdapter;
import com.bririvio.imovie.bean.AnnouncementBean;
import com.bririvio.imovie.bean.ResultCommentBean;
import com.bririvio.imovie.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class AnnouncementActivity extends BaseActivity {

	/**
	 * Milliseconds since the epoch when onCreate ran; onDestroy uses it to work out the viewing
	 * time.
	 */
	private long startTime = 0L;

	private PullToRefreshListView pullToRefreshListView;
    private ListView listview;
	private ResultCommentBean<AnnouncementBean> annouBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the extra are set up before super.onCreate runs.
		startTime = System.currentTimeMillis();
		setContentView(R.layout.activity_announcement);
		//公告列表
		annouBeans = (ResultCommentBean<AnnouncementBean>) this.getIntent().getSerializableExtra("annouBeans");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		findViewById(R.id.layout_merge_head_right_iv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.layout_merge_head_tital_tv)).setText("公告");
		listview = (ListView) findViewById(R.id.listview);
	}
	@Override
	public void initData() {

		// Requires the starting intent to carry the annouBeans extra; the list shows its getData()
		// items.
		AnnouncementAdapter adapter = new AnnouncementAdapter(this, annouBeans.getData());
		listview.setAdapter(adapter);
	}

	@Override
	public void setListener() {}

	@Override
	public void onClick(View v) {
		// Only the header back button is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.layout_merge_head_left_iv:// 返回
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Elapsed time in milliseconds, e.g. opened at 1000 and destroyed at 6000 gives 5000.
		MobclickAgent.onEventDuration(this, "new_announcement", System.currentTimeMillis() - startTime);
		super.onDestroy();
	}
	
}
