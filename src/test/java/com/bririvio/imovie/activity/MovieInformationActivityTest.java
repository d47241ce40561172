/*
 * Tests the film detail screen, reached by tapping a cover on the home tab. openFilm launches the
 * app (or reuses a given tab host), switches to the coming-soon list if asked, pages to a position
 * and taps the cover whose image URL matches the store poster of that film. setUp logs in as "0",
 * so tests needing a member call login again before opening a film. The tests cover the shown
 * details and the trailer and schedule intents, the remind-me subscription with its
 * "com.bririvio.imovie.rss" broadcasts, the login redirect, and sharing by weibo, mail and SMS
 * with the points each earns. MyFavoritesActivityTest reuses login, openFilm and text.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.FixedHeightListView;
import com.bririvio.imovie.view.HorizontalListView;
import com.bririvio.imovie.view.MainImageView;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** J4 film detail, J6 share and J7 release reminder, from a film on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class MovieInformationActivityTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
		login("0");
	}

	/** Stores the member as logged in (the member issue's LoginUI does this); "0" is anonymous. */
	static UserInfoSharedPreferences login(String memberid) {
		// Sets both the stored member id and the static BririVioAppConfig.mMemberID, so code
		// reading either one sees the same member.
		UserInfoSharedPreferences sp = UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		sp.setMemberId(memberid);
		sp.setBindSina("false");
		BririVioAppConfig.mMemberID = memberid;
		return sp;
	}

	/** Starts the app, picks the hot or coming list on the home tab and taps the cover at position. */
	static MovieInformationActivity openFilm(boolean hot, int position) {
		return openFilm((TabBaseActivity) AppDriver.follow(AppDriver.launch()), hot, position);
	}

	static MovieInformationActivity openFilm(TabBaseActivity tabs, boolean hot, int position) {
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		ViewPager pager = (ViewPager) main.findViewById(R.id.activity_mian_stills_iv_vp);
		// Requires more than one page, not just an adapter, before paging.
		AppDriver.await("films now showing", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
		if (!hot) {
			main.findViewById(R.id.layout_head_coming_soon_button).performClick();
			// The coming-soon block turning visible is the sign that the pager now holds type 2
			// films.
			AppDriver.await("films coming soon", () -> main.findViewById(R.id.activity_main_center_nothot_ll).getVisibility() == View.VISIBLE);
		}
		// false moves without a smooth scroll, so the target page is current at once.
		pager.setCurrentItem(position, false);
		String poster = null;
		int i = 0;
		// Because of the && short-circuit, i counts only films of the wanted type. For position 1,
		// the first match compares 0 == 1 and sets i to 1; the second match compares 1 == 1 and
		// takes its poster.
		for (Store.Film f : StubServer.store().films) {
			if (f.type == (hot ? 1 : 2) && i++ == position) {
				poster = StubServer.img(f.poster);
			}
		}
		String wanted = poster;
		// Pages are matched by image URL, since neighbouring pages are also children and child
		// index is not page position.
		AppDriver.await("cover page", () -> cover(pager, wanted) != null);
		cover(pager, wanted).performClick();
		return (MovieInformationActivity) AppDriver.follow(main);
	}

	/**
	 * Returns the child showing url, or null if none does yet; every child is cast to
	 * MainImageView.
	 */
	private static View cover(ViewPager pager, String url) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (url.equals(((MainImageView) pager.getChildAt(i)).getUrl())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheFilmWithItsTopCommentsStillsTrailerAndSchedule() {
		MovieInformationActivity info = openFilm(true, 0);
		assertEquals("星河彼岸", text(info, R.id.activity_information_cover_name_tv));
		assertEquals("8.6", text(info, R.id.activity_information_tank_tv));
		assertEquals("导演：李明", text(info, R.id.activity_main_summary_director));
		FixedHeightListView comments = (FixedHeightListView) info.findViewById(R.id.activity_movie_information_list_lv);
		AppDriver.await("top comments", () -> comments.getChildCount() > 0);
		assertEquals("4", text(info, R.id.activity_movie_information_comment_total_number));
		String shown = AppDriver.texts(comments);
		assertTrue(shown, shown.contains("特效很震撼") && shown.contains("匿名") && !shown.contains("今年看过最好的科幻片"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.activity_movie_information_to_all_review).getVisibility());
		assertEquals(3, ((HorizontalListView) info.findViewById(R.id.activity_information_center_list)).getAdapter().getCount());

		// the bottom panel's gallery switches films while it is open
		info.findViewById(R.id.panelHandle).performClick();
		// Idles the main looper for one second so the panel is open before its gallery is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		HorizontalListView gallery = (HorizontalListView) info.findViewById(R.id.activity_main_layout_head_ga);
		// Position 1 switches the screen to another film, and the comment total then reloads to
		// that film's "1".
		gallery.performItemClick(null, 1, 1);
		assertEquals("老街的猫", text(info, R.id.activity_information_cover_name_tv));
		AppDriver.await("comments of the second film", () -> "1".equals(text(info, R.id.activity_movie_information_comment_total_number)));

		// trailer: a video player gets the play_movie URL
		Intent video = new Intent(Intent.ACTION_VIEW);
		// The trailer and schedule checks below use id 102, the film switched to from the gallery,
		// not the one first opened.
		video.setDataAndType(Uri.parse(StubServer.host() + "/index.php?m=movie&c=api&a=play_movie&vid=trailer_102"), "video/*");
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "player";
		player.activityInfo.name = "player.Play";
		// Registers a player for exactly this data and type, so the app's view intent resolves;
		// its data and type are then compared.
		shadowOf(info.getPackageManager()).addResolveInfoForIntent(video, player);
		info.findViewById(R.id.activity_information_stare_player).performClick();
		Intent played = shadowOf(info).getNextStartedActivity();
		assertEquals(video.getData(), played.getData());
		assertEquals("video/*", played.getType());

		// schedule of a film now showing
		info.findViewById(R.id.activity_movie_information_cinema_schedule).performClick();
		Intent schedule = shadowOf(info).getNextStartedActivity();
		assertEquals(CinemaScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals("102", schedule.getStringExtra("movieid"));
	}

	@Test
	public void remindMeSubscribesTheMemberToAComingFilmAndTellsTheHomeList() {
		login("2");
		MovieInformationActivity info = openFilm(false, 0);
		assertEquals("深海之光", text(info, R.id.activity_information_cover_name_tv));
		Store.Member member = StubServer.store().member("2");

		// For a coming film, the schedule button acts as the remind-me toggle.
		info.findViewById(R.id.activity_movie_information_cinema_schedule).performClick();
		assertEquals("设置上线通知成功！", ShadowToast.getTextOfLatestToast());
		// The subscription reaches the store asynchronously, so the member's rss list is awaited
		// rather than read at once.
		AppDriver.await("subscription stored", () -> member.rss.contains("104"));
		Intent rss = lastBroadcast("com.bririvio.imovie.rss");
		// type 1 means subscribed, and mPosition is the list position the film was opened from;
		// the cancel below sends type 0.
		assertEquals(1, rss.getIntExtra("type", -1));
		assertEquals(0, rss.getIntExtra("mPosition", -1));

		info.findViewById(R.id.activity_movie_information_cinema_schedule).performClick();
		assertEquals("取消上线通知成功！", ShadowToast.getTextOfLatestToast());
		AppDriver.await("subscription cancelled", () -> !member.rss.contains("104"));
		assertEquals(0, lastBroadcast("com.bririvio.imovie.rss").getIntExtra("type", -1));
	}

	@Test
	public void remindMeWithoutLoginOpensTheLogin() {
		MovieInformationActivity info = openFilm(false, 0);
		info.findViewById(R.id.activity_movie_information_cinema_schedule).performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// Scans every broadcast sent so far, so the test also fails on an rss broadcast sent
		// before the redirect.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse("com.bririvio.imovie.rss".equals(sent.getAction()));
		}
	}

	@Test
	public void sharesByWeiboMailAndSmsAndEarnsPoints() {
		UserInfoSharedPreferences sp = login("1");
		sp.setBindSina("true");
		sp.setSinaUid("2001001");
		MovieInformationActivity info = openFilm(true, 0);
		Store.Member member = StubServer.store().member("1");
		// Points earned are checked against this baseline: +5 after the mail and +10 in total
		// after the SMS.
		int points = StubServer.store().points(member);

		info.findViewById(R.id.activity_movie_information_share_ib).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.share_imageView_weibo).performClick();
		assertFalse(share.isShowing());
		WeiboShareActivity weibo = (WeiboShareActivity) AppDriver.follow(info);
		EditText post = (EditText) weibo.findViewById(R.id.activity_weibo_share_edittext);
		assertTrue(post.getText().toString().startsWith("期待了那么久，终于等来了让我心动的《星河彼岸》"));
		assertEquals(String.valueOf(140 - post.length()), text(weibo, R.id.activity_weibo_share_number_tv));
		// new char[150] is 150 '\0' characters, each replaced by the same character. The field
		// keeps 140 of them, so the counter 140 - 140 reads "0".
		post.setText(new String(new char[150]).replace('\0', '影'));
		assertEquals(140, post.length());
		assertEquals("0", text(weibo, R.id.activity_weibo_share_number_tv));
		weibo.findViewById(R.id.layout_merge_head_right_iv).performClick();
		AppDriver.await("weibo post", () -> weibo.isFinishing());
		assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
		// The stored share holds the text as capped by the field, not the 150 characters that were
		// set.
		assertEquals(post.getText().toString(), StubServer.store().shares.get(0).message);

		info.findViewById(R.id.activity_movie_information_share_ib).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_imageView_email).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		// The started activity is a chooser; the mail intent travels in its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("《星河彼岸》电影，分享自昆山电影客户端", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		AppDriver.await("points for the mail", () -> StubServer.store().points(member) == points + 5);

		info.findViewById(R.id.activity_movie_information_share_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_imageView_sms).performClick();
		Intent sms = shadowOf(info).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith("-本短信发送自【昆山电影】客户端"));
		AppDriver.await("points for the sms", () -> StubServer.store().points(member) == points + 10);
	}

	/**
	 * Walks the sent broadcasts from newest to oldest and returns the latest with the action, or
	 * fails the test if there is none.
	 */
	private static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}
}
