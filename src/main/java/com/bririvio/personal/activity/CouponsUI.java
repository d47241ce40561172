/*
 * Hosts three coupon tabs in one TabHost, for unused, used and expired coupons. Each tab shows its
 * fragment class in R.id.realtabcontent through TabManager. A CouponHeadView drives the screen
 * through three callbacks: onTabClick switches tabs by index, toFinish closes the activity, and
 * getDeleButton hands over its right button.
 */
package com.bririvio.personal.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TabHost;

import com.bririvio.personal.R;
import com.bririvio.personal.group.TabManager;
import com.bririvio.personal.widget.CouponHeadView;

public class CouponsUI extends FragmentActivity implements
		CouponHeadView.OnTabClickListener {
	/**
	 * Set only through getDeleButton, and null until the header view calls it.
	 */
	public Button rightButton;
	private TabHost mTabHost;
	private TabManager mTabManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);// TabHost
		// TabHost found by id instead of through TabActivity needs setup() before any tab is
		// added.
		mTabHost.setup();
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		mTabHost.setCurrentTab(0);
		// Tabs are added in this order, so "weishiyong", "yishiyong" and "guoqi" get indices 0, 1
		// and 2, which are the numbers onTabClick receives.
		mTabManager
				.addTab(mTabHost.newTabSpec("weishiyong").setIndicator(
						"weishiyong",
						getResources().getDrawable(
								android.R.drawable.ic_dialog_alert)),
						UnusedCouponUi.class, null);

		mTabManager
				.addTab(mTabHost.newTabSpec("yishiyong").setIndicator(
						"yishiyong",
						getResources().getDrawable(
								android.R.drawable.ic_dialog_alert)),
						UsedCouponUi.class, null);

		mTabManager.addTab(
				mTabHost.newTabSpec("guoqi").setIndicator(
						"guoqi",
						getResources().getDrawable(
								android.R.drawable.ic_dialog_alert)),
				OverdueCouponUi.class, null);

	}

	@Override
	public void onTabClick(int number) {
		// Skips the switch when the requested tab is already showing.
		if (mTabHost.getCurrentTab() != number) {
			mTabHost.setCurrentTab(number);
		}
	}

	@Override
	public void toFinish() {
		finish();
	}

	@Override
	public void getDeleButton(Button button) {
		rightButton = button;
	}
}
