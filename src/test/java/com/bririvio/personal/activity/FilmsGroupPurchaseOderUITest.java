/*
 * Runs the group-coupon screen through CouponsUITest's tab, await and click helpers for member 1.
 * Each of the three tabs lists its seeded coupon, and the unused coupon opens a detail that shows
 * its title, number, consumption type and rule of use.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** J18 my group coupons: FilmsGroupPurchaseOderUI (unused / used / expired) → FilmGroupPurchaseOderDetailsUI. */
@RunWith(RobolectricTestRunner.class)
public class FilmsGroupPurchaseOderUITest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		// The screen is started directly, without a login, so the member is set in both the stored
		// preferences and the static copy.
		UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setMemberId("1");
		BririVioAppConfig.mMemberID = "1";
	}

	@Test
	public void eachTabListsItsGroupCouponsAndOneOpensItsDetail() {
		// as message-box type 11 opens it
		FilmsGroupPurchaseOderUI group = (FilmsGroupPurchaseOderUI) AppDriver.start(
				new Intent().setClass(RuntimeEnvironment.getApplication(), FilmsGroupPurchaseOderUI.class));
		// The used and expired tabs come first and the unused tab last, so the list that is
		// clicked is the one showing.
		CouponsUITest.await(CouponsUITest.tab(group, 1), "302");
		CouponsUITest.await(CouponsUITest.tab(group, 2), "305");
		ListView unused = CouponsUITest.tab(group, 0);
		CouponsUITest.await(unused, "301");
		CouponsUITest.click(unused, 0, false);
		FilmGroupPurchaseOderDetailsUI detail = (FilmGroupPurchaseOderDetailsUI) AppDriver.follow(group);
		String text = AppDriver.texts(detail.getWindow().getDecorView());
		// Each line is checked with contains on all of the detail's texts, and the failure message
		// prints that whole text.
		assertTrue(text, text.contains("城东影城 2D电影票团购"));
		assertTrue(text, text.contains("券号：620100012345"));
		assertTrue(text, text.contains("消费类型：电影"));
		assertTrue(text, text.contains("凭券到城东影城前台兑换2D电影票一张"));
	}
}
