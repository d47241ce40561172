/*
 * Abstract pass-through to protocol.HttpRequest. Both constructors forward unchanged, so
 * subclasses here get the same run order: progress, then execute, then cancel.
 */
package com.bririvio.personal.network;

import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkStateListener;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 与protocol.HttpRequest相同，供本包的HttpRequestGet/HttpRequestPost使用
 */
public abstract class HttpRequest extends com.bririvio.personal.protocol.HttpRequest {

	public HttpRequest() {
	}

	public HttpRequest(List<NameValuePair> params, NetworkStateListener networkStateListener,
			JSONInterpret interpret, String url) {
		super(params, networkStateListener, interpret, url);
	}
}
