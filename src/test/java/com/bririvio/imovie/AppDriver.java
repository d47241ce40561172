package com.bririvio.imovie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Drives the app under Robolectric as a user would: starts it from the manifest's launcher, runs the
 * main looper while background threads finish, and follows each startActivity to the next screen.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/** Runs the main looper until the condition holds; fails after the time bound. */
	public static void await(String what, BooleanSupplier condition) {
		// The 20 s bound has to cover work on background threads. A condition that never holds
		// fails with the "what" text, not with a hang.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first runs whatever background threads posted to the main thread, so the
			// condition reads the results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The short pause lets background threads make progress between idles instead of
			// spinning.
			sleep(20);
		}
	}

	/** The launcher activity that PackageManager resolves for MAIN/LAUNCHER, built and resumed. */
	public static Activity launch() {
		// The server is up before the first screen is created.
		StubServer.ensureRunning();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
		}
		// The first match wins if several activities declare MAIN/LAUNCHER. Naming the class makes
		// the intent explicit, which start() needs.
		main.setClassName(app, found.get(0).activityInfo.name);
		return start(main);
	}

	/** Builds the activity an intent names and takes it to the resumed, visible state. */
	public static Activity start(Intent intent) {
		try {
			// The intent must name a component; an implicit one has none and getClassName fails
			// here.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start, resume and visible in one call.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity started from the given one (or the application) and starts it. */
	public static Activity follow(Activity from) {
		Intent next = nextStarted(from, 20000);
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return start(next);
	}

	/** The next intent started by the activity or the application within the time bound, or null. */
	public static Intent nextStarted(Activity from, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each call consumes the intent it returns. Starts made with the application context
			// are recorded on the application, so that is checked too.
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				return next;
			}
			sleep(20);
		}
		// Null rather than a failure, so callers can treat "nothing started" as an expected
		// outcome.
		return null;
	}

	/** The texts of the visible TextViews, in layout order. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not visible hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. Each text ends in '\n', so tests can match neighbouring texts
		// as "a\nb".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a width or height of 0, so the window must already be laid out, as
		// setup() leaves it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of throwing, so the polling loops run on until
			// their time bound.
			Thread.currentThread().interrupt();
		}
	}
}
