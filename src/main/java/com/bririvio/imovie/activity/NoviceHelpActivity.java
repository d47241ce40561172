/*
 * Shows the first-use guide pages in a ViewPager and closes it once the adapter reports a page tap
 * through itemOnClick. Closing records in shared preferences that the user is no longer new; if
 * the screen was opened with fromWhere set to 1, the main tab screen is started first.
 */
package com.bririvio.imovie.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.NoviceHelpAdapter;
import com.bririvio.imovie.interfaces.NoviceHelpOnitemClickListem;
import com.bririvio.imovie.view.LanbeliaImageView;

public class NoviceHelpActivity extends BaseActivity implements NoviceHelpOnitemClickListem {
	private NoviceHelpAdapter adapter;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_novice_help);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		viewPager = (ViewPager) findViewById(R.id.activity_novice_help_vp);
	}

	@Override
	public void initData() {
		// The activity is passed as the click listener, so the adapter calls back into
		// itemOnClick.
		adapter = new NoviceHelpAdapter(this, this);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void itemOnClick() {
		// Only a launch that passed fromWhere equal to 1 goes on to the tab screen; other callers
		// simply return to the previous screen.
		if (getIntent().getIntExtra("fromWhere", 0) == 1) {
			Intent intent = new Intent(getApplicationContext(), TabBaseActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
		SharedPreferences preferences = getSharedPreferences("SHARE", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isNewUser", false);
		// commit writes the flag synchronously before the activity finishes.
		editor.commit();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Every child of the pager is cast to LanbeliaImageView, so the adapter must add only
		// views of that type or this throws.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			LanbeliaImageView imageView = (LanbeliaImageView) viewPager.getChildAt(i);
			imageView.recycle();
		}
		super.onDestroy();
	}

}
