package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.MovieShowTimeBean;
import com.bririvio.imovie.bean.OneMovieSchedule;
import com.bririvio.imovie.bean.SeatBean;
import com.bririvio.imovie.view.PullToRefreshListView;
import com.bririvio.imovie.view.SelectSeatView;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.bean.CinemaInfoBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** Steps the ticket tests share: the stored member, and the way from the cinemas tab to a show, its seats and the order. */
final class TicketSteps {

	private TicketSteps() {
	}

	/** Resets the server and the app's state the ticket screens read; "0" is no member. */
	static void setUp(String memberid, int integral) {
		StubServer.ensureRunning();
		StubServer.reset();
		logIn(memberid, integral);
	}

	/** Stores the member as the login screen would (its points as login reports them). */
	static void logIn(String memberid, int integral) {
		UserInfoSharedPreferences sp = UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		sp.setMemberId(memberid);
		sp.setIntegral(integral);
		// The static member id is set as well, because screens read it as well as the stored
		// preference.
		BririVioAppConfig.mMemberID = memberid;
		assertEquals(memberid, sp.getMemberId());
	}

	/**
	 * This finds the index-th (0-based) show of a film at a cinema on a day. It throws if there
	 * are fewer shows than that.
	 */
	static Store.Show show(String cinemaid, String movieid, int day, int index) {
		for (Store.Show sh : StubServer.store().shows) {
			// Because of short-circuiting, index only counts down on matching shows, so index 1
			// gives the second match.
			if (sh.plan.cinemaid.equals(cinemaid) && sh.plan.movieid.equals(movieid) && sh.day == day && index-- == 0) {
				return sh;
			}
		}
		throw new AssertionError("no show " + cinemaid + "/" + movieid + "/" + day);
	}

	/** The cinemas tab's list, loaded. */
	static ListView cinemaList(Activity list) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptrlvCinemaInfo)).getRefreshableView();
		// Some rows are not cinemas (see the instanceof below), so the wait is for more than two
		// rows and a visible list.
		AppDriver.await("cinema list", () -> lv.getAdapter().getCount() > 2 && list.findViewById(R.id.ptrlvCinemaInfo).getVisibility() == View.VISIBLE);
		return lv;
	}

	/** Opens a cinema from the cinemas tab's list and waits for its schedule. */
	static TheaterInformationActivity openCinema(String cinemaid) {
		Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CinemaSchedule2Activity.class).putExtra("flag", "0"));
		ListView lv = cinemaList(list);
		for (int i = 0; i < lv.getCount(); i++) {
			Object bean = lv.getItemAtPosition(i);
			if (bean instanceof CinemaInfoBean && ((CinemaInfoBean) bean).getCinemaid().equals(cinemaid)) {
				lv.performItemClick(null, i, 0);
				TheaterInformationActivity th = (TheaterInformationActivity) AppDriver.follow(list);
				// A filled first date tab marks the schedule as loaded.
				AppDriver.await("schedule", () -> ((TextView) th.findViewById(R.id.tvMovieDate1)).getText().length() > 0);
				return th;
			}
		}
		throw new AssertionError("cinema " + cinemaid + " not listed");
	}

	/** Shows the show's day tab (0 today .. 2) and taps its time cell. */
	static void tapShow(TheaterInformationActivity th, Store.Show sh) {
		int[] tabs = { R.id.tvMovieDate1, R.id.tvMovieDate2, R.id.tvMovieDate3 };
		// sh.day indexes the tabs, so it must be 0 to 2.
		th.findViewById(tabs[sh.day]).performClick();
		ListView lv = (ListView) th.findViewById(R.id.lvPaiQi);
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<MovieShowTimeBean> times = ((OneMovieSchedule) adapter.getItem(i)).getList();
			for (int j = 0; j < times.size(); j++) {
				if (times.get(j).getShowtimeid().equals(sh.showtimeid)) {
					// A fresh row view from the adapter is used. Its grid carries the same item
					// listener as the one on screen.
					GridView grid = (GridView) adapter.getView(i, null, lv).findViewById(R.id.tablelPaiQi2);
					// j is the show's place in the film's time list, which is the grid's position.
					grid.performItemClick(null, j, 0);
					return;
				}
			}
		}
		throw new AssertionError("show " + sh.showtimeid + " not on its day tab");
	}

	/** The seat map of a show, opened from its cinema's schedule and loaded. */
	static SeatSelectedActivity openSeats(Store.Show sh) {
		TheaterInformationActivity th = openCinema(sh.plan.cinemaid);
		tapShow(th, sh);
		SeatSelectedActivity seats = (SeatSelectedActivity) AppDriver.follow(th);
		SelectSeatView map = (SelectSeatView) seats.findViewById(R.id.activity_seat_select_view);
		AppDriver.await("seat map", () -> map.getChildCount() > 0);
		return seats;
	}

	/** The seat's image in the map ("h1-5-6"). */
	static View seat(SeatSelectedActivity seats, String seatNo) {
		SelectSeatView map = (SelectSeatView) seats.findViewById(R.id.activity_seat_select_view);
		// This reads the private field "seatBeans" by name, so renaming it breaks this step.
		List<SeatBean> beans = ReflectionHelpers.getField(map, "seatBeans");
		for (SeatBean b : beans) {
			if (b.getSeatNo().equals(seatNo)) {
				// The graph row is 1-based here, while the graph column is used as the child index
				// as it stands.
				TableRow row = (TableRow) ((ViewGroup) map.getChildAt(0)).getChildAt(b.getGraphRow() - 1);
				return row.getChildAt(b.getGraphCol());
			}
		}
		throw new AssertionError("no seat " + seatNo);
	}

	/** Chooses the seats and goes on to the order screen. */
	static ShoppingCartActivity openCart(Store.Show sh, String... seatNos) {
		SeatSelectedActivity seats = openSeats(sh);
		for (String no : seatNos) {
			// Seats are clicked in the order given.
			seat(seats, no).performClick();
		}
		seats.findViewById(R.id.activity_seat_next_bt).performClick();
		Activity cart = AppDriver.follow(seats);
		assertTrue(cart instanceof ShoppingCartActivity);
		return (ShoppingCartActivity) cart;
	}
}
