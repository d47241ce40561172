/*
 * Runnable request base: run calls launchProgress, then the subclass's execute, then
 * cancelProgress. Both progress calls are skipped when no JSONInterpret is set. execute is the one
 * method that subclasses must provide.
 */
package com.bririvio.personal.protocol;

import com.bririvio.personal.json.JSONInterpret;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 在线程池中执行的请求：execute()前后由JSONInterpret显示和关闭进度
 */
public abstract class HttpRequest implements Runnable {

	protected String mUrl;
	protected List<NameValuePair> mParams;
	protected HttpRequestHelper mRequest = new HttpRequestHelper();
	protected JSONInterpret mJSONInterpret;
	protected NetworkStateListener mNetworkStateListener;

	public HttpRequest() {
	}

	public HttpRequest(List<NameValuePair> params, NetworkStateListener networkStateListener,
			JSONInterpret interpret, String url) {
		mParams = params;
		mNetworkStateListener = networkStateListener;
		mJSONInterpret = interpret;
		mUrl = url;
	}

	public abstract void execute();

	@Override
	public void run() {
		if (mJSONInterpret != null) {
			mJSONInterpret.launchProgress();
		}
		// If execute throws, cancelProgress below does not run, since there is no finally.
		execute();
		if (mJSONInterpret != null) {
			mJSONInterpret.cancelProgress();
		}
	}
}
