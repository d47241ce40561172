/*
 * Launches the app under Robolectric against a freshly reset StubServer. It follows the splash
 * screen to either the first-run guide or the tab host. The isNewUser flag in the SHARE
 * preferences picks the path: tests that want the tabs set it to false first, while the guide test
 * leaves it unset and checks that the guide clears it. The store's main_version fields decide
 * whether the splash stops at an upgrade dialog or goes on.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.bririvio.personal.server.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** J1 open the app, J2 first-run guide, and the splash's version gate. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * These are the preferences in private mode (0) that hold isNewUser, and the guide test reads
	 * the flag back from them.
	 */
	private SharedPreferences share;

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		// reset returns the store to its seeded state, so a main_version edit made in one test
		// does not carry into the next.
		StubServer.reset();
		share = RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0);
	}

	@Test
	public void launcherOpensTheFourTabs() {
		share.edit().putBoolean("isNewUser", false).commit();
		Activity splash = AppDriver.launch();
		assertTrue(splash instanceof SplashActivity);
		// The splash starts PushService and then GetNewsBoxServer, and getNextStartedService
		// consumes them in that order.
		assertEquals(PushService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertEquals(GetNewsBoxServer.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());

		TabBaseActivity tabs = (TabBaseActivity) AppDriver.follow(splash);
		assertTrue(splash.isFinishing());
		assertEquals(4, tabs.mTabHost.getTabWidget().getTabCount());
		assertTrue(tabs.getCurrentActivity() instanceof MainActivity);
		// buttons[i] pairs with screens[i]; the last button returns to MainActivity, which is the
		// tab shown at start.
		int[] buttons = { R.id.tv_cinema_infomation, R.id.tv_group_purchase, R.id.tv_more, R.id.tv_film_express };
		Class<?>[] screens = { CinemaSchedule2Activity.class, GroupPurchaseActivity.class, MoreActivity.class, MainActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			AppDriver.await("tab " + i, () -> true);
			assertEquals(screens[i], tabs.getCurrentActivity().getClass());
		}
	}

	@Test
	public void firstStartShowsTheGuideThenTheTabs() {
		Activity guide = AppDriver.follow(AppDriver.launch());
		assertTrue(guide instanceof NoviceHelpActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_novice_help_vp);
		int last = pager.getAdapter().getCount() - 1;
		// The jump to the last page skips the scroll animation. Every attached child is then
		// clicked, since the pager may keep neighbouring pages attached too.
		pager.setCurrentItem(last, false);
		AppDriver.await("last guide page", () -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		assertTrue(AppDriver.follow(guide) instanceof TabBaseActivity);
		assertTrue(guide.isFinishing());
		// Finishing the guide stores isNewUser as false, so the second launch below goes straight
		// to the tabs.
		assertFalse(share.getBoolean("isNewUser", true));

		assertTrue(AppDriver.follow(AppDriver.launch()) instanceof TabBaseActivity);
	}

	@Test
	public void aNewerForcedVersionStopsAtTheUpgradeDialog() {
		share.edit().putBoolean("isNewUser", false).commit();
		StubServer.store().main_version.version = "9.9";
		// force "1" together with version 9.9 makes the splash show the upgrade dialog and go no
		// further.
		StubServer.store().main_version.force = "1";
		Activity splash = AppDriver.launch();
		AppDriver.await("upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
		// This passes only when the negative button's text is empty, meaning the forced dialog
		// offers no way to go on.
		assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length() == 0 ? null : "next");
		assertNull(AppDriver.nextStarted(splash, 4000));
	}

	@Test
	public void laterGoesOnOnlyWhenTheOldVersionCanStillBeUsed() {
		share.edit().putBoolean("isNewUser", false).commit();
		StubServer.store().main_version.version = "9.9";
		StubServer.store().main_version.force = "0";
		StubServer.store().main_version.oldcanuse = "1";
		Activity splash = AppDriver.launch();
		AppDriver.await("upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With oldcanuse "1", the negative button lets the splash start its next screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(AppDriver.nextStarted(splash, 8000));

		// Clearing the first dialog lets the await below see only the second launch's dialog.
		ShadowAlertDialog.reset();
		StubServer.store().main_version.oldcanuse = "0";
		Activity again = AppDriver.launch();
		AppDriver.await("upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// With oldcanuse "0", the same button closes the splash, and nothing is started.
		AppDriver.await("splash closes", again::isFinishing);
		assertNull(AppDriver.nextStarted(again, 4000));
	}
}
