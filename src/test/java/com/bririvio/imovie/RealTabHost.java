package com.bririvio.imovie;

import android.app.ActivityGroup;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its real code under Robolectric (its built-in shadow keeps tabs in a list and
 * never starts a tab's activity), so TabActivity shows each tab's activity as the device does.
 * Registered, with the classes inside, for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets TabHost.TabSpec keep its indicator and content itself. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Lets ActivityGroup report the tab activity its LocalActivityManager really resumed. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** A tab's activity is never an SDK-sandbox activity (the host has no system context to ask). */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {

		/**
		 * Always false, whatever the context or intent, so every tab intent takes the ordinary
		 * activity path. The host has no system context that the question could be asked of.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
