/*
 * Drives the film reminder push service through Robolectric against a reset stub server. The first
 * test starts the service, reads the repeating alarm it schedules and fires that alarm by hand,
 * adding pushes to the store between firings: a new push must post one notification and a push
 * already seen must post none. The second test flips the More tab's reminder toggle and reads the
 * stop and start requests and the stored switch. The third sends the boot and restart broadcasts
 * and checks that each one queues a start of the service. All three tests read the same "SHARE"
 * preferences file.
 */
package com.bririvio.imovie.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ToggleButton;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.activity.MoreActivity;
import com.bririvio.imovie.activity.MovieInformationActivity;
import com.bririvio.imovie.activity.TabBaseActivity;
import com.bririvio.personal.bean.MovieListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.server.StubServer;

/** J30: the film reminder push service, its More-tab switch and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class MovieMessagePushServiceTest {

	private Application app;
	/**
	 * The app's "SHARE" preferences file: the service records the latest push id here under
	 * "pushId", and the More tab stores its switch here under "movieRemind".
	 */
	private SharedPreferences share;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		// The reset gives each test the seed data again, so pushes added by an earlier test are
		// gone.
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		share = app.getSharedPreferences("SHARE", 0);
		// commit() writes the flag synchronously, so it is already stored before any service or
		// activity in the test reads it.
		share.edit().putBoolean("isNewUser", false).commit();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aNewPushOnTheAlarmPostsOneNotificationThatOpensItsScreen() throws Exception {
		// create() and startCommand run the service's start path directly; its first poll finishes
		// later, so the test waits for it instead of asserting at once.
		Robolectric.buildService(MovieMessagePushService.class).create().startCommand(0, 0);
		// The first poll only records the latest push id, which reads "2" with the seed data and
		// "0" before that; it posts nothing, as the size check below confirms.
		AppDriver.await("first poll records the latest push", () -> "2".equals(share.getString("pushId", "0")));
		// peekNextScheduledAlarm returns the alarm without removing it, so its PendingIntent can
		// be fired several times below.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// A repeating interval of 30 minutes: 30 × 60 × 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(0, shadowOf(notifications).size());

		// A newer push is added to the store; sending the alarm's operation runs the next poll the
		// way the alarm going off would.
		StubServer.store().addPush(5, "104", "《深海之光》明天上映");
		alarm.operation.send();
		AppDriver.await("notification", () -> shadowOf(notifications).size() == 1);
		assertEquals("《深海之光》明天上映", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
		// The content intent must open the film screen and carry a MovieListBean named after the
		// film in the push text.
		Intent open = shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
		assertEquals(MovieInformationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("深海之光", ((MovieListBean) open.getSerializableExtra("movieBean")).getName());

		// the same push id does not notify again
		notifications.cancelAll();
		alarm.operation.send();
		// flushPolls is used here instead of await because the expected result is that nothing
		// happens; an await for a count of 0 would pass before the poll had run.
		flushPolls();
		assertEquals(0, shadowOf(notifications).size());

		// This push names no film, so its notification must lead to the More screen instead.
		StubServer.store().addPush(0, "0", "设置里可以关闭影片提醒");
		alarm.operation.send();
		AppDriver.await("notification", () -> shadowOf(notifications).size() == 1);
		open = shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
		// The intent is checked through the package manager's resolution rather than through its
		// component, so an intent that has no explicit component also passes.
		assertEquals(MoreActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
	}

	@Test
	public void theMoreTabsSwitchStopsAndStartsIt() {
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
		// Each call removes one started service, so the loop drains the services the splash
		// started and the later reads see only what the toggle starts.
		while (shadowOf(app).getNextStartedService() != null) {
			// the splash's services
		}
		tabs.findViewById(R.id.tv_more).performClick();
		// The More screen is a child activity inside the tabs, so it is reached through
		// getCurrentActivity once the click has switched to it.
		AppDriver.await("More tab", () -> tabs.getCurrentActivity() instanceof MoreActivity);
		ToggleButton remind = (ToggleButton) tabs.getCurrentActivity().findViewById(R.id.toggBtnRemind);
		assertTrue(remind.isChecked());

		// Each getBoolean default below is the opposite of the expected value, so the check also
		// fails when the key was never written.
		remind.performClick();
		assertEquals(MovieMessagePushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(share.getBoolean("movieRemind", true));
		remind.performClick();
		assertEquals(MovieMessagePushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(share.getBoolean("movieRemind", false));
	}

	@Test
	public void bootAndTheRestartBroadcastStartIt() {
		// Both the system boot action and the app's own restart action must each lead to a start
		// of the service.
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, "com.bririvio.main.restart" }) {
			app.sendBroadcast(new Intent(action));
			// The condition is true at once; the call gives the queued broadcast a chance to reach
			// its receiver before the started services are read.
			AppDriver.await(action, () -> true);
			// getNextStartedService removes the intent it returns, so each pass reads the start
			// caused by its own broadcast.
			Intent started = shadowOf(app).getNextStartedService();
			assertNotNull(action, started);
			assertEquals(MovieMessagePushService.class.getName(), started.getComponent().getClassName());
		}
	}

	/** Delivers the broadcasts sent so far, then waits until the polls they queued have finished (one after another). */
	public static void flushPolls() {
		// idle() runs everything posted to the main looper, which delivers the alarm broadcasts
		// sent so far so that the service queues its polls.
		shadowOf(Looper.getMainLooper()).idle();
		// An empty marker task is queued behind the polls; execute() runs tasks one at a time on
		// the serial executor, so once the marker has finished, every poll queued before it has
		// finished too.
		AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		AppDriver.await("polls done", () -> marker.getStatus() == AsyncTask.Status.FINISHED);
	}
}
