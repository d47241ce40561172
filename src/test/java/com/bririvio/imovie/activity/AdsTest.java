/*
 * Checks the app's ad slots against the stub server: the splash ad (pid 18) is downloaded on the
 * first launch and shown on the next, and the bottom banners of the cinema and deal tabs open
 * their links. Each test starts from a reset server store, with the "isNewUser" flag in the
 * "SHARE" preferences already false.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.server.StubServer;

/** J31: the splash ad (pid 18) and the bottom banners of the cinema and deal tabs (pids 19, 20). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		// commit() writes synchronously, so the flag is stored before any activity reads the
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
	}

	@Test
	public void theSplashFetchesItsAdThenShowsItOnTheNextStart() {
		SharedPreferences ad = RuntimeEnvironment.getApplication().getSharedPreferences("adName", 0);
		Activity splash = AppDriver.launch();
		// The download finishes off the main thread, so the test polls the "adName" preferences
		// until adTime reaches 3000.
		AppDriver.await("ad downloaded", () -> ad.getLong("adTime", 0) == 3000);
		assertEquals(StubServer.img("ad_splash.png"), ad.getString("bigpicurl", ""));
		// Besides the URL in the preferences, the picture itself must be saved to msgg.png in the
		// app's files directory.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "msgg.png").length() > 0);
		// follow fails if the splash starts no next screen within 20 seconds.
		AppDriver.follow(splash);

		// The "adName" preferences and msgg.png survive from the first launch, so this second
		// splash should show the saved picture rather than fetch it first.
		Activity again = AppDriver.launch();
		ImageView image = (ImageView) again.findViewById(R.id.activity_start_iv);
		AppDriver.await("ad shown", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 240);
		AppDriver.follow(again);
	}

	@Test
	public void bannersOfTheCinemaAndDealTabsOpenTheirLinks() {
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
		int[] tabButtons = { R.id.tv_cinema_infomation, R.id.tv_group_purchase };
		String[] links = { "http://www.example.com/member-day", "http://www.example.com/group" };
		// tabButtons and links are parallel arrays: tapping tab button i must lead to links[i].
		for (int i = 0; i < tabButtons.length; i++) {
			tabs.findViewById(tabButtons[i]).performClick();
			Activity tab = tabs.getCurrentActivity();
			View banner = tab.findViewById(R.id.index_cinema_info_ad_ia);
			AppDriver.await("banner shown", () -> banner.getVisibility() == View.VISIBLE);
			banner.findViewById(R.id.layout_sore_advertisin_bg).performClick();
			// If nothing starts within 2000 ms, nextStarted returns null and the next line throws.
			Intent open = AppDriver.nextStarted(tab, 2000);
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(links[i], open.getData().toString());
		}
	}
}
