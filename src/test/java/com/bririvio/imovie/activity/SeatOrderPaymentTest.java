/*
 * Drives a seat order from the cart through both payment screens against StubServer. Each payment
 * activity must stay open while the order is unpaid and close with RESULT_OK only after the store
 * marks the order paid. Robolectric's WebView renders nothing, so each test fetches the same page
 * itself with fetch. The test then hands the stripped text to the activity's JavaScript interface
 * registered as local_obj. The flow is the same each time: open the cart, submit, start the next
 * intent, inject the page, mark the order paid, and inject the page again.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.lanbelia.network.LanbeliaRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/**
 * J12 pay a seat order: the Alipay and CCB pages of the stand-in server. WebView loads nothing here,
 * so the test fetches the page the app asked for and hands its text to the app's JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatOrderPaymentTest {

	@Before
	public void setUp() {
		TicketSteps.setUp("1", 0);
	}

	@Test
	public void alipayOrderStaysUnpaidUntilPaidThenListsAsPaid() throws Exception {
		// Seat h1-3-3 of the show from TicketSteps.show goes into the cart, and the intent started
		// next carries the order id that every later store lookup uses.
		ShoppingCartActivity cart = TicketSteps.openCart(TicketSteps.show("1", "101", 1, 0), "h1-3-3");
		ShoppingCartActivityTest.submit(cart, "13800000001");
		// A null intent here, meaning nothing was started within the limit, fails on the next
		// line.
		Intent payIntent = AppDriver.nextStarted(cart, 10000);
		String orderid = payIntent.getStringExtra("orderid");
		OrderToPayActivity pay = (OrderToPayActivity) AppDriver.start(payIntent);
		WebView web = (WebView) pay.findViewById(R.id.webvPayOrder);
		// The private post field holds the form body the pay screen sends, and reading it by
		// reflection lets fetch replay exactly the same POST.
		String body = ReflectionHelpers.getField(pay, "post").toString();
		assertTrue(body.startsWith("m=movie&c=api&a=pay_movie_order&_secdata="));
		// The _secdata value between the checked prefix and suffix is not compared.
		assertTrue(body.endsWith("&moduleid=6&orderid=" + orderid + "&count=1"));
		// onPageFinished is called by hand because the WebView never finishes a load here, and the
		// client answers by loading the javascript: URL checked next.
		shadowOf(web).getWebViewClient().onPageFinished(web, LanbeliaRequest.APP_SCHME);
		assertEquals("javascript:window.local_obj.showSource(document.documentElement.innerText);", shadowOf(web).getLastLoadedUrl());
		// The page script would call this object, and the test calls its showSource directly.
		OrderToPayActivity.InJavaScriptLocalObj page = (OrderToPayActivity.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj");

		// the stand-in cashier never pays by itself: the order stays unpaid however often it is shown
		for (int i = 0; i < 2; i++) {
			// Showing the unpaid page twice checks that a repeat of it does not close the screen
			// either.
			page.showSource(fetch(LanbeliaRequest.APP_SCHME, body));
			AppDriver.await("page shown", () -> true);
			assertFalse(pay.isFinishing());
			assertEquals("unpaid", StubServer.store().order(orderid).state);
		}

		// markPaid changes only the server's store, so the app learns of it solely from the next
		// page text.
		StubServer.store().markPaid(orderid);
		page.showSource(fetch(LanbeliaRequest.APP_SCHME, body));
		AppDriver.await("pay page closed", pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// The pay screen's result is not delivered to the cart on its own, so it is passed on by
		// hand; only then can the cart show its success title.
		shadowOf(cart).receiveResult(payIntent, Activity.RESULT_OK, null);
		AppDriver.await("success", () -> "支付成功！".equals(ShoppingCartActivityTest.dialogText(R.id.group_payment_dialog_tital)));

		// Per orderList's doc, the paid order must be in the status 1 list and absent from the
		// status 3 list.
		assertTrue(orderList("1").contains("\"orderid\":\"" + orderid + "\""));
		assertFalse(orderList("3").contains("\"orderid\":\"" + orderid + "\""));
	}

	@Test
	public void ccbOrderIsPaidOnTheBankPage() throws Exception {
		ShoppingCartActivity cart = TicketSteps.openCart(TicketSteps.show("1", "101", 1, 0), "h1-3-4");
		// Choosing the bank button before submitting makes the cart start PaymentOrderCCBActivity,
		// and the store records paytype 4 for the order.
		cart.findViewById(R.id.shopping_car_ccbpay).performClick();
		ShoppingCartActivityTest.submit(cart, "13800000001");
		Intent bankIntent = AppDriver.nextStarted(cart, 10000);
		assertEquals(PaymentOrderCCBActivity.class.getName(), bankIntent.getComponent().getClassName());
		// This intent carries no order id, so the id is the last order the store holds under "1".
		String orderid = StubServer.store().lastOrderId("1");
		assertEquals("4", StubServer.store().order(orderid).paytype);
		PaymentOrderCCBActivity bank = (PaymentOrderCCBActivity) AppDriver.start(bankIntent);
		WebView web = (WebView) bank.findViewById(R.id.webvPayOrder);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(bankIntent.getStringExtra("ccbURL"), url);
		PaymentOrderCCBActivity.InJavaScriptLocalObj page = (PaymentOrderCCBActivity.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj");

		// A null body makes fetch use a GET on the same URL the WebView loaded.
		page.showSource(fetch(url, null));
		AppDriver.await("page shown", () -> true);
		assertFalse(bank.isFinishing());
		assertEquals("unpaid", StubServer.store().order(orderid).state);

		StubServer.store().markPaid(orderid);
		page.showSource(fetch(url, null));
		AppDriver.await("bank page closed", bank::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());
	}

	/** The text of the stand-in page (GET, or POST with the body), without its markup. */
	private static String fetch(String url, String body) throws Exception {
		// The request is a POST with a form-encoded body when body is non-null, and a plain GET
		// otherwise.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The head is removed first so that title and script text stay out of the result, and
			// then every remaining tag goes; for example,
			// <html><head><title>x</title></head><body><p>paid</p></body></html> gives paid. (?s)
			// lets the greedy match span lines up to the last </head>.
			return html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]*>", "").trim();
		}
	}

	/** The member's order list (status 1 issued, 3 unpaid), as the app's request layer gets it. */
	private static String orderList(String status) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("status", status));
		p.add(new BasicNameValuePair("start", "0"));
		p.add(new BasicNameValuePair("limit", "20"));
		// The list is read through LanbeliaRequest, so the order_list call uses the app's own
		// request handling, with start 0 and limit 20.
		return new LanbeliaRequest(RuntimeEnvironment.getApplication()).getJSON(p, "order_list");
	}
}
