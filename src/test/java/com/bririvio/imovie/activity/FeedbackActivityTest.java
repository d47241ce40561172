/*
 * Tests the feedback form opened from the More tab: it refuses a blank message, then sends a real
 * one to the stub server and closes. The test goes in through the launcher and the splash, like a
 * user, rather than starting the form directly.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** J28: More → feedback form → system/feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		// Marks the user as not new before the launch, with a synchronous commit.
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
	}

	@Test
	public void theFormRefusesAnEmptyTextThenSendsAndCloses() {
		TabBaseActivity tabs = (TabBaseActivity) AppDriver.follow(AppDriver.launch());
		tabs.findViewById(R.id.tv_more).performClick();
		// Switching tabs inside TabBaseActivity takes looper turns, so the test waits for
		// MoreActivity to be current.
		AppDriver.await("More tab", () -> tabs.getCurrentActivity() instanceof MoreActivity);
		tabs.getCurrentActivity().findViewById(R.id.textView21).performClick();
		// follow waits up to 20 seconds for the More tab to start the form.
		Activity form = AppDriver.follow(tabs.getCurrentActivity());
		assertTrue(form instanceof FeedbackActivity);

		EditText text = (EditText) form.findViewById(R.id.editText1);
		// Spaces alone count as empty: the toast appears and the form stays open.
		text.setText("   ");
		form.findViewById(R.id.btnFeedBackSend).performClick();
		assertEquals("反馈信息不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		text.setText("希望增加午夜场的排片");
		form.findViewById(R.id.btnFeedBackSend).performClick();
		// The send is asynchronous: the success toast comes first, then the form finishes.
		AppDriver.await("sent", () -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
		AppDriver.await("closed", form::isFinishing);
		// The stub server's store must hold the exact text that was sent.
		assertTrue(StubServer.store().feedback.stream().anyMatch(f -> f.message.equals("希望增加午夜场的排片")));
	}
}
