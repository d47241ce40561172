/*
 * Runs PushService under Robolectric against the stub server. Its first poll records the newest
 * push id in the SHARE preferences without notifying. Each later poll, fired by sending the
 * scheduled alarm's PendingIntent by hand, notifies only for a push not yet recorded. The
 * notification's target depends on the push type. The second test turns push off through
 * PushSwitch and checks that polling stops, the setting is saved and the splash starts
 * GetNewsBoxServer. setUp and tearDown both force push on, so one test's switch-off cannot carry
 * into the next.
 */
package com.bririvio.personal.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.activity.SplashActivity;
import com.bririvio.imovie.service.MovieMessagePushServiceTest;
import com.bririvio.personal.activity.NewsBoxUI;
import com.bririvio.personal.centerview.PushSwitch;
import com.bririvio.personal.db.AppSettingDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.server.StubServer;

/** J30: the personal centre's push service and its switch. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private Application app;
	private SharedPreferences share;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		share = app.getSharedPreferences("SHARE", 0);
		share.edit().putBoolean("isNewUser", false).commit();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppSettingDB.getInstance(app).setPushServerOpen(true);
	}

	@After
	public void tearDown() {
		AppSettingDB.getInstance(app).setPushServerOpen(true);
	}

	@Test
	public void aNewPushIdNotifiesOnceAndOpensTheMessageBox() throws Exception {
		// startCommand gets flags and a start id of 0; the service is expected to poll at once and
		// schedule an alarm.
		Robolectric.buildService(PushService.class).create().startCommand(0, 0);
		// pushId reads as "0" until the first poll stores the stub's latest push, id 2; no
		// notification may be raised for that one.
		AppDriver.await("first poll records the latest push", () -> "2".equals(share.getString("pushId", "0")));
		// The alarm's PendingIntent triggers each later poll, and sending it directly replaces
		// waiting in real time.
		ShadowAlarmManager.ScheduledAlarm alarm = alarm();
		assertEquals(0, shadowOf(notifications).size());

		StubServer.store().addPush(3, "0", "本周会员日全场9折");
		alarm.operation.send();
		AppDriver.await("notification", () -> shadowOf(notifications).size() == 1);
		// getSavedIntent reads back the intent inside the notification's PendingIntent; for a type
		// 3 push it must target NewsBoxUI.
		Intent open = shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
		assertEquals(NewsBoxUI.class.getName(), open.getComponent().getClassName());
		assertTrue(AppDriver.start(open) instanceof NewsBoxUI);

		// With notifications cleared and no new push, another poll must raise nothing, because
		// push 3 is already recorded.
		notifications.cancelAll();
		alarm.operation.send();
		MovieMessagePushServiceTest.flushPolls();
		assertEquals(0, shadowOf(notifications).size());

		// type 4 is a new version: its notification opens the splash, which checks the version
		StubServer.store().addPush(4, "0", "新版本已发布");
		alarm.operation.send();
		// The count and the target are awaited together, since the target can only be read once
		// the notification exists.
		AppDriver.await("notification", () -> shadowOf(notifications).size() == 1
				&& SplashActivity.class.getName().equals(shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent)
						.getSavedIntent().getComponent().getClassName()));
	}

	@Test
	public void theCentresSwitchOffStopsItAndTheSplashNoLongerStartsIt() throws Exception {
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 0);
		AppDriver.await("first poll", () -> "2".equals(share.getString("pushId", "0")));
		// PushSwitch is built inside a plain Activity, so the switch is tested without the centre
		// screen.
		Activity centre = Robolectric.buildActivity(Activity.class).setup().get();
		ToggleButton toggle = (ToggleButton) new PushSwitch(centre, null).findViewById(R.id.movie_center_push_switch);
		assertTrue(toggle.isChecked());

		toggle.performClick();
		// Switching off must stop PushService through the application and save false.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(AppSettingDB.getInstance(app).getPushServerOpen());
		ShadowAlarmManager.ScheduledAlarm alarm = alarm();
		// The controller is also destroyed; firing the old alarm afterwards must neither notify
		// for push 3 nor move pushId past 2.
		service.destroy();
		StubServer.store().addPush(3, "0", "停止后不再提醒");
		alarm.operation.send();
		MovieMessagePushServiceTest.flushPolls();
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("2", share.getString("pushId", "0"));

		// With push off, launching the app must start GetNewsBoxServer as its next service
		// instead.
		Activity splash = AppDriver.launch();
		assertEquals(GetNewsBoxServer.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());

		// Switching back on must start PushService again and save true.
		toggle.performClick();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(AppSettingDB.getInstance(app).getPushServerOpen());
	}

	/**
	 * Reads the next scheduled alarm from the shadow of the system AlarmManager without removing
	 * it.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}
}
