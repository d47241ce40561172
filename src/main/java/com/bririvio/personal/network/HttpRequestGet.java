/*
 * Runs one GET call: the inherited request helper fetches the URL with the stored parameters,
 * member id and app id, and the reply text goes to the JSONInterpret callback when one was
 * supplied. A NetworkException is reported to the NetworkStateListener instead of being rethrown.
 */
package com.bririvio.personal.network;

import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkException;
import com.bririvio.personal.protocol.NetworkStateListener;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @description HttpRequest的子类，用于处理Get方式的请求
 */
public class HttpRequestGet extends HttpRequest {

	static final String TAG = "HttpRequestGet";

	private String mAppId;
	private String mMemberId;

	public HttpRequestGet(List<NameValuePair> nvps,
			NetworkStateListener networkStateListener,
			JSONInterpret jsonInterpret, String url, String memberId,
			String appid) {
		super(nvps, networkStateListener, jsonInterpret, url);
		mAppId = appid;
		mMemberId = memberId;
	}

	public HttpRequestGet() {
	}

	/**
	 * GET方法的请求执行
	 */
	@Override
	public void execute() {
		String jsonString = "";
		try {
			jsonString = mRequest.requestUrl(mUrl, "GET", mParams, null,
					mMemberId, mAppId);
			if (mJSONInterpret != null) {
				mJSONInterpret.interpret(jsonString);
			}
		} catch (NetworkException e) {
			e.printStackTrace();

			if (mNetworkStateListener != null) {
				// Reports TYPE_MOBILE, code 1, on failure; NetworkManager.stateChange shows a
				// message only for TYPE_NULL, so through it this failure produces no Toast.
				mNetworkStateListener.stateChange(NetworkManager.TYPE_MOBILE);
			}
		}

	}

	public byte[] asyncRequestResource(String imgUrl) {
		byte[] imgByte = mRequest.requestResource(imgUrl);
		return imgByte;
	}

}
