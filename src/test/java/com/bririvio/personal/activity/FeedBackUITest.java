/*
 * Follows member 1 from the message box into the conversation with the administrator. The box
 * shows its unread flag, and clicking row 1 starts the thread screen, which lists two seeded
 * messages. The thread refuses an empty send with a toast; after a real send it reloads with three
 * entries, the last of which is also in the store. A result returned to the box then hides the
 * unread flag.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.bean.FeedbackMsgBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** J27: the message box's header row opens the conversation with the administrator. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackUITest {

	private Application app;

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		UserInfoSharedPreferences.getInstance(app).setMemberId("1");
		BririVioAppConfig.mMemberID = "1";
	}

	@After
	public void tearDown() {
		// After the test the member id goes back to "0", which means no member, in both places, so
		// later tests that set no member start logged out.
		UserInfoSharedPreferences.getInstance(app).setMemberId("0");
		BririVioAppConfig.mMemberID = "0";
	}

	@Test
	public void theHeaderRowOpensTheThreadWhereTheMemberWritesToTheAdministrator() {
		NewsBoxUI box = (NewsBoxUI) AppDriver.start(new Intent(app, NewsBoxUI.class));
		View unread = box.findViewById(R.id.news_layout_flag);
		// The flag only becomes visible after the box has loaded the unread count from the server.
		AppDriver.await("unread reply count", () -> unread.getVisibility() == View.VISIBLE);
		ListView rows = ((PullToRefreshListView) box.findViewById(R.id.refreshlist)).getRefreshableView();
		// The row view comes from the adapter, so the click handler gets a real row even before
		// layout; the started intent is then read within 3000 ms.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		Intent open = AppDriver.nextStarted(box, 3000);

		// The intent is started by hand, so the thread screen is built from exactly what the box
		// sent.
		Activity thread = AppDriver.start(open);
		ListView list = (ListView) thread.findViewById(R.id.feedback_lv);
		AppDriver.await("thread", () -> list.getAdapter().getCount() == 2);
		assertFalse(((FeedbackMsgBean) list.getAdapter().getItem(0)).isComMeg());
		assertTrue(((FeedbackMsgBean) list.getAdapter().getItem(1)).isComMeg());

		thread.findViewById(R.id.feedback_btn_send).performClick();
		// An empty content field is refused with a toast, and the list stays at two entries.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) thread.findViewById(R.id.feedback_content)).setText("取票码在哪里看？");
		thread.findViewById(R.id.feedback_btn_send).performClick();
		// The thread reloads after a send, so the new message is the third entry here and index 2
		// of the store's feedback list.
		AppDriver.await("sent and reloaded", () -> list.getAdapter().getCount() == 3);
		assertEquals("取票码在哪里看？", ((FeedbackMsgBean) list.getAdapter().getItem(2)).getMessage());
		assertEquals("取票码在哪里看？", StubServer.store().feedback.get(2).message);

		// back in the box, the replies read in the thread no longer count
		shadowOf(box).receiveResult(open, Activity.RESULT_CANCELED, null);
		// Returning even a cancelled result makes the box check again, and with the replies read
		// the flag hides.
		AppDriver.await("count cleared", () -> unread.getVisibility() == View.GONE);
	}
}
