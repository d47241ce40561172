/*
 * Checks MyOrderActivity for member 1's seeded orders across its four tabs. The helpers work in a
 * fixed order: tab clicks a tab's button and waits for its fragment, then rows, orderids and await
 * read that fragment's list. row, click and longClick turn a data index into a list position or
 * child view. The first test checks each tab's orders and pays an unpaid order by Alipay and then
 * by CCB, and the order leaves the list once it is paid on the server. The other tests close an
 * order and let one expire, editing the shared store field before the screen opens where needed.
 */
package com.bririvio.personal.imove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bririvio.imovie.AppDriver;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.MyOrderBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.widget.CountdownTextView;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** J16 my film tickets: the four order tabs of seed member 1, paying again, closing an order. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	/**
	 * TABS and BUTTONS match by index: button i opens the fragment tagged TABS[i]. In these tests
	 * index 1 is the unpaid tab.
	 */
	private static final String[] TABS = { "yi", "er", "san", "si" };
	private static final int[] BUTTONS = { R.id.unexpense_btn, R.id.unpay_btn, R.id.used_btn, R.id.bad_ticket_btn };

	private Store store;

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		store = StubServer.store();
		// Member 1 is set both in the prefs and in the static config field.
		UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setMemberId("1");
		BririVioAppConfig.mMemberID = "1";
	}

	/** The screen as the seat-order success dialog and the personal centre open it. */
	static MyOrderActivity open() {
		return (MyOrderActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
	}

	/** The list of a tab, after clicking its button. */
	static ListView tab(FragmentActivity a, int i) {
		// The click only schedules the fragment, so the test waits for the tag before reading the
		// fragment's view.
		a.findViewById(BUTTONS[i]).performClick();
		AppDriver.await("tab " + TABS[i], () -> a.getSupportFragmentManager().findFragmentByTag(TABS[i]) != null);
		View v = a.getSupportFragmentManager().findFragmentByTag(TABS[i]).getView();
		return ((PullToRefreshListView) v.findViewById(R.id.refreshlist)).getRefreshableView();
	}

	static ListAdapter rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// Unwraps the header adapter when there is one, so counts and items cover orders only.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static List<String> orderids(ListView lv) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			ids.add(((MyOrderBean) rows(lv).getItem(i)).getOrderid());
		}
		return ids;
	}

	static void await(ListView lv, String... ids) {
		// With no ids it waits for an empty list.
		AppDriver.await("orders " + Arrays.toString(ids), () -> orderids(lv).equals(Arrays.asList(ids)));
	}

	/** The row view of data index i (laid out), or null. */
	static View row(ListView lv, int i) {
		AppDriver.await("row " + i, () -> true);
		// Turns a data index into a child index by adding the header rows and subtracting the
		// first visible position. For example, with one header and nothing scrolled, i 0 gives
		// child 1. getChildAt returns null for a row that is off screen.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	static void click(ListView lv, int i) {
		// The position counts the header rows, as the list's item listener expects.
		int position = lv.getHeaderViewsCount() + i;
		lv.performItemClick(row(lv, i), position, lv.getItemIdAtPosition(position));
	}

	static void longClick(ListView lv, int i) {
		int position = lv.getHeaderViewsCount() + i;
		// The long-click listener is called directly with the same header-counted position.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, i), position, lv.getItemIdAtPosition(position));
	}

	@Test
	public void eachTabListsItsOrdersAndAnUnpaidOneIsPaidAgain() {
		MyOrderActivity orders = open();
		ListView unused = tab(orders, 0);
		await(unused, "10001");
		// 10001 is in the unused tab with two tickets. 10004 is unpaid and shows an m:ss countdown
		// under ten minutes, 10002 is in the used tab and 10003 in the bad-ticket tab.
		assertTrue(AppDriver.texts(row(unused, 0)).contains("共 2 张"));
		ListView unpaid = tab(orders, 1);
		await(unpaid, "10004");
		CountdownTextView countdown = (CountdownTextView) row(unpaid, 0).findViewById(R.id.daojishi_tv);
		assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("[0-9]:[0-5][0-9]"));
		await(tab(orders, 2), "10002");
		await(tab(orders, 3), "10003");

		// Alipay (paytype 0): the seat-order issue's pay screen, by its implicit action
		unpaid = tab(orders, 1);
		// Clicking the unpaid row starts the pay screen through the implicit action, passing the
		// orderid.
		click(unpaid, 0);
		Intent pay = AppDriver.nextStarted(orders, 2000);
		assertEquals("com.bririvio.imovie.action_order_to_pay", pay.getAction());
		assertEquals("10004", pay.getStringExtra("orderid"));

		// CCB (paytype 4): pay_movie_order gives the bank page's URL
		store.order("10004").paytype = "4";
		// The screen is opened again so its list is fetched with the new paytype. The click then
		// waits up to 5 s for the pay_movie_order reply that carries the bank URL.
		orders = open();
		unpaid = tab(orders, 1);
		await(unpaid, "10004");
		click(unpaid, 0);
		pay = AppDriver.nextStarted(orders, 5000);
		assertEquals("com.bririvio.imovie.action_order_to_ccb_pay", pay.getAction());
		assertEquals(StubServer.host() + "/?m=pay&c=ccb&a=page&orderid=10004", pay.getStringExtra("ccbURL"));

		// paid there, the order leaves the unpaid list when the orders come back
		assertTrue(store.markPaid("10004"));
		// Pausing and then resuming makes the screen fetch its orders again. 10004 is now paid, so
		// the unpaid list ends up empty.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(orders);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(orders);
		await(unpaid);
	}

	@Test
	public void aClosedOrderLeavesTheList() {
		ListView unpaid = tab(open(), 1);
		await(unpaid, "10004");
		// The long-click asks for confirmation. Confirming removes 10004 from the list and the
		// store, and a newly opened screen lists no unpaid order either.
		longClick(unpaid, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(unpaid);
		assertNull(store.order("10004"));
		await(tab(open(), 1));
	}

	@Test
	public void anUnpaidOrderPastTenMinutesShowsAsExpired() {
		// Taking 600 off the creation time puts the order past the ten-minute limit that the
		// test's name states.
		store.order("10004").createtime -= 600;
		MyOrderActivity orders = open();
		ListView unpaid = tab(orders, 1);
		await(unpaid, "10004");
		TextView countdown = (TextView) row(unpaid, 0).findViewById(R.id.daojishi_tv);
		assertEquals("已失效", countdown.getText().toString());
		// The text is cleared and three seconds pass with nothing writing it again, which shows
		// the countdown has stopped. A click then only toasts that the pay time is over and starts
		// no screen.
		countdown.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("the countdown has stopped", "", countdown.getText().toString());
		click(unpaid, 0);
		assertEquals("已过支付时间", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted(orders, 500));
	}
}
