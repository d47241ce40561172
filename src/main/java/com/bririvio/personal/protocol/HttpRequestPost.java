/*
 * Sends a POST through the base class's request helper with both ordinary and file parameters, and
 * hands the response text to the parser if one is set. On a NetworkException it prints the trace
 * and signals STATE_EXECUTE_ERROR to the listener, if one is set.
 */
package com.bririvio.personal.protocol;

import com.bririvio.personal.json.JSONInterpret;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequestPost extends HttpRequest {
	static final String TAG = "HttpsRequestPost";

	private List<NameValuePair> mFileParams;

	public HttpRequestPost(List<NameValuePair> params,
			NetworkStateListener networkStateListener,JSONInterpret interpret, String url,
			List<NameValuePair> fileParams) {
		super(params,networkStateListener, interpret, url);
		mFileParams = fileParams;
	}

	@Override
	public void execute() {
		try {
			String result = mRequest.requestUrl(mUrl, "POST",
					mParams, mFileParams);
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

}
