/*
 * Tests GroupReadyActivity: given a bean holding only a coupon id, it loads that deal from the
 * stub server, opens the deal's detail screen and finishes itself.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.personal.bean.PurchaseDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** A push of type 10 opens GroupReadyActivity, which loads the deal and opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class GroupReadyActivityTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
	}

	@Test
	public void loadsThePushedDealAndOpensItsDetail() {
		// Only the coupon id is set, so the name shown later must come from the server.
		PurchaseDetailBean pushed = new PurchaseDetailBean();
		pushed.setCouponid("203");
		Activity ready = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GroupReadyActivity.class)
				.putExtra("groupPurchaseBean", pushed));
		Activity detail = AppDriver.follow(ready);
		// The ready screen finishes itself once it has started the detail.
		assertTrue(ready.isFinishing());
		// The detail shows the name stored for deal 203, which the bean never carried.
		assertEquals(StubServer.store().deal("203").name, ((TextView) detail.findViewById(R.id.tvPDName)).getText().toString());
	}
}
