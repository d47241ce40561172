/*
 * Both overloads show a short toast by passing the text or string resource to
 * ToastUtil.shortToast.
 */
package com.bririvio.imovie.view;

import android.content.Context;

import com.bririvio.personal.util.ToastUtil;

/**
 * 影讯的提示
 */
public class ImovieToast {

	public static void show(Context context, String text) {
		ToastUtil.shortToast(context, text);
	}

	public static void show(Context context, int resId) {
		ToastUtil.shortToast(context, resId);
	}
}
