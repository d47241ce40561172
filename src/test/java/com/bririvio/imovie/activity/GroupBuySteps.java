package com.bririvio.imovie.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.PullToRefreshListView;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.bean.PurchaseDetailBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.server.TimeSource;

/** Steps the group-purchase tests share: the member, the server time, a deal tapped in the list, a pay page. */
final class GroupBuySteps {

	private GroupBuySteps() {
	}

	/**
	 * PurchaseDetailActivity reads the time from the Date header of http://www.baidu.com; this routes that
	 * request to its stand-in (as an HTTP proxy), which answers with the current time.
	 */
	static void serverTime(boolean on) throws IOException {
		if (on) {
			// These properties apply to every plain-http URLConnection in the JVM, not only that
			// one request. The default http.nonProxyHosts still sends localhost and 127.* direct.
			// Switch it off again after the test.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(TimeSource.port()));
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The stored member as LoginUI leaves it (memberid "0" and no account = anonymous). */
	static void signIn(String memberid, String account) {
		UserInfoSharedPreferences sp = UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		sp.setMemberId(memberid);
		sp.setAccount(account);
		// Both the stored preference and the static field are set, so readers of either see the
		// same member.
		BririVioAppConfig.mMemberID = memberid;
	}

	static ListView deals(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.ptrlvGroupPurchase)).getRefreshableView();
	}

	/** Taps the row of a deal (row 0 is the pull-to-refresh header). */
	static void tap(Activity list, String couponid) {
		ListView lv = deals(list);
		// row() gives -1 until the deal is listed; 0 is never a deal.
		AppDriver.await("deal " + couponid + " listed", () -> row(lv, couponid) > 0);
		lv.performItemClick(null, row(lv, couponid), 0);
	}

	private static int row(ListView lv, String couponid) {
		// Skips the header at 0 and the footer at the last position. Every row in between must be
		// a PurchaseDetailBean.
		for (int i = 1; i < lv.getCount() - 1; i++) {
			if (couponid.equals(((PurchaseDetailBean) lv.getItemAtPosition(i)).getCouponid())) {
				return i;
			}
		}
		return -1;
	}

	/** The detail screen of a deal, opened from the group-purchase list. */
	static PurchaseDetailActivity openDeal(String couponid) {
		Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GroupPurchaseActivity.class));
		tap(list, couponid);
		return (PurchaseDetailActivity) AppDriver.follow(list);
	}

	/** A page of the stand-in server, as a WebView would load it (a GET, or a POST of a form body). */
	static String page(String url, String post) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			// A null post sends a GET; a body makes it a POST.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(post.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws on an error status, so a failing page fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * What a pay screen's WebView does when a page has loaded: onPageFinished, whose javascript: URL hands
	 * the page text to the local_obj bridge (the stand-in pages' text is their body).
	 */
	static void pageLoaded(Activity pay, String url, String text) {
		WebView web = (WebView) pay.findViewById(R.id.webvPayOrder);
		// The WebView here loads nothing, so the client's callback is called by hand. Its
		// javascript: URL is then checked.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		if (!shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource(")) {
			throw new AssertionError("page text not asked for: " + shadowOf(web).getLastLoadedUrl());
		}
		// Calls the bridge directly with the given text, in place of the page's script.
		ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("local_obj"), "showSource",
				ClassParameter.from(String.class, text));
		// An always-true condition makes one pass of the main looper, so work the bridge posted
		// has run.
		AppDriver.await("page handled", () -> true);
	}
}
