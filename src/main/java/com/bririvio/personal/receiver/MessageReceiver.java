/*
 * Broadcast receiver that only logs each intent it gets; the action field holds an action string,
 * but onReceive never reads the intent.
 */
package com.bririvio.personal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MessageReceiver extends BroadcastReceiver {
	public static String action="com.bririvio.personal.receiver.interprocess";
	@Override
	public void onReceive(Context context, Intent intent) {
			Log.i("MessageReceiver", "MessageReceiver onReceive");
	}

}
