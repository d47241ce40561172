/*
 * Sends POST requests to the backend and returns the response body as text. Each call builds a
 * "_secdata" value from the stored member id and the device and app fields held statically on
 * LanbeliaApplication, and encodes it through BririVioXXTEA. That value goes ahead of the caller's
 * parameters, and the request is posted to a URL built from the m, c and a values. The response
 * stream is then read as UTF-8. The two-argument overloads fix m and c to "movie" and "api".
 */
package com.lanbelia.network;

import android.content.Context;
import android.text.TextUtils;

import com.lanbelia.xxtea.BririVioXXTEA;
import com.bririvio.imovie.LanbeliaApplication;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LanbeliaRequest {

	public static final String APP_SCHME = APIProtocol.HOST_URL;

	private BaseRequest baseRequest = new BaseRequest();

	private BririVioXXTEA xxtea;// 加密实现类

	ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();

	private UserInfoSharedPreferences mSPUtil; // SharedPreferences工具引用

	public LanbeliaRequest(Context context) {
		mSPUtil = UserInfoSharedPreferences.getInstance(context);
		xxtea = new BririVioXXTEA();
	}

	/**
	 * Get SECDATA
	 */
	public String getSign(String memberid) {
		// A null or empty member id becomes "0", for example for a logged-out user, so the signed
		// string always carries a _memberid value.
		if (TextUtils.isEmpty(memberid)) {
			memberid = "0";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("_memberid=").append(memberid);
		sb.append("&_did=").append(LanbeliaApplication.mDid);
		sb.append("&_dname=").append(LanbeliaApplication.mDname);
		// The request time is in whole seconds, so the encoded value changes from one second to
		// the next even when every other field is the same.
		sb.append("&_requesttime=").append(System.currentTimeMillis() / 1000);
		sb.append("&_language=").append("zh");
		// -----统计数据参数
		sb.append("&_version=").append(LanbeliaApplication.mDeviceVersion);
		sb.append("&_appversion=").append(LanbeliaApplication.mAppVersion);
		sb.append("&_model=").append(LanbeliaApplication.mModel);
		sb.append("&_devicetoken=").append(LanbeliaApplication.mDevicetoken);
		sb.append("&_from=").append(LanbeliaApplication.mFrom);
		sb.append("&_network=").append(LanbeliaApplication.mNetType);
		sb.append("&_systemtype=").append("android");
		sb.append("&_apptype=").append(LanbeliaApplication.mAppType);
		sb.append("&_appid=").append("6");
		// The whole string, such as "_memberid=0&_did=...&_appid=6", is encoded as a single value
		// rather than field by field.
		return xxtea.getEncode(sb.toString());
	}
	
	/**
	 * For example, getUrl("movie", "api", "list") gives APP_SCHME +
	 * "/index.php?m=movie&c=api&a=list"; the values are appended without any escaping.
	 */
	public String getUrl(String m, String c, String a){
		StringBuilder sb = new StringBuilder();
		sb.append(APP_SCHME).append("/index.php?")
				.append("m=").append(m)
				.append("&c=").append(c)
				.append("&a=").append(a);
		return sb.toString();
	}

	public String getJSON(List<NameValuePair> strParams, String m,
			String c, String a) throws IOException, TimeoutException {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		// _secdata is always the first pair. A caller parameter also named "_secdata" is not
		// dropped; it is added as a second pair after this one.
		param.add(new BasicNameValuePair("_secdata", getSign(mSPUtil
				.getMemberId())));
		for (NameValuePair nvp : strParams) {
			param.add(new BasicNameValuePair(nvp.getName(), nvp.getValue()));
		}

		// IOException and TimeoutException from the post or the read are passed straight to the
		// caller, and no retry is made here.
		String str = baseRequest.inputToString(baseRequest.postConnRequest(
				param, getUrl(m, c, a)), "utf-8");
		return str;
	}

	public String getJSON(List<NameValuePair> strParams, String a)
			throws IOException, TimeoutException {
		return getJSON(strParams, "movie", "api", a);
	}

	public String getJSONAAA(List<NameValuePair> strParams, String a)
			throws IOException, TimeoutException {
		return getJSONAAA(strParams, "movie", "api", a);
	}
	/**
	 * Builds the parameters and the URL in the same way and in the same order as the four-argument
	 * getJSON.
	 */
	public String getJSONAAA(List<NameValuePair> strParams, String m,
			String c, String a) throws IOException, TimeoutException {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("_secdata", getSign(mSPUtil
				.getMemberId())));
		for (NameValuePair nvp : strParams) {
			param.add(new BasicNameValuePair(nvp.getName(), nvp.getValue()));
		}

		String str = baseRequest.inputToString(baseRequest.postConnRequest(
				param, getUrl(m, c, a)), "utf-8");
		return str;
	}
}
