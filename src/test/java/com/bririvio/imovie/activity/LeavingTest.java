/*
 * Tests leaving the app. Back on a tab asks first: cancelling keeps the app running, and
 * confirming stops the message-box service, logs the member out and calls System.exit. The home
 * button offers to open the portal app's market page. setUp goes through the launcher and follows
 * the splash, so every test starts on the tab host.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.server.GetNewsBoxServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

import stub.server.StubServer;

/** J32: Back on a tab asks before quitting; the home button goes to the portal app or its market page. */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

	/**
	 * The tab host reached from the launcher in setUp.
	 */
	private TabBaseActivity tabs;

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
		tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
	}

	@Test
	public void backOnATabAsksThenQuitsStoppingTheMessageBox() {
		UserInfoSharedPreferences user = UserInfoSharedPreferences.getInstance(tabs);
		// A signed-in member lets the test check that quitting resets the id to "0".
		user.setMemberId("1");
		// Only a key-down event is sent, and it is enough to open the dialog.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗?", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.await("dialog closed", () -> !ask.isShowing());
		// Cancelling stops no service, so the app keeps running.
		assertNull(shadowOf(tabs).getNextStoppedService());

		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SecurityManager before = System.getSecurityManager();
		// NoExit turns System.exit(0) into a SecurityException. It can be thrown from performClick
		// or from the looper run by await, and either way it lands in the catch block.
		System.setSecurityManager(new NoExit());
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// await with a condition that never holds runs the looper until exit throws. If it
			// times out instead, its AssertionError fails the test.
			AppDriver.await("quit", () -> false);
			fail("the app did not quit");
		} catch (SecurityException quit) {
			assertEquals("exit 0", quit.getMessage());
		} finally {
			// NoExit allows every permission, so putting the previous manager back succeeds.
			System.setSecurityManager(before);
		}
		assertEquals(GetNewsBoxServer.class.getName(), shadowOf(tabs).getNextStoppedService().getComponent().getClassName());
		assertEquals("without auto-login, quitting logs out", "0", user.getMemberId());
	}

	@Test
	public void theHomeButtonOffersThePortalAppFromTheMarketWhenItIsMissing() {
		ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
		// Registers an activity with a VIEW/DEFAULT filter for market: URIs, so the app finds
		// somewhere to open the portal app's page.
		shadowOf(tabs.getPackageManager()).addActivityIfNotPresent(market);
		IntentFilter filter = new IntentFilter("android.intent.action.VIEW");
		filter.addCategory("android.intent.category.DEFAULT");
		filter.addDataScheme("market");
		try {
			shadowOf(tabs.getPackageManager()).addIntentFilterForActivity(market, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		main.findViewById(R.id.activity_main_home_bt).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要现在去下载安装吗？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming opens the market details page of com.bririvio.main.
		assertEquals("market://details?id=com.bririvio.main", AppDriver.nextStarted(main, 2000).getData().toString());
	}

	/** Turns System.exit into an exception, so the test sees the app quit without its JVM ending. */
	private static class NoExit extends SecurityManager {

		@Override
		public void checkExit(int status) {
			// The exit status goes into the message, so the catch block can check for "exit 0".
			throw new SecurityException("exit " + status);
		}

		/**
		 * Allows every other check, so the JVM and Robolectric keep working while NoExit is
		 * installed.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}
}
