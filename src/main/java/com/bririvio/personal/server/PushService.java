/*
 * Polls a server for push messages and turns new ones into system notifications. onCreate
 * registers a receiver for an action read from resources, arms a thirty-minute repeating alarm
 * that broadcasts it, and polls once. Each poll sends the last seen id, parses the reply with Gson
 * and compares ids stored in shared preferences. Notifications open the message box screen, or for
 * type 4 a launcher screen chosen by app id.
 */
package com.bririvio.personal.server;

import android.app.AlarmManager;
import android.app.Notification;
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
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.activity.NewsBoxUI;
import com.bririvio.personal.bean.PushMsgBean;
import com.bririvio.personal.network.BririVioRequest;
import com.bririvio.personal.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息推送接收
 * 
 */
public class PushService extends Service {

	private Context mContext;
	private String actionName;
	private PushMsgBean.PushInfoBean pushMessagebean;
	private SharedPreferences preferences;
	/**
	 * 返回类型 -1 为初始化动作
	 */
	private int returnType = -1;
	/**
	 * 获取数据标记
	 */
	private static final int GET_JSON = 10;
	/**
	 * 0.5个小时执行一次
	 */
	private static final int THIRTY_MINUTES = 1000 * 60 * 30;
	
	private GetMessageBroadCastReceiver mReceiver;
	private BririVioRequest lanbeliaRequest;

	public PushService() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// runs again and re-registers the receiver and the alarm.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		actionName = getResources().getString(R.string.push_name);
		mContext = this;
		 mReceiver = new GetMessageBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(actionName);
		mContext.registerReceiver(mReceiver, intentFilter);

		Intent intent = new Intent();
		intent.setAction(actionName);
		// The same action and request code 0 make this PendingIntent match across onCreate calls,
		// so setRepeating replaces the earlier alarm rather than adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Starting at the current elapsed time fires the first broadcast at once, in addition to
		// the direct poll below; later broadcasts follow every 1,800,000 ms and wake the device.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime(), THIRTY_MINUTES, sender);
		new MessagePushAsync().execute("");
		super.onCreate();
	}

	/**
	 * 保存推送消息ID
	 */
	private void setPushId(String data) {
		// Shares the "pushId" key in the "SHARE" file with getPushId; commit writes synchronously,
		// so the next read sees the new id.
		preferences = getSharedPreferences("SHARE",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pushId", data);
		editor.commit();
	}

	/**
	 * 获取推送消息ID
	 */
	private String getPushId() {

		preferences = getSharedPreferences("SHARE",MODE_PRIVATE);
		// "0" means no id has been stored yet, which onPostExecute treats as the first run.
		String msgId = preferences.getString("pushId", "0");
		return msgId;
	}

	/**
	 * 得到推送消息
	 */
	private class MessagePushAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			
			if(lanbeliaRequest==null){
				lanbeliaRequest = new BririVioRequest(getApplicationContext());
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			returnType = -1;

			String messageJson = "";
			ArrayList<NameValuePair> HpramLists = new ArrayList<NameValuePair>();
			try {
				System.out.println("push getPushId()=" + getPushId());
				HpramLists.add(new BasicNameValuePair("id", getPushId()));
				// Blocks on the network in the worker thread. Any exception leaves messageJson
				// empty, and onPostExecute then ignores the reply.
				String result = lanbeliaRequest.getJSON(
						HpramLists, "system", "api",
						"get_push");
				Log.addStr2SDCard(Log.getFormatDate(0) + "\t" + result,getPackageName()+"push.md");
				System.out.println("push json=" + result);
				messageJson = result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return messageJson;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				Type type2 = new TypeToken<PushMsgBean>() {
				}.getType();
				PushMsgBean resultBean;
				try {
					resultBean = new Gson().fromJson(result, type2);
					if (null != resultBean) {
						// Only a reply with result 1 is acted on; any other value or a parse error
						// leaves the stored id unchanged.
						if (1 == resultBean.getResult()) {
							// push推送消息
							pushMessagebean = resultBean.getData();
							// 第一次请求将消息ID保存下来，不推送
							if ("0".equals(getPushId())) {
								// The first run only records the current id, so a message already
								// on the server is not shown.
								setPushId(pushMessagebean.getId());
							} else {
								// Example: the stored id is "0" and the reply id is "17", so "17"
								// is saved and nothing is shown. A later reply with "18" saves it
								// and notifies, and "18" again does nothing.
								if (!getPushId().equals(
										pushMessagebean.getId())) {
									setPushId(pushMessagebean.getId());
									// 消息推送
									sendNotification();
								}
								//push类型4时为版本更新
								if(resultBean.getData().getType()==4){
									// This check sits outside the id comparison. After the first
									// run, a type 4 reply posts a version notification on every
									// poll, even when the id is unchanged. If the id is also new,
									// this notification replaces the message notification just
									// posted, because both share one notification id.
									newVersion();
								}
							}
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 推送消息提示
	 */
	private void sendNotification() {
		Intent intent = new Intent(mContext, NewsBoxUI.class);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and updates its extras
		// instead of creating another.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		sendNotification(pendingIntent, pushMessagebean.getContent());
	}
	/**
	 * 版本更新
	 * 
	 * */
	private void newVersion(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Integer.parseInt throws on a non-numeric app id. The only caller runs inside
		// onPostExecute's try, so the trace is printed and no notification is sent.
		switch (Integer.parseInt(BririVioAppConfig.mAppId)) {
		case 1:
			ComponentName cn = new ComponentName(getPackageName(),"com.bririvio.main.ui.SplashUI");
			intent.setComponent(cn);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			break;
		case 4:
			ComponentName cn25 = new ComponentName(getPackageName(),"com.bririvio.food.activity.HomeActivity");
			intent.setComponent(cn25);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			break;
		case 3:
			ComponentName cn31 = new ComponentName(getPackageName(),"com.bririvio.traffic.activity.LoadingActivity");
			intent.setComponent(cn31);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			break;
		case 6:
			ComponentName cn34 = new ComponentName(getPackageName(),"com.bririvio.imovie.activity.SplashActivity");
			intent.setComponent(cn34);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			break;
		default:
			// App ids without a launcher entry here post no version notification.
			return;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		sendNotification(pendingIntent, pushMessagebean.getContent());
	}
	/**
	 * 推送消息提示
	 */
	private void sendNotification(PendingIntent pi, final String title) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(getIcon())
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(title).setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pi).setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes each new notification replace the previous one rather than stack.
		mNotificationManager.notify(5106411, mBuilder.build());
	}

	public class GetMessageBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Runs on the main thread, where AsyncTask.execute must be called. A new task is
				// created for each broadcast, since a task instance can run only once.
				new MessagePushAsync().execute("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	private int getIcon(){
		// info_icon is the fallback for any app id not listed below; several ids share the main
		// icon.
		int iconId= R.drawable.info_icon;
		switch (Integer.parseInt(BririVioAppConfig.mAppId)) {
		case 1:
		case 4:
		case 5:
		case 7:
		case 12:
			iconId=R.drawable.bririvio_main_icon;
			break;
		case 2:
			iconId=R.drawable.bririvio_food_icon;
			break;
		case 3:
			iconId=R.drawable.bririvio_traffic_icon;
			break;
		case 6:
			iconId=R.drawable.bririvio_movie_icon;
			break;
		case 8:
			iconId=R.drawable.bririvio_zhengwu_icon;
			break;
		case 9:
			iconId=R.drawable.bririvio_education_icon;
			break;
		case 10:
			iconId=R.drawable.bririvio_health_icon;
			break;
		case 11:
			iconId=R.drawable.info_icon;
			break;
		default:
			break;
		}
		return iconId;
			
	}
}
