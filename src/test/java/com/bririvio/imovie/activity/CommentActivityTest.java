/*
 * Tests posting a review from CommentActivity and the screens reloading after it returns result
 * 100. A signed-in member with Sina bound posts with a Weibo share, and an anonymous user posts
 * without one. Robolectric does not pass results between activities, so each test hands result 100
 * back to the caller itself with receiveResult. The posts, and the shares they trigger, are
 * checked in the stub server's store.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.FixedHeightListView;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** J5 write: "我要评论" posts stars and text; the review list and the film detail show it after result 100. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
		// Each test starts as member "0". The first test then signs in as "1".
		MovieInformationActivityTest.login("0");
	}

	@Test
	public void postedCommentAppearsInTheListsAndTheCountAndOnWeibo() {
		// Binding Sina with a uid and avatar lets the share box be ticked without opening a login
		// screen.
		UserInfoSharedPreferences sp = MovieInformationActivityTest.login("1");
		sp.setBindSina("true");
		sp.setSinaUid("2001001");
		sp.setHeadFace(StubServer.host() + "/img/avatar_1.png");
		MovieInformationActivity info = MovieInformationActivityTest.openFilm(true, 0);
		info.findViewById(R.id.activity_movie_information_to_all_review).performClick();
		Intent toReviews = AppDriver.nextStarted(info, 20000);
		ReviewActivity reviews = (ReviewActivity) AppDriver.start(toReviews);
		reviews.findViewById(R.id.layout_merge_head_right_iv).performClick();
		Intent toComment = AppDriver.nextStarted(reviews, 20000);
		CommentActivity comment = (CommentActivity) AppDriver.start(toComment);

		((RatingBar) comment.findViewById(R.id.activity_comment_rating_bar)).setRating(4);
		// The stars shown are doubled as a score: setRating(4) displays "8.0分".
		assertEquals("8.0分", MovieInformationActivityTest.text(comment, R.id.activity_comment_rating_bar_tv));
		comment.findViewById(R.id.activity_comment_edittext_cb_ll).performClick();
		assertTrue(((CheckBox) comment.findViewById(R.id.activity_comment_edittext_cb)).isChecked());
		// With Sina bound, ticking the share box starts no activity, unlike the anonymous case
		// below.
		assertNull(shadowOf(comment).getNextStartedActivity());
		((EditText) comment.findViewById(R.id.activity_comment_edittext)).setText("画面很美，值得二刷。");
		comment.findViewById(R.id.layout_merge_head_right_iv).performClick();
		// Posting goes over the network, so the test waits until the screen finishes itself.
		AppDriver.await("comment posted", comment::isFinishing);
		assertEquals(100, shadowOf(comment).getResultCode());
		Store.Comment posted = last(StubServer.store().comments);
		assertEquals("101", posted.contentid);
		assertEquals("1", posted.userid);
		// The stored star is the doubled score as a string, "8.0" for 4 stars.
		assertEquals("8.0", posted.star);
		// The Weibo share arrives after the comment, so it is awaited separately.
		AppDriver.await("weibo post", () -> !StubServer.store().shares.isEmpty());
		assertEquals("画面很美，值得二刷。", StubServer.store().shares.get(0).message);

		// The result is delivered with the same intent that started the comment screen, so
		// ReviewActivity can match it to its request.
		shadowOf(reviews).receiveResult(toComment, 100, null);
		AppDriver.await("review list reloaded", () -> AppDriver.texts(reviews.getWindow().getDecorView()).contains("画面很美"));
		// A new review row reads the film name, the count, the author and the score, each on its
		// own line as texts() joins them.
		assertTrue(AppDriver.texts(reviews.getWindow().getDecorView()).contains("星河彼岸\n5\n影迷小王\n8.0分"));
		reviews.finish();
		// Finishing the review list after it got 100 passes 100 on to the film detail, which then
		// reloads too.
		assertEquals(100, shadowOf(reviews).getResultCode());
		shadowOf(info).receiveResult(toReviews, 100, null);
		FixedHeightListView top = (FixedHeightListView) info.findViewById(R.id.activity_movie_information_list_lv);
		// The new comment must come first in the film detail's top comments.
		AppDriver.await("top comments reloaded", () -> AppDriver.texts(top).startsWith("影迷小王\n8.0分"));
		assertEquals("5", MovieInformationActivityTest.text(info, R.id.activity_movie_information_comment_total_number));
		assertTrue(AppDriver.texts(top).contains("画面很美，值得二刷。"));
	}

	@Test
	public void withoutLoginTheCommentIsPostedAnonymouslyAndWeiboAsksForLogin() {
		MovieInformationActivity info = MovieInformationActivityTest.openFilm(true, 0);
		info.findViewById(R.id.activity_movie_information_comment_bt).performClick();
		Intent toComment = AppDriver.nextStarted(info, 20000);
		CommentActivity comment = (CommentActivity) AppDriver.start(toComment);

		comment.findViewById(R.id.activity_comment_edittext_cb_ll).performClick();
		Intent login = shadowOf(comment).getNextStartedActivity();
		assertEquals(LoginUI.class.getName(), login.getComponent().getClassName());
		// Cancelling the login leaves the box unticked, so this post shares nothing.
		shadowOf(comment).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertFalse(((CheckBox) comment.findViewById(R.id.activity_comment_edittext_cb)).isChecked());

		comment.findViewById(R.id.layout_merge_head_right_iv).performClick();
		// The empty text is refused on the spot with a toast, and nothing is posted.
		assertEquals("对不起，发表内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.activity_comment_edittext)).setText("没登录也能评论");
		comment.findViewById(R.id.layout_merge_head_right_iv).performClick();
		AppDriver.await("comment posted", comment::isFinishing);
		assertEquals("发布评论成功", ShadowToast.getTextOfLatestToast());
		Store.Comment posted = last(StubServer.store().comments);
		assertEquals("0", posted.userid);
		// The rating bar was never touched, and the stored star is "10.0".
		assertEquals("10.0", posted.star);

		shadowOf(info).receiveResult(toComment, 100, null);
		FixedHeightListView top = (FixedHeightListView) info.findViewById(R.id.activity_movie_information_list_lv);
		AppDriver.await("top comments reloaded", () -> AppDriver.texts(top).startsWith("匿名\n10.0分"));
		// The box stayed unticked, so no share reached the store.
		assertTrue(StubServer.store().shares.isEmpty());
	}

	private static Store.Comment last(List<Store.Comment> comments) {
		// Throws IndexOutOfBoundsException when nothing was posted.
		return comments.get(comments.size() - 1);
	}
}
