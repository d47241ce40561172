/*
 * Hosts the user's comment screens in a TabHost, and TabManager puts the tab contents in the
 * realtabcontent container. It has one culture tab, backed by CultureCommentUI. A CommentHeadView
 * reports tab clicks, finish requests and its delete button through the listener methods below.
 */
package com.bririvio.personal.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TabHost;

import com.bririvio.personal.R;
import com.bririvio.personal.group.TabManager;
import com.bririvio.personal.widget.CommentHeadView;

public class MyCommentsUI  extends FragmentActivity implements CommentHeadView.OnTabClickListener{
	
	private TabHost mTabHost;
    private TabManager mTabManager;
    public Button rightButton;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

		mTabHost.setCurrentTab(1);
       
        mTabManager.addTab(mTabHost.newTabSpec("culture")
                .setIndicator("culture", getResources().getDrawable(
                        android.R.drawable.ic_dialog_alert)), CultureCommentUI.class, null);	
               
	}

	@Override
	public void onTabClick(int index) {
		// The tab only changes when the index differs, so tapping the current tab does nothing.
		if(mTabHost.getCurrentTab() != index) {
			mTabHost.setCurrentTab(index);
		}
	}

	@Override
	public void toFinish() {
		this.finish();
	}	
	
	@Override
	public void getDeleButton(Button button) {
		// Stored in the public rightButton field, which stays null until the header calls this.
		this.rightButton = button;
	}		
}
