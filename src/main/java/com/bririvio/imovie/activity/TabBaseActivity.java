/*
 * Builds the app's main screen as a TabHost with four tabs, each running its own activity from an
 * Intent, and switches between them when the BottomActionBar reports a tab click. The instance
 * stores itself in a static field, so other screens can reach it through getInstance and its bar
 * through getmBottomActionBar. Tab indices follow the order they are added: 0 main, 1 cinema
 * schedule, 2 group purchase, 3 more.
 */
package com.bririvio.imovie.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;

import com.bririvio.imovie.LanbeliaApplication;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.BottomActionBar;

/**
 * 模拟tabactivity
 */
public class TabBaseActivity extends TabActivity implements BottomActionBar.OnTabClickListener{
	public TabHost mTabHost;
	private BottomActionBar mBottomActionBar;
	public static TabBaseActivity mMainTabActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_main_tabactivity);
		mBottomActionBar = (BottomActionBar) findViewById(R.id.bottomactionbar_tab);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The static reference keeps pointing at this activity until another instance is created.
		mMainTabActivity=this;
		
		mTabHost.addTab(createFilmExpressTab());
		mTabHost.addTab(createCinemaInfomation());
		mTabHost.addTab(createGroupPurchaseTab());
		mTabHost.addTab(createMoreTab());
	}
	
	/**
	 * 电影快讯
	 */
	private TabHost.TabSpec createFilmExpressTab(){
		TabHost.TabSpec shareTabSpec = mTabHost.newTabSpec("TAB_MAIN");
		Intent wenTodayJokeAcIntent = new Intent(this, MainActivity.class);
		shareTabSpec.setIndicator("TAB_MAIN").setContent(wenTodayJokeAcIntent);
		return shareTabSpec;
	}
	
	/**
	 * 影院信息
	 */
	private TabHost.TabSpec createCinemaInfomation(){
		TabHost.TabSpec shareTabSpec=mTabHost.newTabSpec("TAB_MAIN");
		Intent intent = new Intent(this, CinemaSchedule2Activity.class);
		// The schedule screen receives the string "0" under "flag".
		intent.putExtra("flag", "0");
		shareTabSpec.setIndicator("TAB_MAIN").setContent(intent);
		return shareTabSpec;
	}
	
	/**
	 * 团购
	 */
	private TabHost.TabSpec createGroupPurchaseTab(){
		TabHost.TabSpec shareTabSpec=mTabHost.newTabSpec("TAB_MAIN");
		Intent intent = new Intent(this, GroupPurchaseActivity.class);
		shareTabSpec.setIndicator("TAB_MAIN").setContent(intent);
		return shareTabSpec;
	}
	
	
	/**
	 * 更多
	 */
	private TabHost.TabSpec createMoreTab(){
		TabHost.TabSpec shareTabSpec = mTabHost.newTabSpec("TAB_MAIN");
		Intent shareIntent = new Intent(this, MoreActivity.class);
		shareTabSpec.setIndicator("TAB_MAIN").setContent(shareIntent);

		return shareTabSpec;
	}

	@Override
	public void onTabClick(int index) {
		// Clicking the tab that is already selected does nothing; for example, with tab 2 current,
		// an index of 2 is ignored.
		if(mTabHost.getCurrentTab() != index){
			mTabHost.setCurrentTab(index);
		}
	}

	public BottomActionBar getmBottomActionBar() {
		return mBottomActionBar;
	}
	
	public static TabBaseActivity getInstance(){
		return mMainTabActivity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always quits the whole application through LanbeliaApplication.exit and does not
			// go to earlier screens. It returns false, so the key event is still passed on
			// afterwards.
			LanbeliaApplication.exit(this);
			break;
		default:
			break;
		}
		// Every key, Back included, returns false.
		return false;
	}
	
}
