/*
 * Sends messages to logcat under one fixed tag, putting the caller's tag and a level word before
 * the text, as in "Foo | WARN | msg".
 */
package com.bririvio.personal.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "BririVio";

    public static void i(String tag, String message) {
        Log.i(TAG, tag + " | Info | " + message);
    }

    public static void w(String tag, String message) {
        Log.w(TAG, tag + " | WARN | " + message);
    }

    public static void e(String tag, String message) {
        Log.e(TAG, tag + " | ERROR | " + message);
    }

}
