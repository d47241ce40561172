/*
 * An activity that hosts three coupon fragments as tabs through TabManager, in the content area
 * with id realtabcontent. The header view calls this activity through OnTabClickListener to switch
 * tabs by index, close the screen, and hand over its delete button, which is kept in a public
 * field.
 */
package com.bririvio.personal.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TabHost;

import com.bririvio.personal.R;
import com.bririvio.personal.group.TabManager;
import com.bririvio.personal.widget.FilmGroupPurchaseHeadView;

public class FilmsGroupPurchaseOderUI extends FragmentActivity implements FilmGroupPurchaseHeadView.OnTabClickListener {

	private TabHost mTabHost;
	private TabManager mTabManager;
	public Button rightButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_group);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		
		// Selecting tab 0 happens before any tab is added.
		mTabHost.setCurrentTab(0);
		
				
		// Tab order sets the index that onTabClick uses: 0 unused, 1 used, 2 overdue fragment.
		mTabManager.addTab(  
                mTabHost.newTabSpec("weishiyong").setIndicator("weishiyong",  
                getResources().getDrawable(android.R.drawable.ic_dialog_alert)),  
                FilmGroupPurchaseUnusedCouponUi.class, null);  
        mTabManager.addTab(  
                mTabHost.newTabSpec("yishiyong").setIndicator("yishiyong",  
                getResources().getDrawable(android.R.drawable.ic_dialog_alert)),  
                FilmsGroupPurchaseUsedCouponUi.class, null);  
        mTabManager.addTab(  
                mTabHost.newTabSpec("guoqi").setIndicator("guoqi",  
                getResources().getDrawable(android.R.drawable.ic_dialog_alert)),  
                FilmGroupPurchaseOverdueCouponUi.class, null);
        
        
	}
	@Override
	public void onTabClick(int index) {
		// Does nothing when the header selects the tab that is already showing.
		if (mTabHost.getCurrentTab() != index){
			mTabHost.setCurrentTab(index);
		}
	}

	@Override
	public void toFinish() {
		finish();
	}

	@Override
	public void getDeleButton(Button button) {
		// Stores the header's button for outside access.
		rightButton = button;		
	}

}
