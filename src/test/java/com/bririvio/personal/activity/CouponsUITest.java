/*
 * Tests the food-coupon screens for member 1 against the stub server's seed coupons. From the
 * entry screen, the seat and group rows start other screens. Each of the three tabs lists its own
 * coupon ids, and the unused coupon opens a detail whose QR image decodes to the coupon number. A
 * long-click delete removes a coupon from the list and from the store. The package-visible helpers
 * tab, consumeids, await and click are also called from FilmsGroupPurchaseOderUITest, which
 * depends on that screen sharing these fragment tags and button ids.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.Coupons;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.imove.MyOrderActivity;
import com.bririvio.personal.imove.MyOrderDetailActivityTest;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** J19 coupons: MyCouponsUI → CouponsUI (unused / used / expired) → CouponsDetailsUI with the QR code. */
@RunWith(RobolectricTestRunner.class)
public class CouponsUITest {

	/**
	 * Fragment tags of the unused, used and expired tabs, matched by index to BUTTONS: tab i
	 * clicks BUTTONS[i] and looks up TABS[i].
	 */
	static final String[] TABS = { "weishiyong", "yishiyong", "guoqi" };
	static final int[] BUTTONS = { R.id.unused_btn, R.id.used_btn, R.id.expired_btn };

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		// The member is set both in the stored preferences and in the static copy, so both places
		// hold member 1.
		UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setMemberId("1");
		BririVioAppConfig.mMemberID = "1";
	}

	/** The list of a tab, after clicking its button in the head view. */
	static ListView tab(FragmentActivity a, int i) {
		a.findViewById(BUTTONS[i]).performClick();
		// The fragment only exists under its tag after the click has taken effect; waiting for it
		// avoids a null fragment on the next line.
		AppDriver.await("tab " + TABS[i], () -> a.getSupportFragmentManager().findFragmentByTag(TABS[i]) != null);
		View v = a.getSupportFragmentManager().findFragmentByTag(TABS[i]).getView();
		// The pull-to-refresh wrapper holds the real ListView, and the other helpers read that
		// ListView.
		return ((PullToRefreshListView) v.findViewById(R.id.refreshlist)).getRefreshableView();
	}

	static List<String> consumeids(ListView lv) {
		// The list's adapter wraps the coupon adapter; unwrapping it gives only the Coupons rows,
		// with no header or footer rows. For example, a used tab holding one coupon gives ["306"].
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			ids.add(((Coupons) ad.getItem(i)).getConsumeid());
		}
		return ids;
	}

	static void await(ListView lv, String... ids) {
		// Waits until the ids equal exactly the given ones, in order; called with no ids, it waits
		// for an empty list, as the delete test does.
		AppDriver.await("coupons " + Arrays.toString(ids), () -> consumeids(lv).equals(Arrays.asList(ids)));
	}

	/** Clicks (or long-clicks) row i: the lists only load more from the bottom, so they have no header row. */
	static void click(ListView lv, int i, boolean longClick) {
		// The condition is true at once; the call is there to let pending layout run, so the rows
		// exist as children before they are read.
		AppDriver.await("laid out", () -> true);
		assertEquals(0, lv.getHeaderViewsCount());
		// With no header, adapter position i is also list position i, and the child index
		// subtracts the first visible position: row 0 with first visible 0 is child 0.
		View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
		if (longClick) {
			// The listener gets the same row view, position and id that a real long press would
			// pass to it.
			lv.getOnItemLongClickListener().onItemLongClick(lv, row, i, lv.getItemIdAtPosition(i));
		} else {
			lv.performItemClick(row, i, lv.getItemIdAtPosition(i));
		}
	}

	/**
	 * Goes through MyCouponsUI's food-coupons row as a user would, and returns the CouponsUI that
	 * the click starts.
	 */
	static CouponsUI open() {
		Activity entry = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MyCouponsUI.class));
		entry.findViewById(R.id.my_food_coupons_layout).performClick();
		return (CouponsUI) AppDriver.follow(entry);
	}

	@Test
	public void eachTabListsItsCouponsAndTheDetailShowsTheCodeAsQr() throws Exception {
		MyCouponsUI entry = (MyCouponsUI) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MyCouponsUI.class));
		entry.findViewById(R.id.my_film_seat_coupons_layout).performClick();
		// The seat-coupon and group-coupon rows only start other screens, so only the class names
		// of the started intents are checked, each within 2000 ms.
		assertEquals(MyOrderActivity.class.getName(), AppDriver.nextStarted(entry, 2000).getComponent().getClassName());
		entry.findViewById(R.id.my_film_tuan_coupons_layout).performClick();
		assertEquals(FilmsGroupPurchaseOderUI.class.getName(), AppDriver.nextStarted(entry, 2000).getComponent().getClassName());
		entry.findViewById(R.id.my_food_coupons_layout).performClick();
		CouponsUI coupons = (CouponsUI) AppDriver.follow(entry);

		// The unused tab is opened last, so it is the tab showing when its row is clicked.
		await(tab(coupons, 1), "306");
		await(tab(coupons, 2), "304");
		ListView unused = tab(coupons, 0);
		await(unused, "303");
		// "1张" is the count the screen shows for the single unused coupon.
		assertTrue(AppDriver.texts(coupons.getWindow().getDecorView()).contains("1张"));
		click(unused, 0, false);
		CouponsDetailsUI detail = (CouponsDetailsUI) AppDriver.follow(coupons);
		String text = AppDriver.texts(detail.getWindow().getDecorView());
		assertTrue(text, text.contains("滨湖国际影城 爆米花兑换券"));
		assertTrue(text, text.contains("券号：620300034567"));
		// The QR image, decoded by MyOrderDetailActivityTest.qr, must give the same number the
		// detail shows as text.
		assertEquals("620300034567", MyOrderDetailActivityTest.qr((ImageView) detail.findViewById(R.id.coupons_pic)));
	}

	@Test
	public void aDeletedCouponLeavesTheList() {
		ListView used = tab(open(), 1);
		await(used, "306");
		// A long click asks for confirmation, and the positive button deletes the coupon.
		click(used, 0, true);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(used);
		assertFalse(StubServer.store().consumes.stream().anyMatch(c -> c.consumeid.equals("306")));
		// A newly opened screen's used tab must be empty too, so the delete reached the server and
		// did not just change the old list.
		await(tab(open(), 1));
	}
}
