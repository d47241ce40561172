/*
 * Tests a deal's detail screen with GroupBuySteps helpers. setUp resets the store, turns
 * serverTime on and signs in as "0"; tearDown turns serverTime off. The tests set deal times
 * relative to Store.now() and read the countdown, stock and time-left labels. They also check that
 * claiming requires a login and then goes on after RESULT_OK, and that a limit of 1 makes a second
 * claim from a screen opened earlier fail. text strips all whitespace and no-break spaces before
 * comparing.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.personal.activity.LoginUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.Store;
import stub.server.StubServer;

/** J14: a deal's detail (countdown, stock, time left), the login gate, claiming a free deal and its rules. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.ensureRunning();
		StubServer.reset();
		GroupBuySteps.serverTime(true);
		GroupBuySteps.signIn("0", "");
	}

	@After
	public void tearDown() throws Exception {
		GroupBuySteps.serverTime(false);
	}

	@Test
	public void showsTheCountdownToTheStartThenTheStockAndTimeLeft() {
		Store.Deal soon = StubServer.store().deal("204");
		// 5 h 10 min 30 s ahead. After one idle second the label still reads 5:10, while the
		// seconds vary, hence the \d\d in the pattern.
		soon.starttime = Store.now() + 5 * 3600 + 10 * 60 + 30;
		PurchaseDetailActivity detail = GroupBuySteps.openDeal("204");
		TextView rush = (TextView) detail.findViewById(R.id.rush);
		assertEquals("即将开始", rush.getText().toString());
		assertFalse(rush.isClickable());
		assertEquals(View.GONE, detail.findViewById(R.id.tvGouMaiRenShu).getVisibility());
		// One idle second lets the countdown tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(rush.getText().toString(), rush.getText().toString().matches("即将开始\\s*5:10:\\d\\d"));

		Store.Deal open = StubServer.store().deal("203");
		// 2*86400 + 3*3600 + 30*60 + 30 = 185630 s; the label drops the last 30 s and reads 2 days
		// 3 hours 30 minutes.
		open.endtime = Store.now() + 2 * 86400 + 3 * 3600 + 30 * 60 + 30;
		detail = GroupBuySteps.openDeal("203");
		assertEquals("剩余38张", text(detail, R.id.tvGouMaiRenShu));
		assertEquals("2天3小时30分", text(detail, R.id.tvLastTime));
		assertTrue(detail.findViewById(R.id.rush).isClickable());

		// the countdown runs on to the start and then opens the deal
		soon.starttime = Store.now() + 3;
		detail = GroupBuySteps.openDeal("204");
		assertFalse(detail.findViewById(R.id.rush).isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(detail.findViewById(R.id.rush).isClickable());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tvGouMaiRenShu).getVisibility());
	}

	@Test
	public void claimingNeedsALoginThenClaimsTheFreeDeal() {
		PurchaseDetailActivity detail = GroupBuySteps.openDeal("203");
		detail.findViewById(R.id.rush).performClick();
		Intent login = AppDriver.nextStarted(detail, 5000);
		assertEquals(LoginUI.class.getName(), login.getComponent().getClassName());

		// LoginUI stores the member and answers RESULT_OK; the claim then goes on
		GroupBuySteps.signIn("2", "demo@example.com");
		// Delivers the login's RESULT_OK to the detail screen, whose claim then continues as
		// member "2".
		shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
		AppDriver.await("claimed", () -> "剩余37张".equals(text(detail, R.id.tvGouMaiRenShu)));
		assertEquals("购买优惠券成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubServer.store().hasBuy("2", "203"));
	}

	@Test
	public void claimingLowersTheStockAndTheMemberLimitRefusesASecondClaim() {
		GroupBuySteps.signIn("2", "demo@example.com");
		// A limit of 1 per member means the claim below reaches it.
		StubServer.store().deal("203").limitnum = 1;
		PurchaseDetailActivity detail = GroupBuySteps.openDeal("203");
		// Kept to start a second detail screen with the same extras as the first.
		Intent opened = detail.getIntent();
		assertEquals("剩余38张", text(detail, R.id.tvGouMaiRenShu));
		detail.findViewById(R.id.rush).performClick();
		AppDriver.await("stock lowered", () -> "剩余37张".equals(text(detail, R.id.tvGouMaiRenShu)));
		assertFalse(detail.findViewById(R.id.rush).isClickable());

		// a detail screen opened before the claim still offers it: the server refuses
		Activity stale = AppDriver.start(opened);
		// This screen was opened as the first one was, so its button still offers the claim; the
		// server refuses it.
		stale.findViewById(R.id.rush).performClick();
		AppDriver.await("refused", () -> "您已达到领取上限".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StubServer.store().hasBuy("2", "203"));
		// After the refused claim, the member still holds one coupon and the deal's total reads
		// 13.
		assertEquals(13, StubServer.store().deal("203").total);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().replaceAll("[\\s\u00a0]", "");
	}
}
