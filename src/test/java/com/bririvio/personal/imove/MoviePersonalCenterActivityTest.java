/*
 * Drives the movie personal centre after it is opened from the main tabs. Each row must start its
 * screen, the tickets popup must route to the two order screens, and the push switch must stop
 * PushService and save the setting. The second test unbinds and then rebinds the Sina Weibo
 * account without a real web page. It reports the callback URL to the bind screen's WebViewClient
 * and calls the page's JavaScript bridge by reflection. It then hands the bind screen's result
 * back to the centre. Steps check both the displayed text and the stub store.
 */
package com.bririvio.personal.imove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.activity.TabBaseActivity;
import com.bririvio.personal.MemberDriver;
import com.bririvio.personal.R;
import com.bririvio.personal.activity.BindAccountUI;
import com.bririvio.personal.activity.FilmsGroupPurchaseOderUI;
import com.bririvio.personal.activity.NewsBoxUI;
import com.bririvio.personal.activity.PersonalInfoUI;
import com.bririvio.personal.activity.PointQueryUI;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.AppSettingDB;
import com.bririvio.personal.server.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import stub.server.StubServer;

/** J24: the movie personal centre from the tabs' icon: its rows, my film tickets, push switch, Sina unbind and bind. */
@RunWith(RobolectricTestRunner.class)
public class MoviePersonalCenterActivityTest {

	@Before
	public void setUp() {
		MemberDriver.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
	}

	@Test
	public void theTabsIconOpensTheCentreOfTheMemberLoggedIn() {
		MemberDriver.logIn("1");
		// AppDriver.launch gives the first screen, and follow picks up the tab host it starts.
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
		// The personal icon's id comes from the host app's R, not from the personal module's R
		// used elsewhere here.
		tabs.getCurrentActivity().findViewById(com.bririvio.imovie.R.id.activity_main_personal_bt).performClick();
		MoviePersonalCenterActivity centre = (MoviePersonalCenterActivity) AppDriver.follow(tabs);
		TextView points = (TextView) centre.findViewById(R.id.center_integral_tv);
		// The centre fills from a silent login, so wait for the points label, shown with the 分
		// suffix, before reading the other labels.
		AppDriver.await("profile from the silent login", () -> "620分".equals(points.getText().toString()));
		assertEquals("影迷小王", text(centre, R.id.center_account));
		assertEquals("微博小王", text(centre, R.id.center_xl_tv));

		// opens and rows are paired by index: clicking rows[i] must start opens[i].
		Class<?>[] opens = { PersonalInfoUI.class, NewsBoxUI.class, PointQueryUI.class };
		int[] rows = { R.id.center_personal_info, R.id.center_personal_messagebox, R.id.integralInquiry_view };
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), AppDriver.nextStarted(centre, 5000).getComponent().getClassName());
		}
		// back in the centre: the completeness stored by the silent login
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(centre);
		assertEquals(centre.getString(R.string.msg_complete) + "100%", text(centre, R.id.center_person_tv));

		// my film tickets: a popup with the seat orders and the group coupons (screens of the tickets issue)
		Class<?>[] tickets = { MyOrderActivity.class, FilmsGroupPurchaseOderUI.class };
		// Paired by index with tickets: groups_buy_bt must start MyOrderActivity and online_buy_bt
		// must start FilmsGroupPurchaseOderUI.
		int[] buttons = { R.id.groups_buy_bt, R.id.online_buy_bt };
		for (int i = 0; i < buttons.length; i++) {
			// The popup is reopened on each pass, because choosing a button must dismiss it, as
			// the isShowing check after the click asserts.
			centre.findViewById(R.id.center_ticket).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(buttons[i]).performClick();
			assertEquals(tickets[i].getName(), AppDriver.nextStarted(centre, 5000).getComponent().getClassName());
			assertFalse(popup.isShowing());
		}

		ToggleButton push = (ToggleButton) centre.findViewById(R.id.movie_center_push_switch);
		// The switch must start checked; one click turns push off, which is saved in AppSettingDB
		// and stops PushService.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(AppSettingDB.getInstance(centre).getPushServerOpen());
		assertEquals(PushService.class.getName(), shadowOf(centre).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void unbindsThenBindsSinaWeibo() {
		MemberDriver.logIn("1");
		MoviePersonalCenterActivity centre = (MoviePersonalCenterActivity) AppDriver.start(
				new Intent(RuntimeEnvironment.getApplication(), MoviePersonalCenterActivity.class));
		Button bind = (Button) centre.findViewById(R.id.center_xl_btn);
		// Member 1 starts bound, so once the profile loads the button reads txt_remove_bind.
		AppDriver.await("bound account shown", () -> centre.getString(R.string.txt_remove_bind).equals(bind.getText().toString()));
		bind.performClick();
		// Confirms the unbind dialog; afterwards the store must have no weibo entry for member 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await("unbound", () -> centre.getString(R.string.txt_bind).equals(bind.getText().toString()));
		assertNull(StubServer.store().member("1").open.get("weibo"));

		bind.performClick();
		// Once unbound, the same button starts the bind screen; its intent is kept so the result
		// can be returned to the centre later.
		Intent intent = AppDriver.nextStarted(centre, 5000);
		Activity sina = AppDriver.start(intent);
		assertTrue(sina instanceof BindAccountUI);
		WebView web = (WebView) sina.findViewById(R.id.webview);
		// The bind page is BING_URL with type=1 and the member id appended.
		assertEquals(APIProtocol.BING_URL + "&type=1&memberid=1", shadowOf(web).getLastLoadedUrl());
		String callback = APIProtocol.CALLBACK_URL + "&type=1&memberid=1&openid=wb9&nick=wb9nick";
		// Reporting the callback as a finished page and then passing its HTML to the bridge plays
		// the bind response; the openid and nick in the callback are what the store and the centre
		// must show.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		showSource(sina, MemberDriver.page(callback));
		AppDriver.await("bound", sina::isFinishing);
		assertEquals("wb9", StubServer.store().member("1").open.get("weibo").openid);

		// receiveResult hands the bind screen's result code back to the centre as if it had
		// returned, and the centre must then show the new nick and the unbind label.
		shadowOf(centre).receiveResult(intent, shadowOf(sina).getResultCode(), null);
		assertEquals("wb9nick", text(centre, R.id.center_xl_tv));
		assertEquals(centre.getString(R.string.txt_remove_bind), bind.getText().toString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Calls showSource on the object registered as the JavaScript interface local_obj, the way the
	 * page's script would. setAccessible lets the call go through even when the bridge class
	 * itself is not public. Any reflection failure is rethrown as an AssertionError, so the test
	 * fails instead of erroring.
	 */
	private static void showSource(Activity screen, String html) {
		Object bridge = shadowOf((WebView) screen.findViewById(R.id.webview)).getJavascriptInterface("local_obj");
		try {
			Method m = bridge.getClass().getMethod("showSource", String.class);
			m.setAccessible(true);
			m.invoke(bridge, html);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
