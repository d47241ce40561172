/*
 * Checks the home tab through Robolectric. After launch, the gallery holds the store's type 1
 * films, and the summary shows the first one's name and rank. After the coming-soon button, the
 * same gallery holds the type 2 films, the summary shows the first one's name and watch count, and
 * the coming-soon block is visible.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.MainHorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** J3: the home tab lists the films now showing and coming soon, with the selected film's summary. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		// Other test classes edit the store (check_version, deal stock and limits), so each test
		// resets it before its film lists are read.
		StubServer.reset();
		// commit writes synchronously, so the flag is stored before the test calls
		// AppDriver.launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
	}

	@Test
	public void showsTheFilmsNowShowingThenComingSoon() {
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		MainHorizontalListView gallery = (MainHorizontalListView) main.findViewById(R.id.activity_main_layout_head_ga);
		TextView name = (TextView) main.findViewById(R.id.activity_main_summary_name);

		// films keeps the store's order, so index 0 is the film whose summary the screen should
		// show first.
		List<Store.Film> hot = films(1);
		// A matching count marks the list as loaded; the summary assertions that follow depend on
		// it.
		AppDriver.await("films now showing", () -> gallery.getAdapter().getCount() == hot.size());
		assertEquals(hot.get(0).name, name.getText().toString());
		assertEquals(hot.get(0).rank, ((TextView) main.findViewById(R.id.activity_main_summary_rank)).getText().toString());

		// The button swaps the contents of the same gallery, which is why the gallery and name
		// views found above are reused.
		main.findViewById(R.id.layout_head_coming_soon_button).performClick();
		List<Store.Film> coming = films(2);
		AppDriver.await("films coming soon", () -> gallery.getAdapter().getCount() == coming.size());
		assertEquals(coming.get(0).name, name.getText().toString());
		assertEquals(coming.get(0).watch, ((TextView) main.findViewById(R.id.activity_main_watch_number_tv)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_center_nothot_ll).getVisibility());
	}

	/**
	 * Filters the store's films by type in store order; a type with no films gives an empty list.
	 */
	private static List<Store.Film> films(int type) {
		List<Store.Film> list = new ArrayList<Store.Film>();
		for (Store.Film f : StubServer.store().films) {
			if (f.type == type) {
				list.add(f);
			}
		}
		return list;
	}
}
