/*
 * Reports a credit action to the backend off the main thread. Execute it with an action name and
 * an object id. doInBackground sends these as form pairs to LanbeliaRequest.getJSON, along with
 * the names system, api and add_credit.
 */
package com.bririvio.imovie.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lanbelia.network.LanbeliaRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 后端接口 积分 接口
 */
public class AddCredit extends AsyncTask<String, Void, String> {

	private Context mContext;

	public AddCredit(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// At least two params are required; params[0] is the action and params[1] the object
			// id.
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("action", params[0]));
			list.add(new BasicNameValuePair("objectid", params[1]));
			// The response is discarded and errors are only printed, so the task always finishes
			// with null.
			new LanbeliaRequest(mContext).getJSON(list, "system",
					"api", "add_credit");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return null;
	}
}
