/*
 * Fetches the current user's messages in the background, then on the UI thread replaces the
 * contents of FeedMessageDB with the returned list. doInBackground sends the uid from
 * UserInfoSharedPreferences, pmtype and appid through BririVioRequest.getJSON and returns the raw
 * reply. onPostExecute parses that reply and ends by sending a broadcast whose action comes from a
 * string resource, whatever the outcome, so listeners can reload.
 */
package com.bririvio.personal.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.FeedBean;
import com.bririvio.personal.db.FeedMessageDB;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetFeedMessageTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private FeedMessageDB feedDB;

	private UserInfoSharedPreferences mSPUtil;

	public GetFeedMessageTask(Context context) {
		this.context = context;
		feedDB = FeedMessageDB.getInstance(context);
		mSPUtil = UserInfoSharedPreferences.getInstance(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... param) {
		// s stays null if the request throws, and onPostExecute then receives null.
		String s = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		params.add(new BasicNameValuePair("pmtype", "1"));
		params.add(new BasicNameValuePair("appid", BririVioAppConfig.mAppId));
		try {
			s = new BririVioRequest(context).getJSON(params, "message", "api", "get_message");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	protected void onPostExecute(String json) {
		try {
			// Stored messages are cleared only once a reply with a result of 1 has come; a failed
			// fetch or a result of 0 keeps them.
			JSONObject obj = new JSONObject(json);
			
			// optInt gives 0 when "result" is missing, so a reply without it is treated like a
			// result of 0. A null or unparsable reply throws into the catch. In every case finally
			// still sends the broadcast.
			if(obj.optInt("result") == 0){
				return;
			} 
			// The table is cleared before the list is read, so a result-1 reply with no list or an
			// empty list leaves it empty.
			feedDB.clear();
			
			if (obj.has("list")) {
				JSONArray data = obj.getJSONArray("list");

				if (data != null && data.length() > 0) {

					List<FeedBean> datas = new ArrayList<FeedBean>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.optJSONObject(i);
						FeedBean bean = new FeedBean();

						// These getters throw if a key is missing or has the wrong type, and so
						// does an entry that is not an object. That drops the whole batch: addAll
						// never runs, and the table stays cleared.
						bean.setPmid(item.getLong("pmid"));
						bean.setPlid(item.getLong("plid"));
						bean.setAuthorid(item.getLong("authorid"));
						bean.setMessage(item.getString("message"));
						bean.setDelstatus(item.getInt("delstatus"));
						bean.setContact(item.getString("contact"));
						bean.setDateline(item.getLong("dateline"));
						bean.setIsnew(item.getInt("isnew"));

						datas.add(bean);
					}

					feedDB.addAll(datas);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The broadcast goes out on every path, including the early return and parse errors,
			// so receivers cannot tell whether the refresh succeeded.
			Intent intent = new Intent(context.getString(R.string.get_message_broadcast));
			context.sendBroadcast(intent);
		}
	}
}
