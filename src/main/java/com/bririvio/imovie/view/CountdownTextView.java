/*
 * Shows a minutes:seconds countdown to the deadline set by setTime, redrawn once a second by a
 * self-repeating Handler message that start() queues and stop() removes. Once the deadline passes,
 * the text becomes a fixed expiry label and the loop stops itself.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountdownTextView extends TextView {

	public static final int START_NUMBER = 1;
	private long oldTime;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_NUMBER:
				// Re-posts itself each second until stop() removes the pending message; it is queued
				// first, so the stop() in calculateStr removes it.
				sendEmptyMessageDelayed(START_NUMBER, 1000);
				setText(calculateStr());
				break;
			}
		}
	};

	public CountdownTextView(Context con, AttributeSet attrs) {
		super(con, attrs);
	}

	public void setTime(long time) {
		// The deadline is 600 seconds after the given time, which must be in seconds to match
		// calculateStr; for example, time 1000 gives a deadline of 1600.
		oldTime = time + 600;
	}

	public void start() {
		mHandler.sendEmptyMessage(START_NUMBER);
	}

	public void stop() {
		mHandler.removeMessages(START_NUMBER);
	}

	public String calculateStr() {
		String str = "";
		long nowTime = System.currentTimeMillis() / 1000;
		long cha = oldTime - nowTime;

		if (cha < 0) {
			stop();
			str = "已失效";
		}else{
			// Hours are dropped: 125 seconds left gives 2:05, and 3725 seconds left also gives
			// 2:05.
			long mf = cha % 3600 / 60;
			long ms = cha % 60;

			str = mf + ":" + (ms < 10 ? "0" + ms : ms);
		}
		return str;
	}
}
