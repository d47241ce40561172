/*
 * Polls a server for the latest push message and shows it as a notification. Two timers drive
 * polling: a repeating wakeup alarm whose broadcast reaches the registered receiver, and a handler
 * message that reschedules itself; both start a MessagePushAsync task. The task sends the stored
 * push id, stores the id it gets back, and for some message types fetches details. Its
 * onPostExecute copies the target type and message onto the service fields, then sendNotification
 * or sendNotification2 builds a PendingIntent for the target screen. The push id lives in
 * SharedPreferences, and onDestroy undoes what onCreate set up.
 */
package com.bririvio.imovie.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.R;
import com.bririvio.imovie.activity.GroupReadyActivity;
import com.bririvio.imovie.activity.MovieInformationActivity;
import com.bririvio.imovie.activity.TheaterInformationActivity;
import com.bririvio.imovie.bean.PushMessageBean;
import com.bririvio.imovie.utils.Log;
import com.bririvio.personal.activity.CouponsUI;
import com.bririvio.personal.bean.CinemaInfoBean;
import com.bririvio.personal.bean.MovieListBean;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.bean.PurchaseDetailBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 电影消息推送的后台Service
 */
public class MovieMessagePushService extends Service{
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must use this same
	 * instance.
	 */
	private GetMessageBroadCastReceiver mReceiver;
	private SharedPreferences preferences;
	/**
	 * Interval in milliseconds: 30*60*1000 = 1,800,000, used both for the alarm and for the
	 * handler delay.
	 */
	private static final int THIRTY_MINUTES = 30*60*1000; 
	/**
	 * Used only as the handler's message code, not as a delay.
	 */
	private static final int GET_JSON = 30000;
	private Context mContext;
	/**
	 * Written by onPostExecute just before a notification is built and read by sendNotification,
	 * so it holds the message from whichever task finished last.
	 */
	private PushMessageBean pushMessagebean;
	private LanbeliaRequest lanbeliaRequest;
	
	/***0 MoreActivity 3 launcher 4 cinema info
	 *5 movie info  10 group purchase 11 coupons*/
	private int returnType = -1;
	
	/**
	 * Handles the alarm broadcast whose action matches the filter set in onCreate.
	 */
	public class GetMessageBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes a timestamped Get_Message entry to the Log helper with the file name
			// push.txt.
			Log.addStr2SDCard(Log.getFormatDate(0)+"\t"+"Get_Message"+"\t", "push.txt");
			 try {
				 // Each broadcast starts a separate task, so a task started here can overlap one
				 // started by the handler.
				 new MessagePushAsync().execute("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onCreate() {
		mContext = this;
		mReceiver = new GetMessageBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.bririvio.movie.getmessage");
		// The receiver is registered before the alarm is set because the first alarm fires right
		// away.
		mContext.registerReceiver(mReceiver, intentFilter);
		Intent onetime = new Intent();
		onetime.setAction("com.bririvio.movie.getmessage");
		// onDestroy rebuilds this PendingIntent with the same action, request code and flags so
		// that cancel matches this alarm.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, onetime, 0);
		AlarmManager am = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);
		// The alarm first fires now, then every THIRTY_MINUTES (30*60*1000 ms), and wakes the
		// device. Each firing reaches mReceiver, which starts a poll.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime(), THIRTY_MINUTES, pi);
		// The handler polls too, on its own THIRTY_MINUTES cycle while the process lives, separate
		// from the alarm.
		mHandler.sendEmptyMessage(GET_JSON);
		Log.e("push","id 44  555 ="+getPushId());
		super.onCreate();
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
            switch(msg.what){
            case GET_JSON:
            	new MessagePushAsync().execute("");
            	// The next poll is queued after this task starts, so removing GET_JSON in
            	// onDestroy ends the cycle.
            	sendEmptyMessageDelayed(GET_JSON, THIRTY_MINUTES);
            	break;
            }
		}
	};
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again.
		return START_STICKY;
	}

	
	private class MessagePushAsync extends AsyncTask<String, String, String>{

		private int returnType = -1;
		private PushMessageBean pushMessagebean;

		@Override
		protected void onPreExecute() {
			// Created once on the main thread and then reused by later tasks.
			if(lanbeliaRequest == null)
				lanbeliaRequest = new LanbeliaRequest(getApplicationContext());
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			

			String json;
			// returnType belongs to this task instance; onPostExecute copies it to the service
			// for sendNotification. It is reset here before the reply decides the target screen.
			returnType = -1;
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			try {
				pairs.add(new BasicNameValuePair("id", getPushId()));
		       
				// The stored id tells the server which message the device last received.
				json = lanbeliaRequest.getJSON(pairs, "system","api", "get_push");
				pairs.clear();
				
				Type type = new TypeToken<ObjectResultBean<PushMessageBean>>(){}.getType();
				ObjectResultBean<PushMessageBean> resultBean = new Gson().fromJson(json, type);
				
				if(resultBean != null){
					if(1 == resultBean.getResult()){
						pushMessagebean = resultBean.getData();
						// When no id is stored, getPushId returns "0". The reply's id is then only
						// saved and json becomes null, so onPostExecute sees an empty result and
						// shows nothing. The first poll only sets the id.
						if(getPushId().equals("0")){
							setPushId(pushMessagebean.getId());
							json = null;
						}else{
							setPushId(pushMessagebean.getId());
						
							String requestID = pushMessagebean.getContentid();
							// Types 0, 3 and 11 keep the get_push reply as json, so onPostExecute
							// notifies with the message itself. Types 4, 5 and 10 replace json
							// with a details request keyed by contentid. Any other type sets json
							// to "", so nothing is shown.
							switch (pushMessagebean.getType()) {
							case 0:
								returnType = 0;
								break;
							case 3:
								returnType = 3;
								break;

							case 4:
								pairs.add(new BasicNameValuePair("cinemaid", requestID));
								json = lanbeliaRequest.getJSON(pairs, "movie_cinema_info");
								returnType = 4;
								break;
							// Example: type 5 with contentid "42" requests movie_info with
							// movieid=42 and sets returnType 5. onPostExecute then parses a
							// MovieListBean and the notification opens MovieInformationActivity.
							case 5:
								pairs.add(new BasicNameValuePair("movieid", requestID));
								json = lanbeliaRequest.getJSON(pairs, "movie_info");
								returnType = 5;
								break;
							case 10:
							    pairs.add(new BasicNameValuePair("couponid", requestID));
								json = lanbeliaRequest.getJSON(pairs, "coupon" ,"api", "coupon_info");
								returnType = 10;
								break;
							case 11:
								returnType = 11;
								break;
							default:
								json = "";
								break;
							}
							
						}
						
					}
				}
				
			} catch (Exception e) {
				// A failed request or parse returns "", which makes onPostExecute skip the
				// notification.
				json = "";
				e.printStackTrace();
			}

			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// These copies must come first because sendNotification and sendNotification2 read the
			// service's fields, not the task's.
			MovieMessagePushService.this.returnType = returnType;
			MovieMessagePushService.this.pushMessagebean = pushMessagebean;
			// A null or empty result ends here: the first poll, an unknown type, or a failure.
			if(!TextUtils.isEmpty(result)){
				switch (returnType) {
				case 5:
					Type t5 = new TypeToken<ObjectResultBean<MovieListBean>>() {}.getType();
					ObjectResultBean<MovieListBean> movieListResult = new Gson().fromJson(result, t5);
					// Notifies only when the server reports result 1 and the movie has a non-empty
					// name.
					if(movieListResult != null && 1 == movieListResult.getResult()){
						MovieListBean bean = movieListResult.getData();	
						if(bean != null && !TextUtils.isEmpty(bean.getName())){
							sendNotification(((ObjectResultBean<MovieListBean>)movieListResult).getData());
						}
					}
					
					break;
				case 10:
					Type type10 = new TypeToken<ObjectResultBean<PurchaseDetailBean>>() {}.getType();
					ObjectResultBean<PurchaseDetailBean> resultBeanG = new Gson().fromJson(result, type10);
					// Unlike the movie and cinema cases, this case does not check the data before
					// sending.
					if(resultBeanG != null && 1 == resultBeanG.getResult()){
						PurchaseDetailBean bean = resultBeanG.getData();
						sendNotification(bean);
					}
					break;
				case 4:
					Type t4 = new TypeToken<ObjectResultBean<CinemaInfoBean>>() {}.getType();
					ObjectResultBean<CinemaInfoBean> cinemaInfoResult= new Gson().fromJson(result, t4);
					if(cinemaInfoResult != null && 1 == cinemaInfoResult.getResult()){
						CinemaInfoBean bean = cinemaInfoResult.getData();
						if(bean != null && !TextUtils.isEmpty(bean.getName())){
							// Cinema messages use sendNotification2, which always targets
							// TheaterInformationActivity.
							sendNotification2(bean);
						}
					}
					break;
				case 0:
				case 3:
				case 11:
					sendNotification(pushMessagebean);
					break;
				default:
					break;
				}
				
			}
		}
		
     }

	private void setPushId(String id) {
		// commit writes synchronously, and here it runs on the task's background thread.
		preferences = getSharedPreferences("SHARE",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pushId", id);
		editor.commit();
	}
	private String getPushId(){
		preferences = getSharedPreferences("SHARE",Context.MODE_PRIVATE);
		// The default "0" marks that no push id has been stored yet.
		return preferences.getString("pushId", "0");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void sendNotification(Serializable bean){
		
		Intent resultIntent = new Intent();
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Chooses the screen from the service's returnType, which onPostExecute has just set.
		switch (returnType) {
		case 0:
			resultIntent.setClassName(getApplicationContext(), "com.bririvio.imovie.activity.MoreActivity"); 
			 break;
		case 3:
			 // Case 3 replaces the intent, which drops the CLEAR_TOP flag set above. It opens
			 // SplashActivity as a launcher start in a new or reset task.
			 resultIntent = new Intent(Intent.ACTION_MAIN);
			 ComponentName cn = new ComponentName("com.bririvio.imovie", "com.bririvio.imovie.activity.SplashActivity");
			 resultIntent.setComponent(cn);
			 resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			 resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
		                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			break;
		case 5:
			resultIntent.setClass(this,MovieInformationActivity.class);
			resultIntent.putExtra("movieBean", (MovieListBean)bean);
			resultIntent.putExtra("isHot",false);
			break;
		case 4:
			resultIntent.setClass(this,TheaterInformationActivity.class);
			resultIntent.putExtra("data", (CinemaInfoBean)bean);
			break;
		case 10: 
			resultIntent.setClass(this,GroupReadyActivity.class);
			resultIntent.putExtra("groupPurchaseBean", (PurchaseDetailBean)bean);
			break;
		case 11:
			resultIntent.setClass(this, CouponsUI.class);
			break;
		default:
			resultIntent.setClass(this, CouponsUI.class);
			break;
		}
		
		// With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
		// PendingIntent, and its extras are replaced by the latest ones.
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(this, 
						0,						
						resultIntent,			
						PendingIntent.FLAG_UPDATE_CURRENT);
		// The text comes from the push message, not from the detail bean.
		sendNotificationTest(resultPendingIntent,pushMessagebean.getContent());
	}
	
	private void sendNotification2(CinemaInfoBean bean){
		Intent resultIntent = new Intent();
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.setClass(this,TheaterInformationActivity.class);
		resultIntent.putExtra("data", bean);
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(this, 
						0,						
						resultIntent,			
						PendingIntent.FLAG_UPDATE_CURRENT);
		// Same shared PendingIntent and text source as in sendNotification.
		sendNotificationTest(resultPendingIntent,pushMessagebean.getContent());
	}
	
	private void sendNotificationTest(PendingIntent resultPendingIntent,String content){
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("昆山电影")
		        .setContentText(content)
		        .setDefaults(0xffffffff)
		        .setContentIntent(resultPendingIntent)
		        .setAutoCancel(true)
		        .setStyle(new NotificationCompat.BigTextStyle()
	            .bigText(content)
	         );
		
		NotificationManager mNotificationManager =
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed id, so each new notification replaces the one already shown.
		mNotificationManager.notify(0x004deaeb, mBuilder.build());
		 
		
	}
	
	@Override
	public void onDestroy() {
		// The handler cycle, the alarm and the registered receiver all stop here.
		mHandler.removeMessages(GET_JSON);
		// Built the same way as in onCreate so that am.cancel matches the alarm set there.
		Intent onetime = new Intent();
		onetime.setAction("com.bririvio.movie.getmessage");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, onetime, 0);
		AlarmManager am = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);
		am.cancel(pi);
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
