/*
 * Tests finding a cinema: the cinemas tab inside TabBaseActivity, the list of cinemas showing one
 * film, and paging and reloading by pulling the list. Every test reads its data from the stub
 * server's store, which the tests change directly to shape the pages. The private pull helper
 * scrolls the list to one edge, then feeds a synthetic drag to the PullToRefreshListView.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.PullToRefreshListView;
import com.bririvio.personal.bean.CinemaInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;
import stub.server.StubServer;

/** J8 find a cinema: the cinemas tab (with its ad) and a film's cinema list, paged and refreshed by pulling. */
@RunWith(RobolectricTestRunner.class)
public class CinemaScheduleTest {

	@Before
	public void setUp() {
		TicketSteps.setUp("0", 0);
	}

	@Test
	public void cinemasTabListsTheCinemasWithItsAdAndOpensOne() {
		// The tab host is built directly from an intent, so no splash screen runs first.
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TabBaseActivity.class));
		tabs.findViewById(R.id.tv_cinema_infomation).performClick();
		Activity list = tabs.getCurrentActivity();
		assertTrue(list instanceof CinemaSchedule2Activity);
		ListView lv = TicketSteps.cinemaList(list);
		assertEquals("影院资讯", ((TextView) list.findViewById(R.id.tvTilte)).getText().toString());
		String shown = AppDriver.texts(lv);
		for (Store.Cinema c : StubServer.store().cinemas) {
			// texts() joins every visible, non-empty TextView with a newline in layout order, so a
			// row reads as its name line followed directly by its address line.
			assertTrue(shown.contains(c.name + "\n" + c.address));
		}
		AppDriver.await("ad of pid 19", () -> list.findViewById(R.id.index_cinema_info_ad_ia).getVisibility() == View.VISIBLE);

		// Position 0 is the pull-to-refresh header, so position 2 is the second cinema, which is
		// why the extra is compared with cinemas.get(1).
		lv.performItemClick(null, 2, 0);
		Intent detail = AppDriver.nextStarted(list, 5000);
		assertEquals(TheaterInformationActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(StubServer.store().cinemas.get(1).name, ((CinemaInfoBean) detail.getSerializableExtra("data")).getName());
	}

	@Test
	public void filmScheduleListsOnlyTheCinemasShowingTheFilm() {
		Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CinemaScheduleActivity.class).putExtra("movieid", "103"));
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlvCinemaInfo)).getRefreshableView();
		// More than 2 rows means at least one cinema besides the header and footer.
		AppDriver.await("cinemas showing film 103", () -> lv.getAdapter().getCount() > 2);
		assertEquals("影院排期", ((TextView) list.findViewById(R.id.tvTilte)).getText().toString());
		assertEquals(3, lv.getCount()); // header, 滨湖国际影城, footer
		assertEquals("2", ((CinemaInfoBean) lv.getItemAtPosition(1)).getCinemaid());

		lv.performItemClick(null, 1, 0);
		Intent detail = AppDriver.nextStarted(list, 5000);
		assertEquals("103", detail.getStringExtra("movieid"));
	}

	@Test
	public void pullUpLoadsTheNextPageAndPullDownReloads() {
		// Adds ten cinemas with ids 100 to 109. The store then holds 13, because the first page
		// shows 10 and the second page brings the total to 13.
		for (int i = 0; i < 10; i++) {
			Store.Cinema c = new Store.Cinema();
			c.cinemaid = String.valueOf(100 + i);
			c.name = "测试影城" + i;
			c.address = "测试路" + i + "号";
			StubServer.store().cinemas.add(c);
		}
		Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CinemaSchedule2Activity.class).putExtra("flag", "0"));
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.ptrlvCinemaInfo);
		ListView lv = TicketSteps.cinemaList(list);
		// getCount minus 2 leaves out the header and footer rows.
		assertEquals(10, lv.getAdapter().getCount() - 2);

		pull(ptr, false);
		AppDriver.await("second page", () -> lv.getAdapter().getCount() - 2 == 13);
		pull(ptr, false);
		// All 13 cinemas are already listed, so a third pull finds nothing more and the app shows
		// its end-of-list toast.
		AppDriver.await("end of list", () -> "数据已全部加载完成".equals(ShadowToast.getTextOfLatestToast()));

		// Removing the first stored cinema makes the reloaded page differ: row 1 no longer carries
		// id "1", which shows that the list was replaced and not kept.
		StubServer.store().cinemas.remove(0);
		pull(ptr, true);
		AppDriver.await("reloaded first page", () -> !((CinemaInfoBean) lv.getItemAtPosition(1)).getCinemaid().equals("1"));
		// After a reload the list holds one page of 10 again, not the 13 it held before.
		assertEquals(10, lv.getAdapter().getCount() - 2);
	}

	/** Drags the list down from its top, or up from its bottom, far enough to refresh. */
	private static void pull(PullToRefreshListView ptr, boolean down) {
		ListView lv = ptr.getRefreshableView();
		// Scrolls by half a list height at most 20 times, until the first row (pulling down) or
		// the last row (pulling up) is on screen.
		for (int i = 0; i < 20 && (down ? lv.getFirstVisiblePosition() > 0 : lv.getLastVisiblePosition() < lv.getCount() - 1); i++) {
			lv.scrollListBy(down ? -lv.getHeight() / 2 : lv.getHeight() / 2);
		}
		// The drag starts from that edge, so the test fails early if scrolling did not reach it.
		assertEquals(down ? 0 : lv.getCount() - 1, down ? lv.getFirstVisiblePosition() : lv.getLastVisiblePosition());
		float y = ptr.getHeight() / 2f;
		// A positive step moves the finger downward, which pulls from the top. A negative step
		// moves it upward, which pulls from the bottom.
		float step = down ? 40 : -40;
		long t = SystemClock.uptimeMillis();
		// With a list 800 high and a downward pull, ys is 400, 440, 800 and 800: press, a small
		// move, a 400-pixel move, then release where the last move ended.
		float[] ys = { y, y + step, y + step * 10, y + step * 10 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Events are 20 ms apart at x = 100, all sharing the gesture's down time t.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
			ptr.dispatchTouchEvent(e);
			// The event goes back to the pool only after dispatchTouchEvent has finished with it.
			e.recycle();
		}
	}
}
