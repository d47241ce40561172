/*
 * Reads the connection's status code at construction and keeps the given body bytes, decoding them
 * as UTF-8 when asked.
 */
package com.bririvio.personal.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * 一次HTTP应答：状态码和应答体
 */
public class SimpleHttpResponse {

	private int mStatus;
	private byte[] mBody;

	public SimpleHttpResponse(HttpURLConnection conn, byte[] body) throws IOException {
		mStatus = conn.getResponseCode();
		mBody = body;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getBodyAsString() throws UnsupportedEncodingException {
		return new String(mBody, "UTF-8");
	}
}
