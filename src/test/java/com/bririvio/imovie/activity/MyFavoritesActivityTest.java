/*
 * Tests favourites, which are kept in IMovieDB. The first test stars the second coming film on its
 * detail screen and checks the stored row. It then opens More, then the favourites item, checks
 * the listed row and the edit prompt, and reopens the film from the row. The second test seeds two
 * rows straight into the database and starts the favourites screen on its own. It deletes one row
 * with a real long-press gesture and the other through the long-click listener, checking list,
 * database, edit button and empty view after each.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.MyFavoritesDBBean;
import com.bririvio.imovie.db.IMovieDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stub.server.StubServer;

/** J22: the star on the film detail keeps the film in IMovieDB; More → 我的收藏 lists, deletes and reopens it. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoritesActivityTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
		MovieInformationActivityTest.login("0");
	}

	@Test
	public void starredFilmIsListedUnderMoreAndReopens() {
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
		// Position 1 of the coming list is film 105; it is stored with status "2", the coming
		// type.
		MovieInformationActivity info = MovieInformationActivityTest.openFilm(tabs, false, 1);
		info.findViewById(R.id.activity_infotmation_favorite_ll).performClick();
		assertEquals("您已收藏成功！", ShadowToast.getTextOfLatestToast());
		ArrayList<MyFavoritesDBBean> stored = new IMovieDB(info).queryAllFavorites();
		assertEquals(1, stored.size());
		assertEquals("105", stored.get(0).getMovieId());
		assertEquals("2", stored.get(0).getMovieStatus());
		info.finish();

		tabs.findViewById(R.id.tv_more).performClick();
		MoreActivity more = (MoreActivity) tabs.getCurrentActivity();
		more.findViewById(R.id.textView5).performClick();
		MyFavoritesActivity favorites = (MyFavoritesActivity) AppDriver.follow(more);
		ListView list = (ListView) favorites.findViewById(R.id.lvfavorites);
		assertEquals(1, list.getAdapter().getCount());
		// Builds the row from the adapter directly instead of waiting for the list to lay it out.
		View row = list.getAdapter().getView(0, null, list);
		// For status "2" the row shows the name followed by a coming-soon suffix.
		assertEquals("午夜列车(即将上映)", ((TextView) row.findViewById(R.id.tvMovieName)).getText().toString());

		favorites.findViewById(R.id.btnMyFavoritesEdit).performClick();
		AppDriver.await("edit prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(favorites.getString(R.string.msg_delete_food_prompt),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dlg_text)).getText().toString());

		// Even with the edit prompt shown, a tap on the row still opens the film.
		list.performItemClick(row, 0, 0);
		MovieInformationActivity reopened = (MovieInformationActivity) AppDriver.follow(favorites);
		assertEquals("午夜列车", MovieInformationActivityTest.text(reopened, R.id.activity_information_cover_name_tv));
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.activity_informatin_want_see_tv).getVisibility());
		// The reopened screen's gallery holds the store's two coming films.
		AppDriver.await("coming films in the gallery", () -> ((AdapterView<?>) reopened
				.findViewById(R.id.activity_main_layout_head_ga)).getAdapter().getCount() == 2);
	}

	@Test
	public void longPressDeletesTheFavouriteFromTheDatabase() {
		IMovieDB db = new IMovieDB(RuntimeEnvironment.getApplication());
		// Each entry is id, name and status; status "1" and "2" match the store's film types.
		for (String[] film : new String[][] { { "101", "星河彼岸", "1" }, { "104", "深海之光", "2" } }) {
			MyFavoritesDBBean bean = new MyFavoritesDBBean();
			bean.setMovieId(film[0]);
			bean.setMovieName(film[1]);
			bean.setMovieStatus(film[2]);
			bean.setMovieReleasedDate("2026-12-24");
			bean.setMovieCover(StubServer.host() + "/img/poster_" + film[0] + ".png");
			db.addFavorites(bean);
		}
		MyFavoritesActivity favorites = (MyFavoritesActivity) AppDriver.start(
				new Intent(RuntimeEnvironment.getApplication(), MyFavoritesActivity.class));
		ListView list = (ListView) favorites.findViewById(R.id.lvfavorites);
		assertEquals(2, list.getAdapter().getCount());

		// the finger is held on the first row and lifted: the delete prompt, and no film opens
		AppDriver.await("rows laid out", () -> list.getChildCount() == 2);
		View first = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Aims at the centre of the first row: half its width, and its top plus half its height,
		// in list coordinates.
		float x = first.getWidth() / 2f;
		float y = first.getTop() + first.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles past the tap timeout plus the long-press timeout, with a 100 ms margin, so the
		// long press fires before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The UP event keeps the DOWN event's downTime t, so both belong to one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// No activity within 1 s shows that lifting the finger after the long press did not also
		// count as a click.
		assertNull(AppDriver.nextStarted(favorites, 1000));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await("deleted", () -> list.getAdapter().getCount() == 1);
		ArrayList<MyFavoritesDBBean> left = db.queryAllFavorites();
		assertEquals(1, left.size());
		assertEquals("104", left.get(0).getMovieId());
		// -1 is the lookup result for an id no longer stored.
		assertEquals(-1, db.queryFavoritesByMovieId("101"));
		// The edit button stays visible while one favourite is left.
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.btnMyFavoritesEdit).getVisibility());

		// Calls the listener directly with a null view for position 0, the one remaining row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await("empty", () -> list.getAdapter().getCount() == 0);
		assertTrue(db.queryAllFavorites().isEmpty());
		// Once the list is empty, the edit button is gone and the empty view is shown.
		assertEquals(View.GONE, favorites.findViewById(R.id.btnMyFavoritesEdit).getVisibility());
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.tvEmptyListView).getVisibility());
	}
}
