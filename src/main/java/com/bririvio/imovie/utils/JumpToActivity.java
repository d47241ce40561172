/*
 * Hands the user off to another app. jumpToMain starts the fixed launcher component named below if
 * it resolves; otherwise it shows a dialog that can open that package's market page. jumpToMarket
 * opens the market page for any given package. Each path first asks PackageManager whether some
 * activity handles the intent, so startActivity runs only when a target exists and cannot raise
 * ActivityNotFoundException.
 */
package com.bririvio.imovie.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bririvio.imovie.LanbeliaApplication;
import com.bririvio.imovie.view.ImovieToast;

import java.util.List;

public class JumpToActivity {

	/**
	 * 一键跳转至主界面
	 */
	public static void jumpToMain(final Activity mContext) {
		final PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName cn = new ComponentName("com.bririvio.main",
				"com.bririvio.main.ui.SplashUI");
		intent.setComponent(cn);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (intent != null) {
			List<ResolveInfo> activities = packageManager
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);

			if (activities.size() > 0) {
				mContext.startActivity(intent);
				// After a successful start this app calls exitNow and returns, so the install
				// dialog is skipped.
				LanbeliaApplication.exitNow(mContext);
				return;
			}
		}
		// Reached only when no activity resolves the component. The confirm button tries the
		// market; cancel just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("您未安装智慧昆山客户端！");
		builder.setMessage("您要现在去下载安装吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intentM = new Intent(Intent.ACTION_VIEW);
				intentM.setData(Uri
						.parse("market://details?id=com.bririvio.main"));
				intentM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				List<ResolveInfo> activities = packageManager
						.queryIntentActivities(intentM,
								PackageManager.MATCH_DEFAULT_ONLY);
				// With no market app installed, a toast is shown instead of starting the intent.
				if (activities == null || activities.size() <= 0) {
					ImovieToast.show(mContext, "您的手机上安装应用市场，请手动下载！");
				} else {
					mContext.startActivity(intentM);
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static void jumpToMarket(final Context mContext, String packageName) {

		final PackageManager packageManager = mContext.getPackageManager();
		Intent intentM = new Intent(Intent.ACTION_VIEW);
		intentM.setData(Uri.parse("market://details?id=" + packageName));
		intentM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				intentM, PackageManager.MATCH_DEFAULT_ONLY);
		if (activities == null || activities.size() <= 0) {
			ImovieToast.show(mContext, "Sorry! 您的手机不支持此功能。");
		} else {
			mContext.startActivity(intentM);
		}

	}

}
