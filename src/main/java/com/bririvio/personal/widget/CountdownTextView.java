package com.bririvio.personal.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时
 * 格式：分:秒
 *
 */
public class CountdownTextView extends TextView {

	private long oldTime;
	public final static int START_NUMBER=1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_NUMBER:
				// The next tick is queued first, so the stop() in calculateStr removes it.
				sendEmptyMessageDelayed(START_NUMBER,1000);
				setText(calculateStr());
				break;
			default:
				break;
			}
		}

	};

	public CountdownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTime(long time){
		// time is in seconds, matching calculateStr's currentTimeMillis()/1000; the deadline is
		// ten minutes later. Example: 1000 gives 1600.
		oldTime=time + (10 * 60);
	}

	public void start() {
		mHandler.sendEmptyMessage(START_NUMBER);
	}

	public void stop() {
		mHandler.removeMessages(START_NUMBER);
	}

	/**
	 * The countdown ends showing "已失效" and stops ticking once the deadline has passed.
	 */
	public String calculateStr(){
		String str="";
		long nowTime=System.currentTimeMillis()/1000;
		long cha=oldTime - nowTime;
		if(cha<0){
			stop();
			str="已失效";
		}else{
			// Hours are dropped by the modulo, so the display wraps past 59:59. Example: cha =
			// 3725 shows "2:05".
			long minute=(cha%3600)/60;
			long miao=(cha%60);
			str=minute+":"+(miao<10?("0"+miao):miao);
		}
		return str;
	}

}
