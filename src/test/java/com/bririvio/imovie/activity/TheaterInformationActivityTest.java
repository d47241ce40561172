/*
 * Checks the cinema detail screen against StubServer's store: the header fields, and the three
 * date tabs starting from today. For each tab, the films and show times listed are compared as one
 * string, built from the store by expected and from the rendered rows by shown. It also covers a
 * cinema using MovieTimeListFourAdapter, whose rows offer no buying. It covers the tap rules too:
 * a show already started, a show within two hours, and a later show that opens seat selection.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.MovieTimeListFourAdapter;
import com.bririvio.imovie.bean.OneMovieSchedule;
import com.bririvio.imovie.bean.SeatMovieBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stub.server.Store;
import stub.server.StubServer;

/** J9 cinema detail and its three-day schedule, and the rules for tapping a show time. */
@RunWith(RobolectricTestRunner.class)
public class TheaterInformationActivityTest {

	@Before
	public void setUp() {
		TicketSteps.setUp("0", 0);
	}

	@Test
	public void showsTheCinemaAndItsScheduleForThreeDays() {
		TheaterInformationActivity th = TicketSteps.openCinema("1");
		Store.Cinema c = StubServer.store().cinema("1");
		assertEquals(c.name, text(th, R.id.tvTheaterName));
		assertEquals(c.address, text(th, R.id.tvTheaterInformationAddressNew));
		assertEquals(c.tel, text(th, R.id.tvTheaterInformationPhoneNew));
		assertEquals(c.open_hours, text(th, R.id.tvTheaterInformationTimeNew));
		assertEquals(c.bus, text(th, R.id.tvTheaterInformationBusNew));

		int[] tabs = { R.id.tvMovieDate1, R.id.tvMovieDate2, R.id.tvMovieDate3 };
		for (int day = 0; day < 3; day++) {
			// Tab day is labelled with today plus day days, and tapping it must list exactly the
			// store's shows for that day.
			assertEquals(LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("MM月dd日")), text(th, tabs[day]));
			th.findViewById(tabs[day]).performClick();
			assertEquals(expected("1", day), shown((ListView) th.findViewById(R.id.lvPaiQi)));
		}
	}

	@Test
	public void cinemaWithoutTicketSaleShowsTimesOnly() {
		TheaterInformationActivity th = TicketSteps.openCinema("3");
		ListView lv = (ListView) th.findViewById(R.id.lvPaiQi);
		th.findViewById(R.id.tvMovieDate2).performClick();
		// For cinema 3 the list uses MovieTimeListFourAdapter, so its first row hides the buy
		// control and its time grid has no item click listener.
		assertTrue(lv.getAdapter() instanceof MovieTimeListFourAdapter);
		assertEquals(expected("3", 1), shown(lv));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.activiy_thearter_information_to_buy).getVisibility());
		assertNull(((GridView) row.findViewById(R.id.tablelPaiQi2)).getOnItemClickListener());
	}

	@Test
	public void pastShowsAreIgnoredAndShowsWithinTwoHoursRefused() {
		// dateplaytime is compared with Store.now plus 7200, which treats both as seconds, so the
		// window is two hours.
		long now = Store.now();
		Store.Show past = null;
		Store.Show soon = null;
		// past ends up as the last started show of today in store order, and soon as the first
		// later show that starts within 7200.
		for (Store.Show sh : StubServer.store().shows) {
			if (sh.plan.cinemaid.equals("1") && sh.day == 0) {
				if (sh.dateplaytime < now) {
					past = sh;
				} else if (soon == null && sh.dateplaytime < now + 7200) {
					soon = sh;
				}
			}
		}
		assertTrue("today has a past show and one within two hours", past != null && soon != null);
		TheaterInformationActivity th = TicketSteps.openCinema("1");

		// The latest dialog is kept, so the test can show that tapping a past show opens no new
		// dialog and starts nothing.
		Dialog loading = ShadowDialog.getLatestDialog();
		TicketSteps.tapShow(th, past);
		assertNull(AppDriver.nextStarted(th, 500));
		assertSame(loading, ShadowDialog.getLatestDialog());

		TicketSteps.tapShow(th, soon);
		// A show within two hours opens a refusal dialog and still starts nothing.
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertEquals("亲，本影院开场前2小时内不可进行网络购票哦～", ((TextView) refused.findViewById(R.id.buy_ticket_diglog_messsage)).getText().toString());
		assertNull(AppDriver.nextStarted(th, 500));

		// Tomorrow's show passes both checks and opens SeatSelectedActivity, with a SeatMovieBean
		// for that show's featureno and the seeded cinema and film names.
		Store.Show tomorrow = TicketSteps.show("1", "101", 1, 0);
		TicketSteps.tapShow(th, tomorrow);
		Intent seats = AppDriver.nextStarted(th, 5000);
		assertEquals(SeatSelectedActivity.class.getName(), seats.getComponent().getClassName());
		SeatMovieBean bean = (SeatMovieBean) seats.getSerializableExtra("seatMovieBean");
		assertEquals(tomorrow.featureno, bean.getMovieTimeBean().getFeatureno());
		assertEquals("城东影城", bean.getCinemaName());
		assertEquals("星河彼岸", bean.getMovieName());
	}

	private static String text(TheaterInformationActivity th, int id) {
		return ((TextView) th.findViewById(id)).getText().toString();
	}

	/** "film: HH:mm HH:mm; " for each film the server shows that day, in its order. */
	private static String expected(String cinemaid, int day) {
		// Films are taken in store order, and each film's shows that day in store order; a film
		// with no show that day is left out. For example, film A at 10:00 and 14:30 gives "A:
		// 10:00 14:30; ".
		StringBuilder sb = new StringBuilder();
		for (Store.Film f : StubServer.store().films) {
			StringBuilder times = new StringBuilder();
			for (Store.Show sh : StubServer.store().shows) {
				if (sh.plan.cinemaid.equals(cinemaid) && sh.plan.movieid.equals(f.movieid) && sh.day == day) {
					times.append(' ').append(sh.playtime);
				}
			}
			if (times.length() > 0) {
				sb.append(f.name).append(':').append(times).append("; ");
			}
		}
		return sb.toString();
	}

	/** The same for the rows and time cells the screen shows. */
	private static String shown(ListView lv) {
		// A row view is built for each adapter position, and a grid cell for each entry in that
		// item's list. The string therefore matches expected only if the screen keeps the store's
		// film and time order.
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			sb.append(((TextView) row.findViewById(R.id.tvMovieName)).getText()).append(':');
			GridView grid = (GridView) row.findViewById(R.id.tablelPaiQi2);
			for (int k = 0; k < ((OneMovieSchedule) adapter.getItem(i)).getList().size(); k++) {
				sb.append(' ').append(((TextView) grid.getAdapter().getView(k, null, grid).findViewById(R.id.item_layout_movie_time_time)).getText());
			}
			sb.append("; ");
		}
		return sb.toString();
	}
}
