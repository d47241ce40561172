/*
 * Hosts the four order-list fragments in a TabHost driven by TabManager, and serves as the
 * OnTabClickListener for MyOrderActionBar. The header's tab clicks switch the TabHost, and its
 * back button finishes the activity. The starting tab comes from the "currentTab" intent extra,
 * and results from other screens either rebuild the tabs or are forwarded to the second fragment.
 */
package com.bririvio.personal.imove;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import com.bririvio.personal.R;
import com.bririvio.personal.group.TabManager;

public class MyOrderActivity extends FragmentActivity implements
		MyOrderActionBar.OnTabClickListener {
	private TabHost mTabHost;
	private TabManager mTabManager;
	private long startTime = 0L;
	private static final int LOGIN = 0x01;
	public int currentTab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		// Defaults to 0, the first tab, when the launching intent has no extra.
		currentTab=getIntent().getIntExtra("currentTab", 0);
		addTabs();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful LOGIN result rebuilds the whole tab set, while any other result closes the
		// screen.
		if (requestCode == LOGIN) {
			if (resultCode == RESULT_OK) {
				addTabs();
			} else {
				finish();
			}

		}
		// Forwarded by hand to the fragment registered under the "er" tag in addTabs, which is
		// MyOrderTwoUI at index 1.
		if(requestCode==100){
			MyOrderTwoUI myOrderTwoUI=(MyOrderTwoUI)getSupportFragmentManager().findFragmentByTag("er");
			myOrderTwoUI.onActivityResult(requestCode,resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * Adds the tabs in the order 0 yi, 1 er, 2 san, 3 si, matching MyOrderActionBar's tab
	 * constants, then selects currentTab.
	 */
	private void addTabs() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		mTabHost.setCurrentTab(0);
		mTabManager.addTab(
				mTabHost.newTabSpec("yi").setIndicator("yi",
						getResources().getDrawable(
								android.R.drawable.ic_dialog_alert)),
				MyOrderOneUI.class, null);
		mTabManager.addTab(
				mTabHost.newTabSpec("er").setIndicator("er",
						getResources().getDrawable(
								android.R.drawable.ic_dialog_alert)),
				MyOrderTwoUI.class, null);
		mTabManager.addTab(
				mTabHost.newTabSpec("san").setIndicator("san",
						getResources().getDrawable(
								android.R.drawable.ic_dialog_alert)),
				MyOrderThreeUI.class, null);
		mTabManager.addTab(
				mTabHost.newTabSpec("si").setIndicator("si",
						getResources().getDrawable(
								android.R.drawable.ic_dialog_alert)),
				MyOrderFourUI.class, null);
		
		// Applied only after all four tabs exist, because selecting an index that has not been
		// added would fail.
		mTabHost.setCurrentTab(currentTab);
	}

	public void onClickLeft(View v){
		finish();
	}
	
	/**
	 * Does not call super, so nothing from this activity, including fragment state, is written to
	 * the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onTabClick(int tab) {
		// Re-tapping the tab that is already shown does nothing.
		if (mTabHost.getCurrentTab() != tab) {
			mTabHost.setCurrentTab(tab);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void toFinsih() {
		finish();
	}
}
