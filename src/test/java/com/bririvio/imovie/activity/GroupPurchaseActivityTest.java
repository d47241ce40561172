/*
 * Tests the group-purchase tab: the deals loaded page by page, the scrolling announcements and
 * their list, the bottom ad (pid 20), and tapping a deal. Tapping an expired deal shows a toast
 * and opens nothing. The deals come from the stub server's store, which the test fills and changes
 * while the screen is open.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.PullToRefreshBase;
import com.bririvio.personal.bean.PurchaseDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;
import stub.server.StubServer;

/** J13: tab 2 lists the deals page by page, with the announcements, the bottom ad, and a tap to a deal. */
@RunWith(RobolectricTestRunner.class)
public class GroupPurchaseActivityTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		// Member "0" with an empty account is the anonymous user.
		GroupBuySteps.signIn("0", "");
	}

	@Test
	public void tabTwoListsTheDealsWithAnnouncementsAndTheAd() {
		Store store = StubServer.store();
		// Adds six deals, 901 to 906, each running from Store.now() - 86400 to Store.now() +
		// 86400.
		for (int i = 1; i <= 6; i++) {
			Store.Deal d = new Store.Deal();
			d.couponid = "90" + i;
			d.moduleid = "6";
			d.name = "通兑券" + i;
			d.image = "";
			d.starttime = Store.now() - 86400;
			d.endtime = Store.now() + 86400;
			// The createtime is far in the past and falls as i grows, and the test expects these
			// deals at the end of the list, with 906 last.
			d.createtime = Store.now() - 9000000 - i;
			store.deals.add(d);
		}
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TabBaseActivity.class));
		tabs.findViewById(R.id.tv_group_purchase).performClick();
		AppDriver.await("tab 2", () -> tabs.getCurrentActivity() instanceof GroupPurchaseActivity);
		Activity list = tabs.getCurrentActivity();
		ListView lv = GroupBuySteps.deals(list);
		// A page is 10 deals plus the header and footer rows.
		AppDriver.await("first page", () -> lv.getCount() == 10 + 2);
		assertEquals("201", ((PurchaseDetailBean) lv.getItemAtPosition(1)).getCouponid());
		// pulling the list up calls the listener with the next start
		PullToRefreshBase.OnRefreshListener2 pull = ReflectionHelpers.getField(list.findViewById(R.id.ptrlvGroupPurchase), "mOnRefreshListener");
		pull.onPullUpToRefresh();
		// The store holds 12 deals, so the second page adds 2. Row 12 is then the last deal, 906.
		AppDriver.await("second page", () -> lv.getCount() == 12 + 2);
		assertEquals("906", ((PurchaseDetailBean) lv.getItemAtPosition(12)).getCouponid());

		AppDriver.await("announcements", () -> list.findViewById(R.id.announcement_rl).getVisibility() == View.VISIBLE);
		String marquee = ((TextView) list.findViewById(R.id.announcement_tv)).getText().toString();
		// The marquee strings the announcements together, separated by tabs.
		assertTrue(marquee, marquee.startsWith("城东影城2D电影票团购火热进行中\t") && marquee.contains("团购券请在有效期内使用"));
		list.findViewById(R.id.announcement_tv).performClick();
		Activity notices = AppDriver.follow(list);
		// The announcement list has 3 rows.
		assertEquals(3, ((ListView) notices.findViewById(R.id.listview)).getCount());
		String texts = AppDriver.texts(notices.getWindow().getDecorView());
		assertTrue(texts, texts.startsWith("公告\n城东影城2D电影票团购火热进行中\n每人限购5张，售完即止。\n"));

		AppDriver.await("ad of pid 20", () -> list.findViewById(R.id.index_cinema_info_ad_ia).getVisibility() == View.VISIBLE);

		GroupBuySteps.tap(list, "202");
		Activity detail = AppDriver.follow(list);
		assertEquals("新用户观影优惠券", ((TextView) detail.findViewById(R.id.tvPDName)).getText().toString());

		// a deal that ended after the list loaded: coupon_info says so and nothing opens
		store.deal("203").endtime = Store.now() - 60;
		GroupBuySteps.tap(list, "203");
		AppDriver.await("expired", () -> "优惠券已过期".equals(ShadowToast.getTextOfLatestToast()));
		// Waits 500 ms and checks that no detail screen started.
		assertNull(AppDriver.nextStarted(list, 500));
	}
}
