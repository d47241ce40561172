/*
 * Exercises the account screens against the stub server: registration reached from the login
 * screen, the forgotten-password request and the password change from the personal centre. Each
 * test types into fields with MemberDriver.type and clicks. It then waits on the dialog text or
 * toast the screen shows, and checks the stub store or the member preferences to confirm the
 * change reached the server. The registration and password-change tests end by logging in again.
 * This proves the new credentials work and, after a change, that the old password is refused.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.personal.MemberDriver;
import com.bririvio.personal.R;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;
import stub.server.StubServer;

/** J23: register, forgotten password, changed password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUITest {

	@Before
	public void setUp() {
		MemberDriver.reset();
	}

	@Test
	public void registersThenLogsInWithTheNewAccount() {
		LoginUI login = (LoginUI) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
		login.findViewById(R.id.register_btn).performClick();
		RegisterUI register = (RegisterUI) AppDriver.follow(login);
		MemberDriver.type(register, R.id.account, "new@example.com");
		MemberDriver.type(register, R.id.password, "12345");
		MemberDriver.type(register, R.id.again_password, "12345");
		register.findViewById(R.id.register_btn).performClick();
		// A five-character password draws the msg_length_short dialog, and the register screen
		// stays open for a second attempt.
		AppDriver.await("too short", () -> getString(R.string.msg_length_short).equals(MemberDriver.dialogText()));

		MemberDriver.type(register, R.id.password, "pass123");
		MemberDriver.type(register, R.id.again_password, "pass123");
		register.findViewById(R.id.register_btn).performClick();
		// The register screen finishing marks a successful registration followed by an automatic
		// login.
		MemberDriver.awaitPassing("registered and logged in", register::isFinishing);
		Store.Member m = StubServer.store().memberByName("new@example.com");
		// The member id saved in the preferences must be the one the stub store assigned to the
		// new account, so the app is logged in as that account.
		assertEquals(m.memberid, MemberDriver.prefs().getMemberId());
		// After registering, the next activity the register screen starts must be the movie
		// personal centre.
		assertEquals(MoviePersonalCenterActivity.class.getName(), AppDriver.nextStarted(register, 5000).getComponent().getClassName());

		// Wiping the stored member data first means the next login can only succeed through the
		// server with the new credentials.
		MemberDriver.prefs().clearAllItem();
		login = (LoginUI) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
		MemberDriver.type(login, R.id.account, "new@example.com");
		MemberDriver.type(login, R.id.password, "pass123");
		login.findViewById(R.id.login_btn).performClick();
		AppDriver.await("login with the new account", () -> getString(R.string.msg_login_success).equals(MemberDriver.dialogText()));
		assertEquals(m.memberid, MemberDriver.prefs().getMemberId());
	}

	@Test
	public void forgottenPasswordShowsTheServersAnswer() {
		LoginUI login = (LoginUI) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
		login.findViewById(R.id.forgot_pwd_txt).performClick();
		ForgotPwdUI forgot = (ForgotPwdUI) AppDriver.follow(login);
		MemberDriver.type(forgot, R.id.account, "test@example.com");
		forgot.findViewById(R.id.ok_btn).performClick();
		// Any dialog text means the server has answered; the title and the body are then checked
		// separately.
		AppDriver.await("sent", () -> MemberDriver.dialogText() != null);
		assertEquals(getString(R.string.msg_success), dialogTitle());
		assertTrue(MemberDriver.dialogText().contains("test@example.com"));

		// Closes the success dialog through its own ok_btn before an unregistered address is sent.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok_btn).performClick();
		MemberDriver.type(forgot, R.id.account, "nobody@example.com");
		forgot.findViewById(R.id.ok_btn).performClick();
		AppDriver.await("refused", () -> getString(R.string.msg_fail).equals(dialogTitle()));
		// The failure dialog shows the server's message for an unregistered address as its body.
		assertEquals("该邮箱尚未注册", MemberDriver.dialogText());
	}

	@Test
	public void aChangedPasswordReplacesTheOldOne() {
		MemberDriver.logIn("1");
		Activity centre = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MoviePersonalCenterActivity.class));
		centre.findViewById(R.id.modify_password).performClick();
		ModifyPwdUI modify = (ModifyPwdUI) AppDriver.follow(centre);
		MemberDriver.type(modify, R.id.old_pwd, "000000");
		MemberDriver.type(modify, R.id.new_pwd, "654321a");
		MemberDriver.type(modify, R.id.confirm_pwd, "654321a");
		modify.findViewById(R.id.ok_btn).performClick();
		// No await comes before this check, so the wrong old password must already have produced
		// the toast when the click returns.
		assertEquals(getString(R.string.msg_old_pwd_error), ShadowToast.getTextOfLatestToast());

		MemberDriver.type(modify, R.id.old_pwd, "123456");
		modify.findViewById(R.id.ok_btn).performClick();
		AppDriver.await("changed", modify::isFinishing);
		// The stub store now holds the new password for member 1, so the change reached the
		// server.
		assertEquals("654321a", StubServer.store().member("1").password);
		// Finishing the modify screen starts the login screen, which the test takes over.
		LoginUI login = (LoginUI) AppDriver.follow(modify);

		MemberDriver.type(login, R.id.account, "test@example.com");
		MemberDriver.type(login, R.id.password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// A login with the old password must now get the wrong-password dialog text from the
		// server.
		AppDriver.await("old password refused", () -> "密码错误".equals(MemberDriver.dialogText()));
		// Lets 1500 of MemberDriver's simulated time pass after the refusal, before the second
		// attempt.
		MemberDriver.passTime(1500);
		MemberDriver.type(login, R.id.password, "654321a");
		login.findViewById(R.id.login_btn).performClick();
		AppDriver.await("new password accepted", () -> getString(R.string.msg_login_success).equals(MemberDriver.dialogText()));
	}

	/**
	 * Reads the dlg_title view of the latest AlertDialog and returns null when no dialog has been
	 * shown or it has no such view, so await conditions can poll it before any dialog exists.
	 */
	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView title = dialog == null ? null : (TextView) dialog.getWindow().findViewById(R.id.dlg_title);
		return title == null ? null : title.getText().toString();
	}

	/**
	 * Resolves a string resource through the application, since these static helpers have no
	 * activity at hand.
	 */
	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
