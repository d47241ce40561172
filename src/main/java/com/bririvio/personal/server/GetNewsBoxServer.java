/*
 * Unbound service that polls the message box and the feed every two minutes while it runs. Each
 * start posts GET_MESSAGE to a handler, which reschedules itself and then launches both fetch
 * tasks. onDestroy removes the pending message, which ends the loop.
 */
package com.bririvio.personal.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bririvio.personal.network.GetFeedMessageTask;
import com.bririvio.personal.network.GetMessageBoxTask;

/**
 * 用来获取用户消息服务
 */
public class GetNewsBoxServer extends Service {

	/**
	 * 定时获取消息BOX的消息标记
	 */
	private static final short GET_MESSAGE = 0x00010;

	/**
	 * 2分钟来执行一次
	 */
	private static int GET_TIME = 1000 * 60 * 2;

	/**
	 * 是否进行网络请求
	 * */
	public static boolean isRequest = true;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_MESSAGE:
				// Rescheduled before the isRequest check, so setting the flag false pauses
				// fetching while the 120000 ms timer keeps running.
				mHandler.sendEmptyMessageDelayed(GET_MESSAGE, GET_TIME);
				if (isRequest) {
					/** 请求消息数据 */
					new GetMessageBoxTask(getApplicationContext())
							.execute();
					new GetFeedMessageTask(getApplicationContext()).execute();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		mHandler.sendEmptyMessage(GET_MESSAGE);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		
		mHandler.removeMessages(GET_MESSAGE);
		super.onDestroy();
	}
}
