/*
 * Drives the points screens against the stub server by chaining activities: each click starts a
 * screen, and AppDriver.follow picks it up from the screen that started it. The lists fill only
 * after server replies arrive, so every read waits on the adapter count first. In the first test
 * the path runs from the centre's points row to the per-app list, then to one app's history and
 * the redeem web page. The second test credits points through AddCredit before any points screen
 * opens, so the list must show a change made elsewhere.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.utils.AddCredit;
import com.bririvio.personal.MemberDriver;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.DetailsPointsBean;
import com.bririvio.personal.bean.Point;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Store;
import stub.server.StubServer;

/** J26: points per app from the centre, their details, the redeem page; points earned elsewhere show up. */
@RunWith(RobolectricTestRunner.class)
public class PointQueryUITest {

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from whatever MemberDriver.reset restores
		// rather than from the previous test's state.
		MemberDriver.reset();
	}

	@Test
	public void listsThePointsPerAppThenTheirDetails() {
		MemberDriver.logIn("1");
		Activity centre = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MoviePersonalCenterActivity.class));
		centre.findViewById(R.id.integralInquiry_view).performClick();
		Activity query = AppDriver.follow(centre);
		ListView list = (ListView) query.findViewById(R.id.listview);
		// The adapter is filled only after the server answers, so wait for both app rows before
		// reading item 0.
		AppDriver.await("points per app", () -> list.getAdapter().getCount() == 2);
		assertEquals("电影", ((Point) list.getAdapter().getItem(0)).getTitle());
		assertEquals("520", ((Point) list.getAdapter().getItem(0)).getIntegral());
		// The total label is built as the txt_sum_point prefix, then the number, then the
		// txt_point suffix.
		assertEquals(query.getString(R.string.txt_sum_point) + "620" + query.getString(R.string.txt_point),
				((TextView) query.findViewById(R.id.sum_point)).getText().toString());
		// The query screen is also expected to write the total it shows, 620, into the member
		// preferences.
		assertEquals(620, MemberDriver.prefs().getIntegral());

		// Row 0 is the movie app; its history is expected to hold four entries, with the item at
		// index 0 treated as the newest.
		shadowOf(list).performItemClick(0);
		Activity detail = AppDriver.follow(query);
		ListView rows = (ListView) detail.findViewById(R.id.listview);
		AppDriver.await("movie point details", () -> rows.getAdapter().getCount() == 4);
		DetailsPointsBean newest = (DetailsPointsBean) rows.getAdapter().getItem(0);
		assertEquals("邮件分享影片", newest.getBak());
		assertEquals(5, newest.getIntegral());

		// The redeem button sits on the per-app list screen, so the click and the follow use query
		// rather than detail.
		query.findViewById(R.id.point_change_btn).performClick();
		Activity redeem = AppDriver.follow(query);
		assertEquals("http://app.credits.example:89/jf/", shadowOf((WebView) redeem.findViewById(R.id.point_web)).getLastLoadedUrl());
	}

	@Test
	public void pointsEarnedElsewhereShowInTheList() {
		Store.Member m = MemberDriver.logIn("2");
		// AddCredit credits an SMS share outside the points screens; waiting until the store
		// reports 35 makes sure the credit landed before the list is opened.
		new AddCredit(RuntimeEnvironment.getApplication()).execute("sharecontentbysms", "101");
		AppDriver.await("credited", () -> StubServer.store().points(m) == 35);

		// Started directly rather than from the centre, so only the list and its history are under
		// test.
		Activity query = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PointQueryUI.class));
		ListView list = (ListView) query.findViewById(R.id.listview);
		AppDriver.await("points", () -> list.getAdapter().getCount() == 1);
		assertEquals("35", ((Point) list.getAdapter().getItem(0)).getIntegral());
		shadowOf(list).performItemClick(0);
		ListView rows = (ListView) AppDriver.follow(query).findViewById(R.id.listview);
		// Two history rows are expected, and the first must be the SMS-share credit added above.
		AppDriver.await("details", () -> rows.getAdapter().getCount() == 2);
		assertEquals("短信分享", ((DetailsPointsBean) rows.getAdapter().getItem(0)).getBak());
	}
}
