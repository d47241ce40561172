/*
 * Checks the seat-order cart through TicketSteps, which signs a member in with a given number of
 * points and opens the cart for chosen seats. The first test reads the cart and submits it: a
 * short phone number is refused, and a valid one creates an unpaid order and opens the pay screen.
 * The second test submits a seat already held by another order and expects a refusal. The third
 * test uses points that bring the price to zero, so the submit books the seats as paid. Each test
 * reads the outcome from toasts, the latest dialog, the next started screen and the server store.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.personal.imove.MyOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** J11 submit a seat order: the order locks the seats and goes on to payment, or is booked at once when points cover it. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

	@Test
	public void orderLocksTheSeatsAndOpensThePayPage() {
		// Member 1 with 0 points; the third test passes 500 and the cart then shows 500 points.
		// The cart opens for seats h1-3-3 and h1-3-4.
		TicketSteps.setUp("1", 0);
		Store.Show show = TicketSteps.show("1", "101", 1, 0);
		ShoppingCartActivity cart = TicketSteps.openCart(show, "h1-3-3", "h1-3-4");
		// Opening the cart first shows the ten-minute payment notice. It is dismissed so that a
		// later dialogText reads a new dialog.
		assertEquals("亲，提交订单后，请在十分钟内完成付款，超时可能会失效噢~", dialogText(R.id.buy_ticket_diglog_messsage));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("星河彼岸", text(cart, R.id.shopping_car_moive_name));
		assertTrue(text(cart, R.id.shopping_car_info_tv).contains("城东影城\t\t1号厅\n座位号：\t3 排\t\t3 座"));
		// Two seats total 90.0, which the stored order amount is checked against after the submit.
		AppDriver.await("price", () -> text(cart, R.id.shopping_car_total_current_price).contains("90.0 (共2张)"));

		// A seven-digit number is refused with a toast; the eleven-digit one goes through.
		submit(cart, "1380000");
		assertEquals("对不起，你输入的电话号码不正确", ShadowToast.getTextOfLatestToast());

		submit(cart, "13800000001");
		// The pay screen gets the new order's id as the orderid extra. In the store that order is
		// unpaid and holds both seats, the phone and 90.0, and the cart has set RESULT_OK.
		Intent pay = AppDriver.nextStarted(cart, 10000);
		assertEquals(OrderToPayActivity.class.getName(), pay.getComponent().getClassName());
		Store.Order o = StubServer.store().order(pay.getStringExtra("orderid"));
		assertEquals("unpaid", o.state);
		assertEquals(List.of("h1-3-3", "h1-3-4"), o.seats);
		assertEquals("13800000001", o.mobile);
		assertEquals(90.0, o.amount, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
	}

	@Test
	public void aSeatTakenByAnOrderCannotBeOrderedAgain() {
		TicketSteps.setUp("1", 0);
		ShoppingCartActivity first = TicketSteps.openCart(TicketSteps.show("1", "101", 1, 0), "h1-3-3");
		submit(first, "13800000001");
		assertEquals(OrderToPayActivity.class.getName(), AppDriver.nextStarted(first, 10000).getComponent().getClassName());

		// another member chose the same seat before that order
		TicketSteps.logIn("3", 0);
		// The order count is kept to show that the refusal adds no order. The second cart starts
		// from the first cart's own intent, so it asks for the same seat as another member.
		int orders = StubServer.store().orders.size();
		ShoppingCartActivity second = (ShoppingCartActivity) AppDriver.start(first.getIntent());
		submit(second, "13800000003");
		AppDriver.await("refusal", () -> "购票失败!".equals(dialogText(R.id.group_payment_dialog_tital)));
		assertEquals("座位已被他人选择，请重新选座", dialogText(R.id.buy_ticket_diglog_messsage));
		assertEquals(orders, StubServer.store().orders.size());
		assertTrue("the order can be sent again", second.findViewById(R.id.btnSubmitOrder).isClickable());
	}

	@Test
	public void pointsThatCoverThePriceBookTheSeatsWithoutPayment() {
		TicketSteps.setUp("1", 500);
		ShoppingCartActivity cart = TicketSteps.openCart(TicketSteps.show("1", "101", 1, 0), "h1-2-2");
		// With 500 points, rule 2 needs 500 per ticket. That equal balance fails: the dialog
		// reports it and the spinner goes back to position 0.
		assertEquals("共有 500 积分", text(cart, R.id.shopping_car_integral_tv));
		((CheckBox) cart.findViewById(R.id.shopping_car_integral_cb)).setChecked(true);
		Spinner rules = (Spinner) cart.findViewById(R.id.spinner1);
		assertEquals("500积分换取0.0折/张", rules.getItemAtPosition(2).toString());

		// the points must be more than the rule needs
		select(rules, 2);
		AppDriver.await("not enough points", () -> "积分使用失败!".equals(dialogText(R.id.group_payment_dialog_tital)));
		assertEquals(0, rules.getSelectedItemPosition());

		// After signing in again with 620 points, the same rule takes and the single ticket costs
		// 0.0. The submit books it at once, and the order is paid and records the 500 points used.
		TicketSteps.logIn("1", 620);
		select(rules, 2);
		AppDriver.await("free tickets", () -> text(cart, R.id.shopping_car_total_current_price).contains("0.0 (共1张)"));
		submit(cart, "13800000001");
		AppDriver.await("booked", () -> "支付成功！".equals(dialogText(R.id.group_payment_dialog_tital)));
		Store.Order o = StubServer.store().order(StubServer.store().lastOrderId("1"));
		assertEquals("paid", o.state);
		assertEquals(500, o.integral);

		// The success dialog's shopping button leads to the order list.
		ShadowDialog.getLatestDialog().findViewById(R.id.group_payment_dialog_shopping_bt).performClick();
		assertEquals(MyOrderActivity.class.getName(), AppDriver.nextStarted(cart, 5000).getComponent().getClassName());
	}

	static void submit(ShoppingCartActivity cart, String phone) {
		((TextView) cart.findViewById(R.id.phone_number_et)).setText(phone);
		cart.findViewById(R.id.btnSubmitOrder).performClick();
	}

	static String dialogText(int id) {
		// Returns null when no dialog has been shown or the latest one lacks that view, so awaits
		// on it simply keep polling.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView v = d == null ? null : (TextView) d.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void select(Spinner spinner, int position) {
		// Setting the position is not a touch, so callers still wait on the effect of the
		// selection.
		spinner.setSelection(position);
		// the next layout reports the selection
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
