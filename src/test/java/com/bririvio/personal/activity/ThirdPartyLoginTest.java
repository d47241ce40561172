/*
 * Checks third-party sign-in and binding by driving each screen's WebView callbacks directly. A
 * test first asserts the URL the screen loaded. It then reports a finished callback URL to the
 * screen's WebViewClient and feeds the server's page for that URL into the screen's local_obj
 * bridge. Sina and QQ receive the HTML through showSource; the RenRen screens receive it through a
 * JavaScript prompt. The outcomes are read from the next screen, the saved member prefs and the
 * store's member records.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.personal.MemberDriver;
import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stub.server.Store;
import stub.server.StubServer;

/**
 * J21: third-party sign-in and binding. WebView loads nothing here, so each test checks the URL the
 * screen loads, then hands the screen's own callback handling the page the stand-in server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	@Before
	public void setUp() {
		MemberDriver.reset();
	}

	@Test
	public void sinaSignInOfAnUnboundAccountLinksItToAnExistingMember() {
		LoginUI login = (LoginUI) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
		login.findViewById(R.id.sina_login).performClick();
		Activity sina = AppDriver.follow(login);
		WebView web = (WebView) sina.findViewById(R.id.webview);
		// Sina sign-in loads LOGIN_SINA_URL with type=1.
		assertEquals(APIProtocol.LOGIN_SINA_URL + "&type=1", shadowOf(web).getLastLoadedUrl());

		// An openid bound to no member sends the screen on to BindLoginUI and finishes the Sina
		// screen.
		callback(sina, APIProtocol.CALLBACK_URL + "&type=1&openid=weibo_new&nick=wb");
		BindLoginUI bind = (BindLoginUI) AppDriver.follow(sina);
		assertTrue(sina.isFinishing());
		MemberDriver.type(bind, R.id.account, "demo@example.com");
		bind.findViewById(R.id.login_btn).performClick();
		// An empty password is refused with both a toast and the dialog. 1.5 s later the bind
		// screen is still open.
		AppDriver.await("password asked for", () -> "密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码不能为空", MemberDriver.dialogText());
		MemberDriver.passTime(1500);
		assertFalse(bind.isFinishing());
		MemberDriver.type(bind, R.id.password, "654321");
		bind.findViewById(R.id.login_btn).performClick();
		// With the password given, the openid is linked to member 2, that id is saved and Sina is
		// marked bound. The screen closes 1.5 s after the success dialog.
		AppDriver.await("linked and logged in", () -> "登录成功".equals(MemberDriver.dialogText()));
		assertEquals("2", MemberDriver.prefs().getMemberId());
		assertEquals("weibo_new", StubServer.store().member("2").open.get("weibo").openid);
		assertEquals("true", MemberDriver.prefs().getBindSina());
		MemberDriver.passTime(1500);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void renRenSignInOfAnUnboundAccountRegistersANewMember() {
		LoginUI login = (LoginUI) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
		login.findViewById(R.id.renren_login).performClick();
		Activity renren = AppDriver.follow(login);
		WebView web = (WebView) renren.findViewById(R.id.webview);
		// RenRen also loads LOGIN_SINA_URL, but with type=3, and takes the page HTML through the
		// prompt path.
		assertEquals(APIProtocol.LOGIN_SINA_URL + "&type=3", shadowOf(web).getLastLoadedUrl());

		prompt(web, APIProtocol.CALLBACK_URL + "&type=3&openid=rr_new&nick=rr");
		BindLoginUI bind = (BindLoginUI) AppDriver.follow(renren);
		// Registering from the bind screen creates a member that carries the renren openid.
		// awaitPassing then waits until the saved member id is the new member's.
		bind.findViewById(R.id.register_btn).performClick();
		RegisterUI register = (RegisterUI) AppDriver.follow(bind);
		MemberDriver.type(register, R.id.account, "rr@example.com");
		MemberDriver.type(register, R.id.password, "rr1234");
		MemberDriver.type(register, R.id.again_password, "rr1234");
		register.findViewById(R.id.register_btn).performClick();
		AppDriver.await("registered", () -> StubServer.store().memberByName("rr@example.com") != null);
		Store.Member m = StubServer.store().memberByName("rr@example.com");
		assertEquals("rr_new", m.open.get("renren").openid);
		MemberDriver.awaitPassing("logged in as the new member", () -> m.memberid.equals(MemberDriver.prefs().getMemberId()));
	}

	@Test
	public void qqSignInOfABoundAccountLogsIn() {
		LoginUI login = (LoginUI) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
		login.findViewById(R.id.qq_login).performClick();
		Activity qq = AppDriver.follow(login);
		WebView web = (WebView) qq.findViewById(R.id.webview);
		// QQ loads a fixed portal address rather than an APIProtocol constant. The finished URL is
		// therefore on that portal, while the HTML comes from the server's CALLBACK_URL page.
		String portal = "https://app.portal.example/index.php?m=member&c=api&a=";
		assertEquals(portal + "open_login&type=2", shadowOf(web).getLastLoadedUrl());

		// the screen watches its own portal host; the page is the stand-in server's callback page
		shadowOf(web).getWebViewClient().onPageFinished(web, portal + "callback&type=2&openid=qq3003");
		showSource(qq, MemberDriver.page(APIProtocol.CALLBACK_URL + "&type=2&openid=qq3003"));
		// openid qq3003 already belongs to member 3, so the screen signs in and closes, saving the
		// member id, the account and the QQ uid.
		MemberDriver.awaitPassing("signed in", qq::isFinishing);
		assertEquals("3", MemberDriver.prefs().getMemberId());
		assertEquals("fan@example.com", MemberDriver.prefs().getAccount());
		assertEquals("qq3003", MemberDriver.prefs().getQqUid());
	}

	@Test
	public void qqAndRenRenBindScreensBindTheSignedInMember() {
		// Binding needs a signed-in member; member 2's id appears in the bind URL of both screens.
		MemberDriver.logIn("2");
		Activity qq = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TencentBindAccountUI.class));
		WebView qqWeb = (WebView) qq.findViewById(R.id.webview);
		String city = "http://app.cityportal.example/index.php?m=member&c=api&a=";
		assertEquals(city + "bind&type=2&memberid=2", shadowOf(qqWeb).getLastLoadedUrl());
		shadowOf(qqWeb).getWebViewClient().onPageFinished(qqWeb, city + "callback&type=2&memberid=2&openid=qq_two");
		showSource(qq, MemberDriver.page(APIProtocol.CALLBACK_URL + "&type=2&memberid=2&openid=qq_two&nick=q2"));
		AppDriver.await("QQ bound", qq::isFinishing);
		// The QQ bind screen finishes with RESULT_OK and saves the QQ uid. The RenRen bind then
		// saves its own uid, after which the store's member 2 holds both open entries.
		assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
		assertEquals("qq_two", MemberDriver.prefs().getQqUid());

		Activity renren = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RenRenBindAccountUI.class));
		WebView rrWeb = (WebView) renren.findViewById(R.id.webview);
		assertEquals(APIProtocol.BING_URL + "&type=3&memberid=2", shadowOf(rrWeb).getLastLoadedUrl());
		prompt(rrWeb, APIProtocol.CALLBACK_URL + "&type=3&memberid=2&openid=rr_two&nick=r2");
		AppDriver.await("RenRen bound", renren::isFinishing);
		assertEquals("rr_two", MemberDriver.prefs().getRrUid());
		Store.Member m = StubServer.store().member("2");
		assertNotNull(m.open.get("qq"));
		assertNotNull(m.open.get("renren"));
	}

	/** The WebViewClient sees the callback page finish and asks for its HTML through local_obj. */
	static void callback(Activity screen, String url) {
		// The same URL serves two purposes: it is the finished page the client is told about, and
		// the page whose HTML goes to the bridge.
		WebView web = (WebView) screen.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		showSource(screen, MemberDriver.page(url));
	}

	/** What the page's script would do: pass its HTML to the local_obj bridge. */
	static void showSource(Activity screen, String html) {
		// The bridge is the object registered as local_obj. Its showSource method is found by
		// reflection and made accessible, since its class need not be public. Any reflective
		// failure becomes an AssertionError, so callers declare no checked exception.
		Object bridge = shadowOf((WebView) screen.findViewById(R.id.webview)).getJavascriptInterface("local_obj");
		try {
			Method m = bridge.getClass().getMethod("showSource", String.class);
			m.setAccessible(true);
			m.invoke(bridge, html);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The RenRen screens take the HTML through a prompt('local_obj', html) on the callback page. */
	static void prompt(WebView web, String url) {
		// onJsPrompt receives local_obj as the message and the page HTML as the default value. The
		// JsPromptResult's receiver ignores the answer.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "local_obj", MemberDriver.page(url), new JsPromptResult(r -> {
		}));
	}
}
