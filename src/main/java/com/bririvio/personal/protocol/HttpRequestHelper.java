/*
 * Sends one HTTP request through HttpURLConnection and returns the body as a UTF-8 string. The
 * short requestUrl takes the member id and app id from BririVioAppConfig and delegates to the full
 * one. The full one appends a _secdata signature, encodes the pairs, and puts them in the query
 * for GET or writes them as a form or multipart body otherwise. Failures, including a non-200
 * status, surface as NetworkException, and the connection is disconnected in finally.
 */
package com.bririvio.personal.protocol;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.network.BririVioRequest;
import com.bririvio.personal.util.AsyncImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 执行HTTP请求：每个请求都带_secdata；有文件参数时以multipart上传（文件参数的值为本地路径）。
 */
public class HttpRequestHelper {

	private static final String BOUNDARY = "----BririVioFormBoundary";

	public String requestUrl(String url, String method, List<NameValuePair> params,
			List<NameValuePair> fileParams) throws NetworkException {
		return requestUrl(url, method, params, fileParams, BririVioAppConfig.mMemberID,
				BririVioAppConfig.mAppId);
	}

	public String requestUrl(String url, String method, List<NameValuePair> params,
			List<NameValuePair> fileParams, String memberId, String appId) throws NetworkException {
		// Copies params, so adding _secdata leaves the caller's list unchanged. A null params list
		// yields a request carrying only the signature.
		List<NameValuePair> all = new ArrayList<NameValuePair>();
		if (params != null) {
			all.addAll(params);
		}
		all.add(new BasicNameValuePair("_secdata", BririVioRequest.getSign(memberId)));
		HttpURLConnection conn = null;
		try {
			String form = encode(all);
			if ("GET".equals(method)) {
				// Joins with '&' when the URL already has a query and with '?' otherwise. For
				// example, a URL ending in 'a=login' gets '&_secdata=...'.
				conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + form).openConnection();
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// Any method string other than GET is sent as POST.
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
			}
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			if (!"GET".equals(method)) {
				if (fileParams == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
				} else {
					// In multipart mode the form string built above is not sent; the same pairs
					// are written again as parts.
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(new DataOutputStream(conn.getOutputStream()), all, fileParams);
				}
			}
			// Any status other than 200, including other 2xx codes, becomes an IOException and
			// then a NetworkException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public byte[] requestResource(String url) {
		return AsyncImageLoader.getInstance().getImageFromURL(url);
	}

	private String encode(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair nvp : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Only values are URL-encoded; names are appended as given.
			sb.append(nvp.getName()).append('=').append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private void writeMultipart(DataOutputStream out, List<NameValuePair> params,
			List<NameValuePair> fileParams) throws IOException {
		for (NameValuePair nvp : params) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + nvp.getName()
					+ "\"\r\n\r\n" + nvp.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (NameValuePair file : fileParams) {
			// The pair's value is a local file path; the part's filename is that file's last path
			// segment.
			File f = new File(file.getValue());
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getName()
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			// The whole file is read into memory before it is written out, so an upload needs at
			// least that much heap.
			out.write(read(new FileInputStream(f)));
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary carries the trailing '--'. Closing the stream finishes the body
		// before the response code is read.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		for (int n; (n = in.read(data)) != -1;) {
			buffer.write(data, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}
}
