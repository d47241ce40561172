/*
 * Opens the private preferences file named setting on construction; the class offers no methods to
 * read or write it.
 */
package com.bririvio.personal.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置的SharedPreferences
 */
public class SettingSPUtil {

	private SharedPreferences mPreferences;

	public SettingSPUtil(Context context) {
		mPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}
}
