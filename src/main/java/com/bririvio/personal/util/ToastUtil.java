/*
 * Shows a toast right away with long or short duration, from either a literal string or a string
 * resource id; each call builds a new toast.
 */
package com.bririvio.personal.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void longToast(Context context, String word) {
        Toast.makeText(context, word, Toast.LENGTH_LONG).show();
    }

    public static void longToast(Context context, int wordId) {
        Toast.makeText(context, wordId, Toast.LENGTH_LONG).show();
    }

    public static void shortToast(Context context, String word) {
        Toast.makeText(context, word, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(Context context, int wordId) {
        Toast.makeText(context, wordId, Toast.LENGTH_SHORT).show();
    }

}
