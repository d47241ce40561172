/*
 * Checks the message box that GetNewsBoxServer fills from the server into the local MessageDB. The
 * service is started once and advanced by two minutes of main-looper time to reach its next poll.
 * NewsBoxUI shows what is stored, and each message type is tapped to see which screen it starts.
 * Reading a message clears its new flag in the box, the db and the server, and the home tab's
 * badge follows. Deleting by long-click and refreshing by a pull-down gesture are checked last.
 * Members are switched through logIn, and tearDown puts member 0 back.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.activity.MainActivity;
import com.bririvio.imovie.activity.TabBaseActivity;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.bean.CinemaInfoBean;
import com.bririvio.personal.bean.MessageBean;
import com.bririvio.personal.bean.MovieListBean;
import com.bririvio.personal.bean.PurchaseDetailBean;
import com.bririvio.personal.db.FeedMessageDB;
import com.bririvio.personal.db.MessageDB;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.network.GetFeedMessageTask;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** J27: the message box that GetNewsBoxServer fills, and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class NewsBoxUITest {

	/**
	 * app is the Robolectric application; db is the local message store that both the service and
	 * the box use.
	 */
	private Application app;
	private MessageDB db;

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
		// The store is cleared so that messages from an earlier test don't count in the sizes
		// awaited below.
		db = MessageDB.getInstance(app).open();
		db.clear();
	}

	@After
	public void tearDown() {
		// logIn also sets a static config field, which would otherwise carry this test's member
		// into the next test.
		logIn("0");
	}

	@Test
	public void theServiceFillsTheBoxAndATapOpensTheScreenItsTypeNames() {
		logIn("1");
		// The single startCommand starts polling. Member 1's five seed messages arrive first, and
		// the message added afterwards only arrives once two minutes of main-looper time have
		// passed, on the next poll.
		Robolectric.buildService(GetNewsBoxServer.class).create().startCommand(0, 0);
		AppDriver.await("messages stored", () -> db.getAll().size() == 5);
		StubServer.store().addMessage("1", 0, 0, "系统通知", "两分钟后的新消息");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		AppDriver.await("the next poll", () -> db.getAll().size() == 6);
		// the feedback thread is stored too, and a fetch that failed (no reply) keeps it
		FeedMessageDB feed = FeedMessageDB.getInstance(app);
		AppDriver.await("feedback stored", () -> feed.getNewsNum() == 1);
		// onPostExecute is called directly with a null result, as a fetch with no reply gives it.
		// The stored feedback count must stay at 1.
		ReflectionHelpers.callInstanceMethod(new GetFeedMessageTask(app), "onPostExecute", ClassParameter.from(String.class, null));
		assertEquals(1, feed.getNewsNum());

		NewsBoxUI box = (NewsBoxUI) AppDriver.start(new Intent(app, NewsBoxUI.class));
		ListView list = ((PullToRefreshListView) box.findViewById(R.id.refreshlist)).getRefreshableView();
		// Six messages, newest first. The unread-replies badge shows the one feedback message
		// stored above.
		AppDriver.await("list", () -> messages(list).size() == 6);
		assertEquals("两分钟后的新消息", messages(list).get(0).getMessage());
		AppDriver.await("unread replies", () -> box.findViewById(R.id.news_layout_flag).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) box.findViewById(R.id.news_info_flag)).getText().toString());

		// rows 0 and 1 are the pull header and the feedback row; the seeded messages follow, newest first
		Intent film = tap(box, list, 3);
		// Each message type starts its own screen with its bean: a film with isHot false, a
		// cinema, a group deal, and the group-purchase orders. The message at position 7 starts
		// nothing within three seconds, and the feedback row starts FeedBackUI.
		assertEquals("com.bririvio.imovie.activity.MovieInformationActivity", film.getComponent().getClassName());
		assertEquals("深海之光", ((MovieListBean) film.getSerializableExtra("movieBean")).getName());
		assertFalse(film.getBooleanExtra("isHot", true));
		Intent cinema = tap(box, list, 4);
		assertEquals("com.bririvio.imovie.activity.TheaterInformationActivity", cinema.getComponent().getClassName());
		assertEquals("城东影城", ((CinemaInfoBean) cinema.getSerializableExtra("data")).getName());
		Intent deal = tap(box, list, 5);
		assertEquals("com.bririvio.imovie.activity.PurchaseDetailActivity", deal.getComponent().getClassName());
		assertEquals("201", ((PurchaseDetailBean) deal.getSerializableExtra("groupPurchaseBean")).getCouponid());
		assertEquals(FilmsGroupPurchaseOderUI.class.getName(), tap(box, list, 6).getComponent().getClassName());
		assertNull(tap(box, list, 7));
		assertEquals(FeedBackUI.class.getName(), tap(box, list, 1).getComponent().getClassName());
	}

	@Test
	public void aReadMessageStopsCountingAsNewAndTheBadgeFollows() {
		logIn("2");
		Robolectric.buildService(GetNewsBoxServer.class).create().startCommand(0, 0);
		// Member 2 has one message, stored as new, which turns the home tab's badge on.
		AppDriver.await("message stored", () -> db.isHaveNew() == 1);
		// Launching and following lands on the tab host, whose current tab is MainActivity.
		MainActivity main = (MainActivity) ((TabBaseActivity) AppDriver.follow(AppDriver.launch())).getCurrentActivity();
		View badge = main.findViewById(R.id.news_flag);
		assertEquals(View.VISIBLE, badge.getVisibility());

		NewsBoxUI box = (NewsBoxUI) AppDriver.start(new Intent(app, NewsBoxUI.class));
		ListView list = ((PullToRefreshListView) box.findViewById(R.id.refreshlist)).getRefreshableView();
		AppDriver.await("list", () -> messages(list).size() == 1);
		// A fixed one-second wait lets the refresh the box runs on opening finish before the tap.
		long settled = System.currentTimeMillis() + 1000;
		AppDriver.await("the box's own refresh on opening", () -> System.currentTimeMillis() > settled);
		// Position 2 is the only message, after the two leading rows. Tapping it starts no screen
		// but marks the message read in the list, the db and then on the server.
		assertNull(tap(box, list, 2));
		assertEquals(0, messages(list).get(0).getIsnew());
		assertEquals(0, db.isHaveNew());
		AppDriver.await("read on the server", () -> StubServer.store().messages.stream().noneMatch(m -> m.isnew == 1 && m.uid.equals("2")));

		// the next poll keeps it read, and the home tab's flag goes out on its two-minute refresh
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		AppDriver.await("the next poll", () -> db.getAll().size() == 1 && db.isHaveNew() == 0);
		AppDriver.await("flag off", () -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void aDeletedMessageLeavesTheListAndPullingDownFetchesNewOnes() {
		logIn("1");
		NewsBoxUI box = (NewsBoxUI) AppDriver.start(new Intent(app, NewsBoxUI.class));
		PullToRefreshListView refresh = (PullToRefreshListView) box.findViewById(R.id.refreshlist);
		ListView list = refresh.getRefreshableView();
		AppDriver.await("list", () -> messages(list).size() == 5);
		// Seed message 401 is first in member 1's list.
		assertEquals(401, messages(list).get(0).getPlid());

		// the delete button only tells how to delete, for five seconds
		box.findViewById(R.id.newsbox_delete_all_btn).performClick();
		AppDriver.await("hint", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("长按可删除消息", ((TextView) hint.findViewById(R.id.dlg_text)).getText().toString());
		// Five seconds of main-looper time close the hint without any click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(hint.isShowing());

		// A long-click on position 2, the first message, followed by confirming, removes message
		// 401 from both the list and the server store.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await("deleted", () -> messages(list).size() == 4);
		assertTrue(messages(list).stream().noneMatch(m -> m.getPlid() == 401));
		assertTrue(StubServer.store().messages.stream().noneMatch(m -> m.plid == 401));

		// After a new server message is added, a drag from y 10 to y 600, with 50 ms between
		// events, triggers the pull-down refresh. The list holds five again, with the new message
		// first and 401 still gone.
		Store.Message added = StubServer.store().addMessage("1", 5, 101, "新片提醒", "《星河彼岸》正在热映");
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
		AppDriver.await("refreshed", () -> messages(list).size() == 5);
		assertEquals(added.plid, messages(list).get(0).getPlid());
		assertTrue(messages(list).stream().noneMatch(m -> m.getPlid() == 401));
	}

	private void logIn(String memberid) {
		// The member id is set in the prefs and the static config field together, and the feedback
		// count is set to "0".
		UserInfoSharedPreferences.getInstance(app).setMemberId(memberid);
		UserInfoSharedPreferences.getInstance(app).setFeedNum("0");
		BririVioAppConfig.mMemberID = memberid;
	}

	private static List<MessageBean> messages(ListView list) {
		// Reads the wrapped adapter, which holds only the messages, so index 0 is the first
		// message and not a leading row.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		int n = adapter.getWrappedAdapter().getCount();
		List<MessageBean> all = new ArrayList<MessageBean>();
		for (int i = 0; i < n; i++) {
			all.add((MessageBean) adapter.getWrappedAdapter().getItem(i));
		}
		return all;
	}

	/** Taps a row; the screen it starts (waited for while MovieMessageBoxClick loads), or null. */
	private static Intent tap(Activity box, ListView list, int position) {
		// The row view comes from the header-wrapped adapter, so position counts the leading rows
		// as well. The method returns whatever starts within three seconds, or null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		return AppDriver.nextStarted(box, 3000);
	}
}
