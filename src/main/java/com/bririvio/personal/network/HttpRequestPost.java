/*
 * Runs one POST call, the counterpart of HttpRequestGet: the inherited request helper sends the
 * form parameters and a separate file parameter list with the member id and app id, and the reply
 * text is handed to the JSONInterpret callback when present.
 */
package com.bririvio.personal.network;

import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkException;
import com.bririvio.personal.protocol.NetworkStateListener;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @description HttpRequest的子类，用于处理Post方式的请求
 */
public class HttpRequestPost extends HttpRequest {

	static final String TAG = "HttpsRequestPost";
	private List<NameValuePair> mFileParams;

	private String mAppId;
	private String mMemberId;

	public HttpRequestPost(List<NameValuePair> nvps,
			NetworkStateListener networkStateListener,
			JSONInterpret jsonInterpret, String url,
			List<NameValuePair> fileParams, String memberId, String appid) {
		super(nvps, networkStateListener, jsonInterpret, url);
		mFileParams = fileParams;
		mAppId = appid;
		mMemberId = memberId;
	}

	/**
	 * post方法的请求执行
	 */
	@Override
	public void execute() {
		String jsonString = "";
		try {
			// File parameters go as their own list here, whereas the GET path passes null in that
			// position.
			jsonString = mRequest.requestUrl(mUrl, "POST", mParams,
					mFileParams, mMemberId, mAppId);

			if (mJSONInterpret != null) {

				mJSONInterpret.interpret(jsonString);
			}

		} catch (NetworkException e) {
			e.printStackTrace();

			if (mNetworkStateListener != null) {
				// Failure is signalled as TYPE_MOBILE, for which NetworkManager.stateChange shows
				// nothing.
				mNetworkStateListener.stateChange(NetworkManager.TYPE_MOBILE);
			}
		}

	}

}
