/*
 * Checks the ticket detail screens reached from the order list. An issued order's detail must show
 * the film, pick-up code, order number and seats, with a QR image that decodes back to the pick-up
 * code. Tapping the code opens a full-screen copy that can be saved as a PNG on external storage.
 * A failed order's detail must show its cinema and seat and open the dialler when its code is
 * tapped. MyOrderActivityTest's static helpers open the list, pick tabs and click rows, and qr
 * reads images with ZXing.
 */
package com.bririvio.personal.imove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.bririvio.imovie.AppDriver;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.MyOrderBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stub.server.Store;
import stub.server.StubServer;

/** J17 ticket detail: the QR code of an issued ticket, its full-screen copy, and a failed order. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

	private Store store;

	@Before
	public void setUp() {
		// Starts the stub server if needed and resets its data, then sets member 1 both in the
		// preferences and in BririVioAppConfig's static field.
		StubServer.ensureRunning();
		StubServer.reset();
		store = StubServer.store();
		UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setMemberId("1");
		BririVioAppConfig.mMemberID = "1";
		// The full-screen save in the first test writes to external storage, so the storage is
		// reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The text of the QR code an ImageView shows (its unset pixels are transparent: read as white). */
	public static String qr(ImageView iv) throws Exception {
		// Expects the ImageView to hold a BitmapDrawable; any other drawable fails the cast.
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int i = 0; i < px.length; i++) {
			// The unsigned shift isolates the alpha byte; alpha 0 marks an unset pixel, which
			// becomes opaque white. Without this, a pixel of 0x00000000 would have RGB 0 and read
			// as black, and the whole background would look like dark modules.
			px[i] = px[i] >>> 24 == 0 ? 0xFFFFFFFF : px[i];
		}
		RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		// decode throws (for example NotFoundException) when no QR code can be read, and that
		// exception fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}

	@Test
	public void aTicketOnceIssuedShowsItsCodeAndSavesItFullScreen() throws Exception {
		// Order 10004 becomes paid but not yet issued, so the tap below must give the
		// still-issuing toast instead of opening a detail.
		store.markPaid("10004", false);
		MyOrderActivity orders = MyOrderActivityTest.open();
		// Tab 0 is expected to list orders 10004 and 10001.
		ListView unused = MyOrderActivityTest.tab(orders, 0);
		MyOrderActivityTest.await(unused, "10004", "10001");
		MyOrderActivityTest.click(unused, 0);
		assertEquals("正在出票，请稍候", ShadowToast.getTextOfLatestToast());

		// the list polls every 3 s while a ticket is being issued
		store.markIssued("10004");
		Store.Order o = store.order("10004");
		// Advancing the main looper by 3 s fires the next poll, which must pick up the issued
		// state just set in the store.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Status 9 on the first row is the issued state the wait looks for.
		AppDriver.await("ticket issued", () -> ((MyOrderBean) MyOrderActivityTest.rows(unused).getItem(0)).getMtxstatus() == 9);
		MyOrderActivityTest.click(unused, 0);
		MyOrderDetailActivity detail = (MyOrderDetailActivity) AppDriver.follow(orders);
		// Finds the film name through the order's showtime, then its plan's movie id, then the
		// film record.
		String film = store.film(store.show(o.showtimeid).plan.movieid).name;
		String text = AppDriver.texts(detail.getWindow().getDecorView());
		assertTrue(text, text.contains(film));
		assertTrue(text, text.contains("取票编号：" + o.validcode));
		assertTrue(text, text.contains("订单号：" + o.mtxorderid));
		// Each seat is written as row and seat joined by two tabs, one seat per line: here row 3,
		// seats 3 and 4.
		assertTrue(text, text.contains("3 排\t\t3 座\n3 排\t\t4 座"));
		ImageView code = (ImageView) detail.findViewById(R.id.d_2_code);
		assertEquals(o.validcode, qr(code));

		code.performClick();
		TDCodeImageActivity full = (TDCodeImageActivity) AppDriver.follow(detail);
		assertEquals(o.validcode, qr((ImageView) full.findViewById(R.id.iamgeview)));
		full.findViewById(R.id.imavDownload).performClick();
		// The PNG is named after the film, so a non-zero length shows the bitmap was written under
		// that name.
		File png = new File(Environment.getExternalStorageDirectory(), "BririVio/movice/" + film + ".png");
		assertTrue(png.length() > 0);
		assertEquals("请到内存卡的\"/BririVio/movice/\"目录下查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedOrderShowsItsDetailAndDialsFromTheCode() throws Exception {
		MyOrderActivity orders = MyOrderActivityTest.open();
		// Tab 3 lists failed orders, and 10003 is expected there.
		ListView failed = MyOrderActivityTest.tab(orders, 3);
		MyOrderActivityTest.await(failed, "10003");
		Store.Order o = store.order("10003");
		MyOrderActivityTest.click(failed, 0);
		MyOrderErrorDetailActivity detail = (MyOrderErrorDetailActivity) AppDriver.follow(orders);
		String text = AppDriver.texts(detail.getWindow().getDecorView());
		assertTrue(text, text.contains("影院信息：" + store.cinema("2").name));
		assertTrue(text, text.contains("2 排\t\t2 座"));
		ImageView code = (ImageView) detail.findViewById(R.id.d_2_code);
		assertEquals(o.validcode, qr(code));
		code.performClick();
		// On a failed order, the code tap must start an ACTION_DIAL intent, which opens the
		// dialler with the number without placing a call.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-00000000", dial.getData().toString());
	}
}
