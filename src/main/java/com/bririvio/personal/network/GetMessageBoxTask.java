/*
 * Background task that fetches the member's messages and replaces the local message table with
 * them. doInBackground posts uid and appid to the message/api/get_content action through
 * BririVioRequest.getJSON, which adds the _secdata signature; onPostExecute, on the main thread,
 * parses the reply, rewrites MessageDB and then broadcasts the get_message_broadcast action from
 * its finally block so listeners can refresh.
 */
package com.bririvio.personal.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.MessageBean;
import com.bririvio.personal.db.MessageDB;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessageBoxTask extends AsyncTask<Void, Void, String>{

	private Context context;
	private UserInfoSharedPreferences mSPUtil;
	private MessageDB messageDB;

	public GetMessageBoxTask(Context ctx) {
		this.context = ctx;
		// Opened here, at construction, so the database is ready when onPostExecute writes to it.
		messageDB = MessageDB.getInstance(ctx);
		messageDB.open();
		mSPUtil = UserInfoSharedPreferences.getInstance(context);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... param) {

		List<NameValuePair> mUrlParams = new ArrayList<NameValuePair>();
		String response = null;
		mUrlParams.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		mUrlParams.add(new BasicNameValuePair("appid", BririVioAppConfig.mAppId));
		
		try {
			// A new BririVioRequest per run, which also refreshes the shared static header fields,
			// such as the network type, before signing.
			response = new BririVioRequest(context).getJSON(mUrlParams, "message", "api", "get_content");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		
		// Null when the request threw; parsing a null reply then throws inside onPostExecute, the
		// catch absorbs it, and only the broadcast happens.
		return response;
	}
	
	@Override
	protected void onPostExecute(String responseBody) {
		
		try {
			JSONObject msgJSON = new JSONObject(responseBody);
			// A result of 0, or a missing result key since optInt then gives 0, stops here without
			// touching the stored messages; the finally block still sends the broadcast.
			if (msgJSON.optInt("result") == 0) {//failure
				return;
			}
			JSONArray jsonArr = msgJSON.getJSONArray("data");
			ArrayList<MessageBean> tempList = new ArrayList<MessageBean>();
			int n=0;
			for (int j=0; j < jsonArr.length(); j++) {
				MessageBean msg = new MessageBean();
				msgJSON = jsonArr.optJSONObject(j);
				
				// getLong, getInt and getString throw when a key is missing, which aborts the
				// whole loop; because clear comes after the loop, the stored messages are then
				// left as they were.
				msg.setPlid(msgJSON.getLong("plid"));
				msg.setAuthorid(msgJSON.getLong("authorid"));
				msg.setAppid(msgJSON.getLong("appid"));
				msg.setPmtype(msgJSON.getInt("pmtype"));
				msg.setSubject(msgJSON.getString("subject"));
				msg.setDateline(msgJSON.getLong("dateline"));
				msg.setStatus(msgJSON.getInt("status"));
				msg.setTs(msgJSON.getInt("ts"));
				msg.setContentid(msgJSON.getLong("contentid"));
				msg.setOperate_status(msgJSON.getString("operate_status"));
				msg.setMessage(msgJSON.getString("message"));
				msg.setIsnew(msgJSON.getInt("isnew"));
				msg.setType(msgJSON.getInt("type"));

				tempList.add(msg);
				// n counts entries flagged isnew=1 and is used only in the log line below.
				if(1==msgJSON.getInt("isnew")){
					n++;
				}
			}
			
			Log.i("db", "n="+n);
			// Clearing before adding replaces the stored messages with this reply's list;
			// isHaveNew is read back only for logging.
			messageDB.clear();
			messageDB.addAll(tempList);
			int ff = messageDB.isHaveNew();
			Log.i("db", "ff="+ff);
		} catch (Exception e) {
			Log.e("db", "save in db fail="+e.getMessage());
		}finally{
			Intent intent = new Intent(context.getString(R.string.get_message_broadcast));
			context.sendBroadcast(intent);
		}
		
	}
}
