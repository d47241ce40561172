/*
 * Drives LoginUI against the stub server with MemberDriver's helpers. The first test logs member 1
 * in from the tabs' personal button and checks what login stores. The centre then logs in again to
 * show a points change made on the server, and the member logs out. The second test checks that an
 * empty account, an empty password and a wrong password each leave the app's dialog and no stored
 * member. The third test opens login as a gate with isBack: only a successful login finishes it
 * with RESULT_OK, without starting another screen.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.activity.TabBaseActivity;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.MemberDriver;
import com.bririvio.personal.R;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.Store;
import stub.server.StubServer;

/** J20: log in from the tabs' personal-centre icon, the centre's silent re-login, log out; what login refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginUITest {

	@Before
	public void setUp() {
		// The reset clears the static member id, the linkage and the stored login, which survive
		// between tests.
		MemberDriver.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
	}

	@Test
	public void logsInFromTheTabsIconThenLogsOutInTheCentre() {
		// The personal button sits in the tabs' current child activity, and the intent it starts
		// is followed from the tabs.
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
		tabs.getCurrentActivity().findViewById(com.bririvio.imovie.R.id.activity_main_personal_bt).performClick();
		LoginUI login = (LoginUI) AppDriver.follow(tabs);
		MemberDriver.type(login, R.id.account, "test@example.com");
		MemberDriver.type(login, R.id.password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		AppDriver.await("login success dialog", () -> getString(R.string.msg_login_success).equals(MemberDriver.dialogText()));
		// The success dialog stays for 1.5 s before the next screen starts, so the looper clock is
		// moved 1500 ms before the started intent is read.
		MemberDriver.passTime(1500);
		Intent next = AppDriver.nextStarted(login, 5000);
		assertEquals(MoviePersonalCenterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		Store.Member m = StubServer.store().member("1");
		assertEquals("1", MemberDriver.prefs().getMemberId());
		assertEquals("test@example.com", MemberDriver.prefs().getAccount());
		// Login stores the member id, the account, the member's UUID from the server and the bind
		// flag; the centre logs in again with the stored account.
		assertEquals(m.uuid, MemberDriver.prefs().getUUID("1"));
		assertEquals("true", MemberDriver.prefs().getBindSina());

		// the centre logs in again with the stored account and shows what the server holds now
		StubServer.store().addCredit(m, "6", "影评", 20);
		// The 20 points added above only appear if the centre fetches from the server again. The
		// expected text follows the store's total: a total of 50 would read "50分".
		Activity centre = AppDriver.start(next);
		TextView points = (TextView) centre.findViewById(R.id.center_integral_tv);
		AppDriver.await("points after the silent login", () -> (StubServer.store().points(m) + "分").equals(points.getText().toString()));
		assertEquals(m.nick, ((TextView) centre.findViewById(R.id.center_account)).getText().toString());

		centre.findViewById(R.id.logout_btn).performClick();
		// Confirming the logout finishes the centre with RESULT_OK, stores member "0" and an empty
		// password, and nulls the static id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await("centre closes", centre::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
		assertEquals("0", MemberDriver.prefs().getMemberId());
		assertEquals("", MemberDriver.prefs().getPassword());
		assertNull(BririVioAppConfig.mMemberID);

		// With no member stored, the same button starts LoginUI again instead of the centre.
		tabs.getCurrentActivity().findViewById(com.bririvio.imovie.R.id.activity_main_personal_bt).performClick();
		assertEquals(LoginUI.class.getName(), AppDriver.nextStarted(tabs, 5000).getComponent().getClassName());
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() {
		LoginUI login = (LoginUI) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
		login.findViewById(R.id.login_btn).performClick();
		AppDriver.await("empty account", () -> getString(R.string.msg_account_null).equals(MemberDriver.dialogText()));
		// Each refusal shows a dialog with a 1.5 s delayed step; moving the clock 1500 ms runs it
		// before the next attempt, so dialogText then reads the new dialog.
		MemberDriver.passTime(1500);

		MemberDriver.type(login, R.id.account, "test@example.com");
		login.findViewById(R.id.login_btn).performClick();
		AppDriver.await("empty password", () -> getString(R.string.msg_password_null).equals(MemberDriver.dialogText()));
		MemberDriver.passTime(1500);

		MemberDriver.type(login, R.id.password, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password shows the server's own message text rather than one of the app's
		// strings.
		AppDriver.await("the server's message", () -> "密码错误".equals(MemberDriver.dialogText()));
		MemberDriver.passTime(1500);
		// After a refusal the screen stays open and no member is stored.
		assertFalse(login.isFinishing());
		assertEquals("0", MemberDriver.prefs().getMemberId());
	}

	@Test
	public void aLoginGateGetsOkOnlyAfterASuccessfulLogin() {
		// as SeatSelectedActivity asks: isBack, and anything but RESULT_OK closes the gate's screen
		Intent gate = new Intent(RuntimeEnvironment.getApplication(), LoginUI.class).putExtra("isBack", true);
		// The first gate fails its login and then leaves through the other login button.
		LoginUI failed = (LoginUI) AppDriver.start(gate);
		MemberDriver.type(failed, R.id.account, "test@example.com");
		MemberDriver.type(failed, R.id.password, "wrong1");
		failed.findViewById(R.id.login_btn).performClick();
		AppDriver.await("refused", () -> "密码错误".equals(MemberDriver.dialogText()));
		failed.findViewById(R.id.sina_login).performClick();
		// Leaving that way finishes the gate without RESULT_OK and starts that button's login
		// screen.
		assertTrue(failed.isFinishing());
		assertNotEquals(Activity.RESULT_OK, shadowOf(failed).getResultCode());
		assertEquals(SinaLoginUI.class.getName(), AppDriver.nextStarted(failed, 1000).getComponent().getClassName());

		LoginUI login = (LoginUI) AppDriver.start(gate);
		MemberDriver.type(login, R.id.account, "test@example.com");
		MemberDriver.type(login, R.id.password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// awaitPassing also moves the looper clock, because the screen only finishes after the
		// success dialog's delayed step.
		MemberDriver.awaitPassing("back to the gate", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1", MemberDriver.prefs().getMemberId());
		// A gate returns to its caller: it gives RESULT_OK and starts no screen within 1000 ms.
		assertNull(AppDriver.nextStarted(login, 1000));
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
