/*
 * Sends HTTP requests with form-encoded parameters through HttpURLConnection. doPost encodes
 * name/value pairs into a body and passes it to doHttpMethod, which opens, prepares, connects,
 * writes and reads the whole reply into a SimpleHttpResponse; doPost then returns the body as
 * text. The getConnRequest and postConnRequest methods instead check for status 200 and return the
 * open response stream, which the caller must read and close, for example with inputToString. The
 * timeouts in the fields apply only to the doHttpMethod path.
 */
package com.bririvio.personal.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

@SuppressWarnings("deprecation")
public class FoodBaseRequest {

    public static final String UTF_8 = "UTF-8";
    /**
     * Reset to false at the start of each doHttpMethod call and set to true once connect()
     * returns; it stays true if the write or the read fails after that.
     */
    public boolean isConnected;
    private String tag = FoodBaseRequest.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds. getConnRequest and postConnRequest set their own fixed
     * 5000 ms connect timeout instead.
     */
    protected int connectionTimeout = 5000;
    protected int readTimeout = 20000;


    public FoodBaseRequest(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public FoodBaseRequest() {
        this.connectionTimeout = 5000;
    }



    /**
     * Builds "name=value&..." from the pairs. For example [("a","x y"),("b","1")] becomes
     * "a=x+y&b=1", because URLEncoder encodes a space as "+". A value named oauth_verifier is sent
     * without encoding.
     */
    public String doPost(List<NameValuePair> params, String url) throws IOException, TimeoutException {
        if (params == null || params.size() == 0)
            throw new IOException("Error : " + "传入参数不能为空");
        StringBuffer sb = new StringBuffer();
        for (NameValuePair nvp : params) {
            String s = (nvp.getName().equals("oauth_verifier")) ? nvp.getValue() : URLEncoder.encode(nvp.getValue(), UTF_8);
            sb.append(nvp.getName()).append('=').append(s).append('&');
        }
        // Removes the trailing '&'; the empty-list check above ensures there is at least one.
        sb.deleteCharAt(sb.length() - 1);
        Log.e(tag, "url:" + url);
        SimpleHttpResponse response = doHttpMethod(url, sb.toString(), HttpMethod.POST);
        // A null response means doHttpMethod caught some exception. Both that case and any status
        // other than 200 surface as TimeoutException, whatever the real cause was.
        if (response == null || response.getStatus() != 200) {
            throw new TimeoutException("Error Response:");
        }
        return response.getBodyAsString();
    }

    public static enum HttpMethod {
        POST, GET
    }

    /**
     * Catches every exception and returns null instead of throwing. The connection is disconnected
     * in finally, after the body has already been copied into memory, so the returned response
     * stays usable.
     */
    private SimpleHttpResponse doHttpMethod(String url, String param, HttpMethod method) {

        HttpURLConnection connect = null;
        SimpleHttpResponse httpResponse = null;
        try {
            isConnected = false;
            connect = openConnection(url);
            // getBytes uses the platform default charset, and the Content-Length header is taken
            // from this byte count, not from the character count, which matters for multibyte
            // text.
            byte[] formData = param.getBytes();
            prepareConnection(connect, method, formData.length);
            connect.connect();
            isConnected = true;
            // writeOutputStream returns the status code, but the value is dropped here; doPost
            // reads the status from the SimpleHttpResponse instead.
            writeOutputStream(connect, formData);
            httpResponse = readInputStream(connect);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return httpResponse;
    }

    /**
     * Asking for the response code after the write sends the request and waits for the reply
     * headers; the stream is closed in finally whatever happens, and errors from closing are
     * ignored.
     */
    private int writeOutputStream(HttpURLConnection urlConnection, byte[] content) throws Exception {
        OutputStream out = null;
        try {
            out = urlConnection.getOutputStream();
            out.write(content);
            return urlConnection.getResponseCode();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                //ignored
            }
        }
    }

    /**
     * Reads the body to the end in 16 KB chunks. For status 400 and above, getInputStream throws,
     * so error bodies are never read and doHttpMethod returns null.
     */
    private SimpleHttpResponse readInputStream(HttpURLConnection urlConnection) throws Exception {
        InputStream in = null;
        byte[] responseBody;
        try {
            in = urlConnection.getInputStream();
            byte[] data = new byte[1024 * 16];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            for (int nRead; (nRead = in.read(data)) != -1; ) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            responseBody = buffer.toByteArray();
        } finally {
            try {
                if (in != null) in.close();

            } catch (Exception e) {
                //ignored
            }
        }

        return new SimpleHttpResponse(urlConnection, responseBody);
    }


    /**
     * A malformed URL becomes an IllegalArgumentException, which doHttpMethod's catch-all turns
     * into a null response.
     */
    private HttpURLConnection openConnection(String requestUrl) throws IOException {
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            return uc;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(requestUrl + " is not a valid URL", e);
        }

    }

    /**
     * Only POST enables output. A GET sent through doHttpMethod would fail when writeOutputStream
     * asks for the output stream, and doHttpMethod would return null.
     */
    private void prepareConnection(HttpURLConnection urlConnection, HttpMethod httpMethod, int length) throws IOException {
        urlConnection.setConnectTimeout(connectionTimeout);
        urlConnection.setReadTimeout(readTimeout);
        urlConnection.setRequestMethod(httpMethod.name());
        switch (httpMethod) {
            case POST:
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                break;
        }
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("Content-Length", length + "");
        urlConnection.setRequestProperty("Accept-Charset", UTF_8);
    }

    /**
     * param must already be URL-encoded; an empty or null param sends the bare URL, otherwise it
     * is appended after "?". The connection is never disconnected here, and the caller owns the
     * returned stream. No read timeout is set.
     */
    public InputStream getConnRequest(String param, String url) throws IOException {
        String strURL = "";
        if (TextUtils.isEmpty(param)) {
            strURL = url;
        } else {
            strURL = url + "?" + param;
        }

        try {
            URL Url = new URL(strURL);
            HttpURLConnection connect = (HttpURLConnection) Url.openConnection();
            connect.setRequestMethod("GET");
            connect.setConnectTimeout(5000);
            connect.connect();
            int code = connect.getResponseCode();
            // This IOException is caught just below and rethrown unchanged, since it is neither a
            // timeout nor an unknown host.
            if (code != 200) {
                throw new IOException("Error Response:" + code);
            }
            return connect.getInputStream();
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                // Timeouts and DNS failures are both replaced by a new SocketTimeoutException, and
                // the original exception is not attached.
                throw new SocketTimeoutException("网络连接超时或找不到DNS服务器");
            } else {
                throw e;
            }
        }
    }

    /**
     * Encodes the pairs the same way doPost does; a null or empty list requests the bare URL.
     */
    public InputStream getConnRequest(List<NameValuePair> params, String url) throws IOException {
        if (params != null && params.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (NameValuePair nvp : params) {
                String s = (nvp.getName().equals("oauth_verifier")) ? nvp.getValue() : URLEncoder.encode(nvp.getValue(), UTF_8);
                sb.append(nvp.getName()).append('=').append(s).append('&');
            }
            sb.deleteCharAt(sb.length() - 1);
            String paramsStr = sb.toString();
            if (paramsStr != null && !paramsStr.equals("")) {
                return getConnRequest(paramsStr, url);
            } else {
                return getConnRequest("", url);
            }
        }
        return getConnRequest("", url);
    }

    /**
     * Post请求 请求成功后的 InpuStream
     */
    public InputStream postConnRequest(String param, String url) throws IOException {
        // No request method is set; asking HttpURLConnection for the output stream of a connection
        // still set to GET makes it send a POST. Only the connect timeout is set.
        if (TextUtils.isEmpty(param)) {
            throw new IOException("Error : " + "传入参数不能为空");
        }
        try {
            java.net.URL Url = new URL(url);
            HttpURLConnection connect = (HttpURLConnection) Url.openConnection();
            connect.setConnectTimeout(5000);
            connect.setDoInput(true);
            connect.setDoOutput(true);
            byte[] formData = param.getBytes();
            connect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connect.setRequestProperty("Content-Length", formData.length + "");
            connect.connect();
            OutputStream output = connect.getOutputStream();
            output.write(formData);
            output.flush();
            output.close();
            // The status is checked only after the body has been written and the output stream
            // closed.
            int code = connect.getResponseCode();
            if (code != 200) {
                throw new IOException("服务器返回错误：" + code);
            }
            return connect.getInputStream();
        } catch (IOException e) {
            // Unlike the GET version, UnknownHostException is not mapped here and is rethrown as
            // it is.
            if (e instanceof SocketTimeoutException) {
                throw new SocketTimeoutException("网络连接超时");
            } else {
                throw e;
            }
        }
    }


    /**
     * Post请求 请求成功后的 InpuStream
     */
    public InputStream postConnRequest(List<NameValuePair> params, String url) throws IOException {
        // Requires at least one pair, encodes them the same way doPost does, and passes the joined
        // string to the String version.
        if (params == null || params.size() == 0)
            throw new IOException("Error : " + "传入参数不能为空");
        StringBuffer sb = new StringBuffer();
        for (NameValuePair nvp : params) {
            String s = (nvp.getName().equals("oauth_verifier")) ? nvp.getValue() : URLEncoder.encode(nvp.getValue(), UTF_8);
            sb.append(nvp.getName()).append('=').append(s).append('&');
        }
        sb.deleteCharAt(sb.length() - 1);
        return postConnRequest(new String(sb), url);
    }


    /**
     * Reads the whole stream into memory and then closes it; the stream is left open if a read
     * throws. An empty or null encoding falls back to UTF-8, and an unknown encoding name throws
     * UnsupportedEncodingException.
     */
    public String inputToString(InputStream inputStream, String encoding) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = inputStream.read(buffer)) != -1; ) {
            bos.write(buffer, 0, len);
        }
        inputStream.close();
        bos.close();
        if (TextUtils.isEmpty(encoding)) {
            encoding = UTF_8;
        }
        return new String(bos.toByteArray(), encoding);

    }
}
