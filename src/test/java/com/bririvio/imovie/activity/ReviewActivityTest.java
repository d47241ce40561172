/*
 * Drives the all-reviews screen against StubServer and checks how it pages ten reviews at a time.
 * The test first seeds extra reviews in the store and opens the film detail. It checks the review
 * count there, then follows the all-reviews button to ReviewActivity. Pull-up gestures page
 * forward until the end-of-list toast appears. A pull-down then reloads the first page, and the
 * test checks that the list only shrinks once the main thread handles the queued reply. rows and
 * pullUp read the list and give the gesture.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.PullToRefreshBase;
import com.bririvio.imovie.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;
import stub.server.StubServer;

/** J5 read: all reviews of a film, ten a page, from the film detail's "all reviews" button. */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

	@Before
	public void setUp() {
		// StubServer.reset returns the store to its seed data, so reviews added by another test
		// don't change the counts. The isNewUser flag is cleared and member 0 is signed in before
		// any screen is opened.
		StubServer.ensureRunning();
		StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
		MovieInformationActivityTest.login("0");
	}

	@Test
	public void pagesThroughAllReviews() {
		// Eleven reviews of content 102 by user 3 are added. With them the film's count reads 12,
		// which splits into a first page of ten and a second page of two.
		for (int i = 1; i <= 11; i++) {
			Store.Comment c = new Store.Comment();
			c.commentid = String.valueOf(700 + i);
			c.contentid = "102";
			c.userid = "3";
			c.username = "影迷" + i;
			c.avatarurl = "";
			c.star = "6.0";
			c.content = "第" + i + "条影评";
			c.moduleid = "6";
			// createtime drops by one as i rises, so no two reviews share a time and their order
			// is fixed.
			c.createtime = Store.now() - 100000 - i;
			StubServer.store().comments.add(c);
		}
		MovieInformationActivity info = MovieInformationActivityTest.openFilm(true, 1);
		AppDriver.await("comment count", () -> "12".equals(MovieInformationActivityTest.text(info, R.id.activity_movie_information_comment_total_number)));
		info.findViewById(R.id.activity_movie_information_to_all_review).performClick();
		ReviewActivity reviews = (ReviewActivity) AppDriver.follow(info);
		PullToRefreshListView refresh = (PullToRefreshListView) reviews.findViewById(R.id.activity_review_list_ls);
		ListView list = refresh.getRefreshableView();
		// 1 + 10 is ReviewAdapter's title row plus the first ten reviews. The await keeps polling
		// until the first page has arrived.
		AppDriver.await("first page", () -> rows(list) == 1 + 10);
		assertEquals("老街的猫\n12\n", AppDriver.texts(list.getChildAt(1)));

		// Each pull-up past the footer asks for the next page. The second pull finds no more
		// reviews: it shows the all-loaded toast and leaves the row count at 1 + 12.
		pullUp(refresh, list);
		AppDriver.await("second page", () -> rows(list) == 1 + 12);
		pullUp(refresh, list);
		AppDriver.await("end of the list", () -> "数据已全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1 + 12, rows(list));

		// a pull-down reloads the first page; its rows change on the main thread, where the list is told
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2>getField(refresh, "mOnRefreshListener").onPullDownToRefresh();
		// Polls every 20 ms, for at most ten seconds, until the pull-down's reply sits queued on
		// the activity's handler as GET_COMMENT_LIST. At that point the list must still hold all
		// twelve reviews, and only after the main thread handles the message does it drop back to
		// 1 + 10.
		Handler handler = ReflectionHelpers.getField(reviews, "mHandler");
		int reply = ReflectionHelpers.getStaticField(ReviewActivity.class, "GET_COMMENT_LIST");
		long end = System.currentTimeMillis() + 10000;
		while (!handler.hasMessages(reply) && System.currentTimeMillis() < end) {
			AppDriver.sleep(20);
		}
		assertEquals("rows before the main thread has the reply", 1 + 12, rows(list));
		AppDriver.await("first page again", () -> rows(list) == 1 + 10);
	}

	/** Rows of ReviewAdapter: its title row plus one per review. */
	private static int rows(ListView list) {
		// A list with no adapter counts 0. Otherwise the header wrapper is unwrapped, so the pull
		// header and footer views are not counted.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Scrolls to the end of the list and drags it up past the footer. */
	private static void pullUp(View refresh, ListView list) {
		// Selecting the last position and waiting until it is visible puts the list at its end,
		// which the pull-up needs before it asks for more.
		list.setSelection(list.getCount() - 1);
		AppDriver.await("scrolled to the end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		float x = refresh.getWidth() / 2f;
		float y = refresh.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		// The gesture starts 10 px above the bottom edge, moves up 40 px and then 300 px in all,
		// and lifts there, with 50 ms between events. Each event is recycled after dispatch
		// because MotionEvent.obtain takes it from a pool.
		float[] ys = { y, y - 40, y - 300, y - 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
			refresh.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
