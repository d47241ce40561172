/*
 * Starts MovieMessagePushService for every broadcast it receives. It then appends a timestamped
 * line to push.txt through Log.addStr2SDCard, but only when the action is the restart action or
 * boot completed.
 */
package com.bririvio.imovie.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririvio.imovie.utils.Log;

/**
 *开机启动推送的接收广播
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, MovieMessagePushService.class) );
		if("com.bririvio.main.restart".equals(intent.getAction())){
		 Log.addStr2SDCard(Log.getFormatDate(0)+"\tserver has bean killed and restart."+("\n"),"push.txt");
		}else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			Log.addStr2SDCard(Log.getFormatDate(0)+"\t系统开机启动"+("\n"),"push.txt");
		}
	}

}
