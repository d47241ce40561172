/*
 * Runs group-deal orders from the order screen through payment against StubServer, and also covers
 * the quantity limits and the path for a member without an account. serverTime(true) is set before
 * each test and set back to false in tearDown. Pages are fetched with GroupBuySteps.page and
 * delivered to the payment activity with GroupBuySteps.pageLoaded. Results are passed up the chain
 * by hand with receiveResult, from the pay screen to the order screen to the deal detail.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.personal.activity.MyCommentsUI;
import com.bririvio.personal.activity.PersonalCenterUI;
import com.bririvio.personal.bean.PurchaseDetailBean;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.lanbelia.network.LanbeliaRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;
import stub.server.StubServer;

/** J15: submit a group order and pay it (Alipay, CCB pages of the stand-in server); the quantity rules. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

	/**
	 * This is the store as it stands after reset in setUp, kept so tests can look up and edit
	 * deals, orders and members.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		StubServer.ensureRunning();
		StubServer.reset();
		store = StubServer.store();
		GroupBuySteps.serverTime(true);
		GroupBuySteps.signIn("2", "demo@example.com");
	}

	@After
	public void tearDown() throws Exception {
		GroupBuySteps.serverTime(false);
	}

	@Test
	public void buysAPaidDealWithAlipayOnceTheOrderIsPaid() throws Exception {
		PurchaseDetailActivity detail = GroupBuySteps.openDeal("201");
		detail.findViewById(R.id.rush).performClick();
		Intent toSubmit = AppDriver.nextStarted(detail, 20000);
		// goodsNum 63 is the stock left, computed as oritotal minus total as in submitOrder, and
		// limitnum 5 is the per-member cap for deal 201.
		assertEquals(63, toSubmit.getIntExtra("goodsNum", 0));
		assertEquals(5, toSubmit.getIntExtra("limitnum", 0));
		SubmitOrderActivity submit = (SubmitOrderActivity) AppDriver.start(toSubmit);
		// One tap raises the quantity from 1 to 2, and at a unit price of 25 the total reads 2 x
		// 25 = 50.0.
		submit.findViewById(R.id.addition).performClick();
		assertEquals("￥50.0", total(submit));
		submit.findViewById(R.id.btnSubmitOrder).performClick();
		Intent toPay = AppDriver.nextStarted(submit, 20000);
		PaymentOrderActivity pay = (PaymentOrderActivity) AppDriver.start(toPay);

		// the WebView posts this body to the host; the stand-in cashier page waits
		String post = ReflectionHelpers.getField(pay, "post").toString();
		// count=2 must match the chosen quantity; the body is also the assertion message, so a
		// failure shows it.
		assertTrue(post, post.startsWith("m=order&c=api&a=alipay_wap&_secdata=") && post.endsWith("&moduleid=6&contentid=201&count=2"));
		String waiting = GroupBuySteps.page(LanbeliaRequest.APP_SCHME, post);
		assertTrue(waiting, waiting.contains("等待付款"));
		// The waiting page must leave the pay screen open.
		GroupBuySteps.pageLoaded(pay, LanbeliaRequest.APP_SCHME, waiting);
		assertFalse(pay.isFinishing());

		String orderid = store.lastOrderId("2");
		// After the order is marked paid, the status URL is fetched and loaded so the screen sees
		// the paid state.
		assertTrue(store.markPaid(orderid));
		String status = StubServer.host() + "/?m=pay&c=alipay&a=status&orderid=" + orderid;
		GroupBuySteps.pageLoaded(pay, status, GroupBuySteps.page(status, null));
		AppDriver.await("pay screen closes", pay::isFinishing);
		// The pay screen's own result code and intent are forwarded, so the order screen can close
		// with RESULT_OK only if payment did.
		shadowOf(submit).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		AppDriver.await("order screen closes", submit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());

		// Forwarding the result once more to the deal detail brings up its dialog with the count
		// of 2.
		shadowOf(detail).receiveResult(toSubmit, Activity.RESULT_OK, shadowOf(submit).getResultIntent());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("您已成功购买2张团购券", ((TextView) done.findViewById(R.id.group_payment_dialog_tital)).getText().toString());
		done.findViewById(R.id.group_payment_dialog_shopping_bt).performClick();
		assertEquals(MoviePersonalCenterActivity.class.getName(), AppDriver.nextStarted(detail, 5000).getComponent().getClassName());
		assertEquals(2, store.hasBuy("2", "201"));
		// The points are awaited until they reach 40 rather than checked once.
		AppDriver.await("points for the purchase", () -> store.points(store.member("2")) == 40);
	}

	@Test
	public void paysWithCcbOnTheBankPageItsUrlNames() throws Exception {
		SubmitOrderActivity submit = submitOrder("201");
		// Choosing the bank button routes the order to PaymentOrderCCBActivity, with the bank URL
		// in ccbURL.
		submit.findViewById(R.id.tg_shopping_car_ccbpay).performClick();
		submit.findViewById(R.id.btnSubmitOrder).performClick();
		Intent toPay = AppDriver.nextStarted(submit, 20000);
		assertEquals(PaymentOrderCCBActivity.class.getName(), toPay.getComponent().getClassName());
		String url = toPay.getStringExtra("ccbURL");
		Activity pay = AppDriver.start(toPay);
		assertEquals(url, shadowOf((WebView) pay.findViewById(R.id.webvPayOrder)).getLastLoadedUrl());

		// The first load, while the order is unpaid, must leave the page open; after markPaid, the
		// same URL's page closes it with RESULT_OK.
		GroupBuySteps.pageLoaded(pay, url, GroupBuySteps.page(url, null));
		assertFalse(pay.isFinishing());
		assertTrue(store.markPaid(store.lastOrderId("2")));
		GroupBuySteps.pageLoaded(pay, url, GroupBuySteps.page(url, null));
		AppDriver.await("bank page closes", pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// The quantity was never raised, so one voucher is recorded.
		assertEquals(1, store.hasBuy("2", "201"));
	}

	@Test
	public void theQuantityStaysWithinTheMemberLimitAndTheStock() {
		GroupBuySteps.signIn("1", "test@example.com");
		SubmitOrderActivity submit = submitOrder("201");
		// At quantity 1, subtracting is refused with a notice dialog.
		submit.findViewById(R.id.subtraction).performClick();
		assertEquals("购买票数不可小于1张", notice());
		// Five taps from 1 stop at the cap of 5, so the total is 5 x 25 = 125.0 and the cap notice
		// shows.
		for (int i = 0; i < 5; i++) {
			submit.findViewById(R.id.addition).performClick();
		}
		assertEquals("已达到购买上限", notice());
		assertEquals("￥125.0", total(submit));

		// the member holds 3 of the 5 already: the server's count refuses 5 more
		submit.findViewById(R.id.btnSubmitOrder).performClick();
		AppDriver.await("refused", () -> "您已订购了3张，还可订购2张".equals(ShadowToast.getTextOfLatestToast()));
		// A null from nextStarted within 500 means the refused order did not move on.
		assertNull(AppDriver.nextStarted(submit, 500));

		// Raising total to 98 lowers the stock the screen receives. The second tap then hits the
		// cap at quantity 2, below limitnum 5, so here it is the stock that caps the quantity: 2 x
		// 25 = 50.0.
		store.deal("201").total = 98;
		submit = submitOrder("201");
		submit.findViewById(R.id.addition).performClick();
		submit.findViewById(R.id.addition).performClick();
		assertEquals("已达到购买上限", notice());
		assertEquals("￥50.0", total(submit));
	}

	@Test
	public void withoutAnAccountTheOrderOpensThePersonalCentre() {
		// Signing member 2 in with an empty second argument makes submitting open PersonalCenterUI
		// instead of a payment screen.
		GroupBuySteps.signIn("2", "");
		SubmitOrderActivity submit = submitOrder("201");
		submit.findViewById(R.id.btnSubmitOrder).performClick();
		Intent toCentre = AppDriver.nextStarted(submit, 20000);
		assertEquals(PersonalCenterUI.class.getName(), toCentre.getComponent().getClassName());
		Activity centre = AppDriver.start(toCentre);
		assertEquals(centre.getString(R.string.title_sina_weibo_bind), ((TextView) centre.findViewById(R.id.center_xl_tv)).getText().toString());
		centre.findViewById(R.id.center_comments).performClick();
		Activity comments = AppDriver.follow(centre);
		assertTrue(comments instanceof MyCommentsUI);
		// Either the empty-state image or the list may be the one shown; the null check waits
		// until the layout holds the image view.
		AppDriver.await("my comments shown", () -> comments.findViewById(R.id.not_comments_img) != null
				&& (comments.findViewById(R.id.not_comments_img).isShown() || comments.findViewById(R.id.refreshlist).isShown()));
	}

	/** The order screen as PurchaseDetailActivity opens it for a deal with stock. */
	private SubmitOrderActivity submitOrder(String couponid) {
		// Builds, from the store's deal, the extras PurchaseDetailActivity sends, so tests skip
		// the detail screen; goodsNum is the stock left, oritotal minus total.
		Store.Deal d = store.deal(couponid);
		PurchaseDetailBean bean = new PurchaseDetailBean();
		bean.setCouponid(d.couponid);
		bean.setModuleid(d.moduleid);
		bean.setName(d.name);
		bean.setPrice(d.price);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class).putExtra("purchaseDetail", bean)
				.putExtra("goodsNum", d.oritotal - d.total).putExtra("limitnum", d.limitnum);
		return (SubmitOrderActivity) AppDriver.start(intent);
	}

	private static String notice() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must still be showing, so the text of a dismissed one cannot pass.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tvShowMessage)).getText().toString();
	}

	/** The total price, price x quantity (the TextSwitcher's own text is not readable under Robolectric's ViewAnimator shadow). */
	private static String total(Activity submit) {
		return ((TextView) submit.findViewById(R.id.tvAllMoney)).getText().toString();
	}
}
