/*
 * Opens the stills from the film detail's strip and checks the download and mail actions against
 * the image the server serves. The download saves the cached still to external storage and
 * broadcasts a media-scan request for it. The mail action goes through a chooser whose mail intent
 * attaches a copy of the still. Both actions are also run with storage removed, and the download
 * once more after the cached file is deleted. Last, the pager leaves the first still and comes
 * back, and shown checks that its page has finished loading before the whole window is drawn.
 */
package com.bririvio.imovie.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bririvio.imovie.AppDriver;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.HorizontalListView;
import com.bririvio.imovie.view.MainImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import stub.server.StubServer;

/** J4a: the still strip of the film detail opens the stills; download saves the still, mail attaches it; a still comes back. */
@RunWith(RobolectricTestRunner.class)
public class StillActivityTest {

	@Before
	public void setUp() {
		StubServer.ensureRunning();
		StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE", 0).edit().putBoolean("isNewUser", false).commit();
		MovieInformationActivityTest.login("0");
	}

	@Test
	public void savesAndMailsTheStillShown() throws Exception {
		MovieInformationActivity info = MovieInformationActivityTest.openFilm(true, 0);
		HorizontalListView strip = (HorizontalListView) info.findViewById(R.id.activity_information_center_list);
		// Item 1 of the strip is the second still, so the pager opens at page 1 and shows
		// still_2.png.
		strip.performItemClick(null, 1, 1);
		StillActivity still = (StillActivity) AppDriver.follow(info);
		assertEquals("星河彼岸", MovieInformationActivityTest.text(still, R.id.tvTitle));
		assertEquals(1, ((ViewPager) still.findViewById(R.id.viewPagerJuZhao)).getCurrentItem());
		String url = StubServer.host() + "/img/still_2.png";
		// Both actions rely on the image cache's copy of the still, so the test waits for that
		// file. It also reads the bytes the server serves, to compare with every file written.
		AppDriver.await("still in the image cache", () -> ImageLoader.getInstance().getDiscCache().get(url).length() > 0);
		byte[] served;
		try (InputStream in = StubServer.class.getResourceAsStream("/server/img/still_2.png")) {
			served = in.readAllBytes();
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		still.findViewById(R.id.imavDownload).performClick();
		AppDriver.await("saved", () -> "剧照保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "bririvio_movie").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		assertArrayEquals(served, Files.readAllBytes(saved[0].toPath()));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.parse("file://" + saved[0].getPath()), scan.getData());

		// Mail goes through a chooser. The mail intent inside it attaches still_2.png from
		// bririvio/movie/download, again byte for byte the served image.
		still.findViewById(R.id.imavShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_imageView_email).performClick();
		Intent chooser = AppDriver.nextStarted(still, 20000);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "bririvio/movie/download/still_2.png"), attached);
		assertArrayEquals(served, Files.readAllBytes(attached.toPath()));

		// With storage removed, the download only toasts that the card is missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		still.findViewById(R.id.imavDownload).performClick();
		AppDriver.await("no SD card", () -> "SD卡不可用！".equals(ShadowToast.getTextOfLatestToast()));
		// with no card the still can't be fetched for the mail, so no mail starts
		still.findViewById(R.id.imavShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_imageView_email).performClick();
		AppDriver.await("mail refused", () -> "剧照保存失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppDriver.nextStarted(still, 500));
		// a still that is no longer in the image cache is not saved
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(ImageLoader.getInstance().getDiscCache().get(url).delete());
		// The mail refusal left the same failure toast behind, so toasts are cleared; otherwise
		// the await below would pass before the download had run.
		ShadowToast.reset();
		still.findViewById(R.id.imavDownload).performClick();
		AppDriver.await("not saved", () -> "剧照保存失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The failed download adds nothing, so the first saved file is still the only one.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "bririvio_movie").listFiles().length);

		// the first still leaves (its page is destroyed and recycled) and comes back, and the window still draws
		ViewPager pager = (ViewPager) still.findViewById(R.id.viewPagerJuZhao);
		AppDriver.await("first still shown", () -> shown(pager, "still_1.png"));
		// Jumping two pages away and back without smooth scrolling. The wait passes once a page
		// shows still_1 with no load pending, and the draw onto a full-window ARGB_8888 bitmap
		// must complete without throwing.
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		AppDriver.await("first still shown again", () -> shown(pager, "still_1.png"));
		View window = still.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static boolean shown(ViewPager pager, String still) {
		// Every pager child is cast to MainImageView. A page counts only if its URL ends with the
		// name and ImageLoader has no load pending for it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			MainImageView page = (MainImageView) pager.getChildAt(i);
			if (page.getUrl().endsWith(still) && ImageLoader.getInstance().getLoadingUriForView(page) == null) {
				return true;
			}
		}
		return false;
	}
}
