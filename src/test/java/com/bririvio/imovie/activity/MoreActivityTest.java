/*
 * Drives the More tab through Robolectric. setUp resets the StubServer, mounts external storage
 * and clears the new-user flag; openMore then launches the app, follows to the tab host and
 * selects More. The tests fill and clear the external cache and flip the reminder switch, check
 * which screen each item opens, run the version check against the store's check_version, and
 * exercise the recommended-apps row. installMarket registers an activity for market: links so the
 * rate item has something to resolve to.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.RecommandAppBean;
import com.bririvio.imovie.service.MovieMessagePushService;
import com.bririvio.imovie.view.HorizontalListView;
import com.bririvio.imovie.view.UpdateVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

/** J29: the More tab's settings, items, update check and recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	/**
	 * Both fields stay null until openMore runs, so every test calls it before touching views.
	 */
	private TabBaseActivity tabs;
	private MoreActivity more;

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		// Both the cache file and the downloaded package live under
		// Environment.getExternalStorageDirectory(), so storage is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
	}

	private void openMore() {
		tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
		tabs.findViewById(R.id.tv_more).performClick();
		more = (MoreActivity) tabs.getCurrentActivity();
	}

	@Test
	public void clearingTheCacheEmptiesItAndTheReminderSwitchDrivesItsService() throws Exception {
		// The directory is named after the app package; the test writes its file there before the
		// More screen computes its size.
		File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.bririvio.imovie/cache");
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "poster.png"))) {
			// 2048 bytes is 2048 / 1024 = 2.00 in K, which is the label asserted once the screen
			// opens.
			out.write(new byte[2048]);
		}
		new File(cache, "poster.png").setLastModified(System.currentTimeMillis() - 60000);
		openMore();
		TextView size = (TextView) more.findViewById(R.id.tvCacheSize);
		assertEquals("2.00K", size.getText().toString());

		more.findViewById(R.id.textView6).performClick();
		// An empty cache is shown in the M unit, so the label is compared as the literal "0.00M",
		// not "0.00K".
		AppDriver.await("cache cleared", () -> "0.00M".equals(size.getText().toString()));
		assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.list().length);
		// A second clear on the now empty directory must give the other toast text, not the
		// success one.
		more.findViewById(R.id.textView6).performClick();
		AppDriver.await("nothing to clear", () -> "无缓存".equals(ShadowToast.getTextOfLatestToast()));

		ToggleButton remind = (ToggleButton) more.findViewById(R.id.toggBtnRemind);
		// With no "movieRemind" stored after reset, the switch starts checked.
		assertTrue(remind.isChecked());
		remind.performClick();
		// Turning it off must both stop MovieMessagePushService and store movieRemind=false.
		assertEquals(MovieMessagePushService.class.getName(), shadowOf(more).getNextStoppedService().getComponent().getClassName());
		assertFalse(more.getSharedPreferences("SHARE", 0).getBoolean("movieRemind", true));
		// Drains every start queued since launch, so the next getNextStartedService returns the
		// start caused by the row click below and not an earlier one.
		while (shadowOf(more).getNextStartedService() != null) {
			// the splash's services
		}
		// Clicking the textView2 row, not the toggle itself, turns the reminder back on.
		more.findViewById(R.id.textView2).performClick();
		assertTrue(remind.isChecked());
		assertEquals(MovieMessagePushService.class.getName(), shadowOf(more).getNextStartedService().getComponent().getClassName());
		assertTrue(more.getSharedPreferences("SHARE", 0).getBoolean("movieRemind", false));
	}

	@Test
	public void itemsOpenTheirScreens() {
		openMore();
		more.findViewById(R.id.textView5).performClick();
		assertEquals(MyFavoritesActivity.class.getName(), AppDriver.nextStarted(more, 2000).getComponent().getClassName());
		more.findViewById(R.id.textView21).performClick();
		assertEquals(FeedbackActivity.class.getName(), AppDriver.nextStarted(more, 2000).getComponent().getClassName());

		more.findViewById(R.id.activity_more_new_user_help).performClick();
		NoviceHelpActivity guide = (NoviceHelpActivity) AppDriver.follow(more);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_novice_help_vp);
		// false jumps straight to the last page without a smooth scroll.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		AppDriver.await("last guide page", () -> pager.getChildCount() > 0);
		// A ViewPager keeps neighbouring pages as children in no fixed order, so every child is
		// clicked rather than guessing which one is the last page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		assertTrue(guide.isFinishing());
		// No activity within 500 ms means the guide only finished itself.
		assertNull("the guide goes back to More, not to new tabs", AppDriver.nextStarted(guide, 500));

		more.findViewById(R.id.tvAbout).performClick();
		Activity about = AppDriver.follow(more);
		assertTrue(about instanceof AboutActivity);
		about.findViewById(R.id.rellCall).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial data is "tel:" followed by the about_tele string resource.
		assertEquals("tel:" + about.getString(R.string.about_tele), dial.getData().toString());
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());

		more.findViewById(R.id.activity_more_give_me_good).performClick();
		// Before installMarket nothing resolves market: links, so the click shows the unsupported
		// toast instead of starting an activity.
		assertEquals("Sorry! 您的手机不支持此功能。", ShadowToast.getTextOfLatestToast());
		installMarket();
		more.findViewById(R.id.activity_more_give_me_good).performClick();
		assertEquals("market://details?id=com.bririvio.imovie", AppDriver.nextStarted(more, 2000).getData().toString());
	}

	@Test
	public void updateCheckSaysLatestOrDownloadsTheNewVersionButInstallsNoOtherPackage() {
		openMore();
		more.findViewById(R.id.textView31).performClick();
		AppDriver.await("latest version", () -> ShadowDialog.getLatestDialog() != null
				&& "当前已是最新版本哟！".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvShowMessage)).getText().toString()));

		// a lower version is no update, though its later part is higher
		AppDriver.await("check closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The next check reads the edited store; setUp's reset undoes the edit for later tests.
		StubServer.store().check_version.version = "0.9";
		more.findViewById(R.id.textView31).performClick();
		AppDriver.await("still the latest", () -> ShadowDialog.getLatestDialog() != null
				&& "当前已是最新版本哟！".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvShowMessage)).getText().toString()));

		// "1.1" counts as newer, so this time an UpdateVersionDialog carrying check_version.msg
		// appears.
		StubServer.store().check_version.version = "1.1";
		more.findViewById(R.id.textView31).performClick();
		AppDriver.await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
		UpdateVersionDialog update = (UpdateVersionDialog) ShadowDialog.getLatestDialog();
		assertEquals(StubServer.store().check_version.msg, ((TextView) update.findViewById(R.id.textView1)).getText().toString());
		update.getBtnGoUpdate().performClick();
		// The download target the update button writes to.
		File apk = new File(Environment.getExternalStorageDirectory(), "bririvio/cache/bririvio_imovie.apk");
		// Waits for a non-empty file and for the dialog to be closed.
		AppDriver.await("downloaded package", () -> apk.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		// No activity started within 1 s means no install intent was sent for the downloaded
		// package.
		assertNull("a package that is not this app is not installed", AppDriver.nextStarted(more, 1000));
	}

	@Test
	public void recommendedAppsLeaveOutThisAppAndOpenAnInstalledOneOrItsPage() {
		openMore();
		HorizontalListView apps = (HorizontalListView) more.findViewById(R.id.activity_more_apps);
		ListAdapter adapter = apps.getAdapter();
		// One store entry is this app's own, so the row holds apps.size() - 1 items; the loop then
		// checks that none of them carries this package.
		AppDriver.await("recommended apps", () -> adapter.getCount() == StubServer.store().apps.size() - 1);
		for (int i = 0; i < adapter.getCount(); i++) {
			assertFalse("com.bririvio.imovie".equals(((RecommandAppBean) adapter.getItem(i)).getUrl_identifier()));
		}
		RecommandAppBean first = (RecommandAppBean) adapter.getItem(0);
		// With no launchable activity for the package yet, the click opens the app's page,
		// first.getUrl().
		apps.performItemClick(null, 0, 0);
		assertEquals(first.getUrl(), AppDriver.nextStarted(more, 2000).getData().toString());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(first.getUrl_identifier());
		// Registering app.Main with a MAIN/LAUNCHER filter makes the package look installed, so
		// the second click below starts that component instead of the page.
		shadowOf(more.getPackageManager()).addActivityIfNotPresent(new ComponentName(first.getUrl_identifier(), "app.Main"));
		// The anonymous IntentFilter subclass adds the launcher category in its instance
		// initializer, so the filter can be passed as one expression.
		shadowOf(more.getPackageManager()).addIntentFilterForActivity(new ComponentName(first.getUrl_identifier(), "app.Main"),
				new IntentFilter(Intent.ACTION_MAIN) {
					{
						addCategory(Intent.CATEGORY_LAUNCHER);
					}
				});
		apps.performItemClick(null, 0, 0);
		assertEquals(new ComponentName(first.getUrl_identifier(), "app.Main"), AppDriver.nextStarted(more, 2000).getComponent());
	}

	/** A market app that opens market:// links, as a phone with an app store has. */
	private void installMarket() {
		// Registers an activity for the market component named in this method.
		ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
		shadowOf(more.getPackageManager()).addActivityIfNotPresent(market);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit startActivity only matches filters that carry CATEGORY_DEFAULT, so without it
		// the market link would still not resolve.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		try {
			shadowOf(more.getPackageManager()).addIntentFilterForActivity(market, filter);
		} catch (Exception e) {
			// Any registration error is rethrown as an AssertionError, so the test fails here
			// rather than later at the click.
			throw new AssertionError(e);
		}
	}
}
