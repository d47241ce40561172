package com.bririvio.imovie;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app from its launcher, as a user opening it for the first time: follows each screen it
 * opens, then prints the screen it settles on with its visible texts and saves a PNG of it.
 * Run it with: mvn -q test -Dtest=AppLauncher (it is outside surefire's default test names).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Activity shown = AppDriver.launch();
		Intent next;
		// Each started screen replaces the shown one, so a splash that opens the tabs is followed
		// through. 8 s with no new start counts as settled.
		while ((next = AppDriver.nextStarted(shown, 8000)) != null) {
			shown = AppDriver.start(next);
		}
		// Relative to the working directory, which is the project root under Maven.
		File png = new File("target/launcher.png");
		AppDriver.screenshot(shown, png);
		System.out.println("Screen: " + shown.getClass().getName());
		System.out.println(AppDriver.texts(shown.getWindow().getDecorView()));
		System.out.println("Saved " + png.getAbsolutePath());
	}
}
