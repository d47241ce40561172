/*
 * Runs a GET request with the parameters, listener, parser and URL kept by the base class, and
 * passes the response text to the parser. Network failures go to the listener instead.
 * NetworkManager queues these objects on its thread pool.
 */
package com.bririvio.personal.protocol;

import com.bririvio.personal.json.JSONInterpret;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequestGet extends HttpRequest {
	static final String TAG = "HttpRequestGet";

	public HttpRequestGet(List<NameValuePair> params,NetworkStateListener networkStateListener,
			JSONInterpret interpret, String url) {
		super(params,networkStateListener, interpret, url);
	}

	public HttpRequestGet() {
	}

	@Override
	public void execute() {
		try {
			// The null last argument means no file parameters are sent, unlike the POST variant.
			String result = mRequest.requestUrl(mUrl, "GET", mParams, null);
			if (mJSONInterpret != null) {
				mJSONInterpret.interpret(result);
			}

		} catch (NetworkException e) {
			e.printStackTrace();
			if(mNetworkStateListener!=null){
				mNetworkStateListener.stateChange(NetworkStateListener.STATE_EXECUTE_ERROR);
			}
		}
	}

	/**
	 * Fetches on the caller's thread and returns the bytes directly, bypassing the parser and the
	 * listener.
	 */
	public byte[] asyncRequestResource(String url){
		byte[] data=mRequest.requestResource(url);
		return data;
	}
}
