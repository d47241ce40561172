package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the UMeng analytics SDK: the calls the app makes, sending nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
	}

	public static void onEventDuration(Context context, String eventId, String label, long duration) {
	}

	/**
	 * Ignores the flag, whereas the UMeng SDK switches its debug logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
