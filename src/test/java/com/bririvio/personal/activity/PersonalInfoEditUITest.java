/*
 * Tests the profile screens for seeded members, using MemberDriver. openProfile stores a login,
 * waits until the centre's silent login shows the member's points, and opens the profile;
 * openEditor waits until the editor has loaded its areas. The tests save through the editor and
 * compare the store's member record field by field. They also check the reloaded profile, keep an
 * address that is not first in its lists, and upload a cropped gallery image as the avatar. turn
 * drags a WheelView with touch events until it moves by one item.
 */
package com.bririvio.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bririvio.imovie.AppDriver;
import com.bririvio.personal.MemberDriver;
import com.bririvio.personal.R;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.lanbelia.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;
import stub.server.StubServer;

/** J25: the profile from the centre, edited with the date picker and the area wheels, a stored address kept; the avatar from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoEditUITest {

	@Before
	public void setUp() {
		MemberDriver.reset();
	}

	@Test
	public void editsTheProfileFromTheCentre() {
		// Member 2 has 30 points with the seed data, and has no nickname, so the profile shows the
		// unknown string.
		Activity info = openProfile("2", "30分");
		assertEquals("demo@example.com", text(info, R.id.account_number));
		assertEquals(info.getString(R.string.msg_unkown), text(info, R.id.nickname));
		Activity edit = openEditor(info);

		Button area = (Button) edit.findViewById(R.id.area_choose);
		MemberDriver.type(edit, R.id.nickname, "小张");
		edit.findViewById(R.id.gender_woman).performClick();
		edit.findViewById(R.id.age).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so updateDate(1995, 4, 20) picks 20 May and the field
		// reads "1995-05-20".
		date.updateDate(1995, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.await("birthday chosen", () -> "1995-05-20".equals(text(edit, R.id.age)));

		area.performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		// turn starts at the wheel's centre, which is computed from its size, so it needs a
		// laid-out wheel of non-zero height.
		AppDriver.await("wheels laid out", () -> wheels.findViewById(R.id.wheelView_view1).getHeight() > 0);
		// turning the area to 城西区 brings its streets, turning the street brings its communities
		turn((WheelView) wheels.findViewById(R.id.wheelView_view1));
		// Each turn moves one step from the first item, so area, street and community all end at
		// index 1; each lower wheel is only turned after the wheel above it has refilled it.
		turn((WheelView) wheels.findViewById(R.id.wheelView_view2));
		turn((WheelView) wheels.findViewById(R.id.wheelView_view3));
		wheels.findViewById(R.id.wheel_button_ok).performClick();
		assertEquals("西山二社区", text(edit, R.id.community_choose));
		MemberDriver.type(edit, R.id.domain, "爱看动画片");
		edit.findViewById(R.id.save_btn).performClick();
		AppDriver.await("saved", edit::isFinishing);

		Store.Member m = StubServer.store().member("2");
		assertEquals("小张", m.nick);
		// The store must hold gender 2 after the woman button, the same birthday string the app
		// stored, indexes 1, 1 and 1, and the three names joined as the location.
		assertEquals(2, m.gender);
		assertEquals(MemberDriver.prefs().getBirthday(), m.birthday);
		assertEquals(1, m.area);
		assertEquals(1, m.street);
		assertEquals(1, m.community);
		assertEquals("城西区西山街道西山二社区", m.location);
		assertEquals("爱看动画片", m.introduce);

		// callActivityOnResume replays returning to the profile, which must then show the saved
		// values.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		assertEquals("小张", text(info, R.id.nickname));
		assertEquals(info.getString(R.string.txt_woman), text(info, R.id.gender));
		assertEquals("城西区西山街道西山二社区", text(info, R.id.address));
	}

	@Test
	public void keepsAStoredAddressThatIsNotTheFirstOfItsLists() {
		// Member 3 is stored with indexes 1, 1 and 0; the editor must select those names when it
		// opens.
		Activity edit = openEditor(openProfile("3", "200分"));
		assertEquals("城西区", text(edit, R.id.area_choose));
		assertEquals("西山街道", text(edit, R.id.street_choose));
		assertEquals("西山一社区", text(edit, R.id.community_choose));
		MemberDriver.type(edit, R.id.nickname, "周六看电影");
		edit.findViewById(R.id.save_btn).performClick();
		AppDriver.await("saved", edit::isFinishing);

		Store.Member m = StubServer.store().member("3");
		assertEquals("周六看电影", m.nick);
		// Saving without touching the wheels must keep indexes 1, 1 and 0 and not reset them to
		// the first entries.
		assertEquals(1, m.area);
		assertEquals(1, m.street);
		assertEquals(0, m.community);
		assertEquals("城西区西山街道西山一社区", m.location);
	}

	@Test
	public void uploadsTheCroppedAvatarFromTheGallery() {
		MemberDriver.logIn("2");
		Activity edit = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditUI.class));
		edit.findViewById(R.id.personal_edit_headface_image).performClick();
		// Item 1 of the avatar dialog picks from the gallery; the pick intent is GET_CONTENT with
		// "crop" set, so its result carries a bitmap in "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = AppDriver.nextStarted(edit, 5000);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("true", pick.getStringExtra("crop"));

		Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// A 40×40 red bitmap comes back as the crop result, as the gallery's cropper would return
		// it.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppDriver.await("uploaded", () -> edit.getString(R.string.msg_update_avatar_success).equals(ShadowToast.getTextOfLatestToast()));
		Store.Member m = StubServer.store().member("2");
		byte[] png = StubServer.store().uploads.get(m.headface);
		// The upload is stored under the member's new headface key; bytes 1 to 3 of a PNG file's
		// signature read "PNG", so the bitmap was sent as PNG.
		assertTrue(png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
		// The stored head face must be the server's image address for that same key.
		assertEquals(StubServer.img(m.headface), MemberDriver.prefs().getHeadFace());
	}

	/** The profile from the centre, once the centre's silent login has stored the member. */
	private static Activity openProfile(String memberid, String points) {
		MemberDriver.logIn(memberid);
		Activity centre = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MoviePersonalCenterActivity.class));
		// The points text only matches once the centre's silent login has run, so the profile
		// opens with the member loaded.
		AppDriver.await("profile loaded", () -> points.equals(text(centre, R.id.center_integral_tv)));
		centre.findViewById(R.id.center_personal_info).performClick();
		return AppDriver.follow(centre);
	}

	private static Activity openEditor(Activity info) {
		info.findViewById(R.id.edit_btn).performClick();
		Activity edit = AppDriver.follow(info);
		// The area button is enabled only after the areas have loaded, so the wheels have lists to
		// turn.
		AppDriver.await("areas loaded", edit.findViewById(R.id.area_choose)::isEnabled);
		return edit;
	}

	/** The user drags the wheel up, slowly, until it turns to the next item, and lets go. */
	private static void turn(WheelView wheel) {
		int from = wheel.getCurrentItem();
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The drag moves up 4 px every 100 ms until the item changes or y reaches 0; a 200 px
		// wheel starts at y 100 and allows up to 25 moves.
		while (wheel.getCurrentItem() == from && y > 0) {
			y -= 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts at the last point with a later time, and the check demands that the
		// wheel moved exactly one item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(from + 1, wheel.getCurrentItem());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
