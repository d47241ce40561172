package com.unionpay;

import android.content.Context;

/**
 * Stand-in for the UnionPay payment plug-in (billing): the plug-in is never installed here, so
 * startPay answers -1 (not installed) and installUPPayPlugin installs nothing.
 */
public class UPPayAssistEx {

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return -1;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
