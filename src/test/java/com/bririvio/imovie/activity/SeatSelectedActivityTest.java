/*
 * Exercises the seat selection screen against StubServer. For a visitor it covers the login gate.
 * For a signed-in member it covers the seat drawables, the per-member purchase cap, zooming and
 * the hand-off to the cart. Seats are found by seat number through TicketSteps.seat, and a seat's
 * state is the drawable resource its ImageView was created from.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.SeatBean;
import com.bririvio.imovie.bean.SeatMovieBean;
import com.bririvio.personal.activity.LoginUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** J10 choose seats: the login gate, the seat map, the purchase limit, zoom, and on to the order. */
@RunWith(RobolectricTestRunner.class)
public class SeatSelectedActivityTest {

	@Test
	public void withoutAMemberLoginOpensAndCancellingItClosesTheSeats() {
		TicketSteps.setUp("0", 0);
		SeatSelectedActivity seats = TicketSteps.openSeats(TicketSteps.show("1", "101", 1, 0));
		// A visitor is sent to LoginUI for a result with isBack set, and cancelling that result
		// must finish the seat screen.
		ShadowActivity.IntentForResult login = loginStarted(seats);
		assertTrue(login.intent.getBooleanExtra("isBack", false));

		shadowOf(seats).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(seats.isFinishing());
	}

	@Test
	public void seatsAreChosenUpToTheMembersLimitThenOrdered() {
		TicketSteps.setUp("1", 0);
		// member 1 already holds two seats of this show (limit 4)
		Store.Order held = StubServer.store().order("10001");
		SeatSelectedActivity seats = TicketSteps.openSeats(StubServer.store().show(held.showtimeid));
		// A null here means LoginUI was not among the started-for-result intents.
		assertNull(loginStarted(seats));
		LinearLayout chosen = (LinearLayout) seats.findViewById(R.id.activity_seat_selected_ll);

		// A taken seat and a seat the member already holds both show seat_unavailable, and tapping
		// either leaves the chosen list at its prompt text.
		for (String taken : new String[] { "h1-1-1", held.seats.get(0) }) {
			assertEquals(R.drawable.seat_unavailable, image(seats, taken));
			TicketSteps.seat(seats, taken).performClick();
		}
		assertEquals("亲，请选择您的座位", AppDriver.texts(chosen).trim());

		// With two seats held and a limit of 4, the first two picks reach 2 + 2 = 4. The third
		// pick, h1-3-5, is refused with a toast and keeps its available drawable.
		TicketSteps.seat(seats, "h1-3-3").performClick();
		TicketSteps.seat(seats, "h1-3-4").performClick();
		TicketSteps.seat(seats, "h1-3-5").performClick();
		assertEquals("亲，每人限购4张哦～", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.seat_available, image(seats, "h1-3-5"));
		// Deselecting h1-3-4 frees one place, so h1-3-5 can now be taken; the kept seats h1-3-3
		// and h1-3-5 give two children in the chosen list.
		TicketSteps.seat(seats, "h1-3-4").performClick();
		TicketSteps.seat(seats, "h1-3-5").performClick();
		assertEquals(2, chosen.getChildCount());
		assertTrue(AppDriver.texts(chosen).contains("3 排\t\t5 座"));

		// The selection must survive zooming in, and the row-number column must still have 9
		// children afterwards.
		seats.findViewById(R.id.zoom_jia_btn).performClick();
		assertEquals(R.drawable.seat_selected, image(seats, "h1-3-5"));
		assertEquals(9, ((LinearLayout) seats.findViewById(R.id.vertical_number_ll)).getChildCount());

		seats.findViewById(R.id.activity_seat_next_bt).performClick();
		Intent cart = AppDriver.nextStarted(seats, 5000);
		assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
		List<String> nos = new ArrayList<String>();
		// The cart's bean must list exactly the two kept seats, in this order, and h1-3-4 must not
		// be among them.
		for (SeatBean b : ((SeatMovieBean) cart.getSerializableExtra("seatMovieBean")).getSeatBean()) {
			nos.add(b.getSeatNo());
		}
		assertEquals(List.of("h1-3-3", "h1-3-5"), nos);
	}

	/** LoginUI started for a result, or null. */
	private static ShadowActivity.IntentForResult loginStarted(Activity from) {
		// Each call consumes one entry, so any started-for-result intents ahead of LoginUI are
		// discarded.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null;) {
			if (r.intent.getComponent().getClassName().equals(LoginUI.class.getName())) {
				return r;
			}
		}
		return null;
	}

	private static int image(SeatSelectedActivity seats, String seatNo) {
		View seat = TicketSteps.seat(seats, seatNo);
		// getCreatedFromResId returns the drawable's resource id, which is how seat states are
		// compared.
		return shadowOf(((ImageView) seat).getDrawable()).getCreatedFromResId();
	}
}
