package com.bririvio.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.personal.common.ContentCondition;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.Store;
import stub.server.StubServer;

/** Shared steps of the member tests: the stored login, the app's one-line dialogs, pages of the server. */
public final class MemberDriver {

	private MemberDriver() {
	}

	/** A fresh server and no member in the app (statics survive between tests). */
	public static void reset() {
		StubServer.ensureRunning();
		StubServer.reset();
		// These statics outlive a test, so a stale login or linkage would leak into the next one.
		BririVioAppConfig.mMemberID = null;
		ContentCondition.linkage = null;
		prefs().clearAllItem();
	}

	public static UserInfoSharedPreferences prefs() {
		return UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Stores a seed member's login as LoginUI does (the centre logs in again with it). */
	public static Store.Member logIn(String memberid) {
		Store.Member m = StubServer.store().member(memberid);
		prefs().setAccount(m.name);
		prefs().setPassword(m.password);
		prefs().setMemberId(m.memberid);
		BririVioAppConfig.mMemberID = m.memberid;
		return m;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the latest dlg_login / dlg_forget dialog. */
	public static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The result is null when there is no dialog yet or it has no dlg_text view.
		TextView text = dialog == null ? null : (TextView) dialog.getWindow().findViewById(R.id.dlg_text);
		return text == null ? null : text.getText().toString();
	}

	/** Runs the main looper's delayed work (the dialogs' 1.5 s pauses). */
	public static void passTime(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Like AppDriver.await, but lets the looper's clock run too (work posted with a delay). */
	public static void awaitPassing(String what, BooleanSupplier condition) {
		AppDriver.await(what, () -> {
			// Each check moves the looper clock on by 100 ms, so work posted with a delay can run.
			passTime(100);
			return condition.getAsBoolean();
		});
	}

	/** The page the stand-in server gives for a URL (a sign-in callback page). */
	public static String page(String url) {
		// The whole body is read as UTF-8. An I/O failure fails the test instead of being thrown
		// as checked.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
