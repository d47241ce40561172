/*
 * Builds and sends the signed POST requests behind the API calls. The constructor fills static
 * device and app header fields; getSign joins them with a member id and the request time into a
 * query string, passes it through BririVioXXTEA.getEncode, and the result travels as the _secdata
 * parameter on each request. getUrl forms the endpoint from module, controller and action names,
 * and FoodBaseRequest performs the transfer. Optional parameters are added only when non-empty, so
 * the server sees an absent key instead of a blank value.
 */
package com.bririvio.personal.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanbelia.xxtea.BririVioXXTEA;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.util.MD5Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BririVioRequest {

    // 基本网络请求框架类
    private FoodBaseRequest baseRequest = new FoodBaseRequest();

    protected Context mContext;

    public static final String mLanguage = "zh";

    public static final String PLATFORM = "android";

    /**
     * These static header fields are shared by all instances; every new BririVioRequest overwrites
     * them in initHeader, and the static getSign reads them, so getSign sends the text null for
     * them until one instance has been built.
     */
    public static String mAppVersion;// 应用版本

    public static final String APP_SCHME = APIProtocol.HOST_URL;

    public static String mDevicetoken = "fsjlkfs";

    public static String mAppType = "xxxxx"; // 模块名称

    public static final String mAppID = BririVioAppConfig.mAppId;// 模块ID

    public static String mDid;

    public static String mDname;

    public static String mDeviceVersion;

    public static String mModel;

    public static String mFrom;

    /**
     * Captured once at construction from the protocol package's searchNetworkType, so a later
     * switch of connection shows up in _network only after another instance is built.
     */
    public static int mNetType;

    private String tag = "BririVioRequest";

    public BririVioRequest(Context context) {
        mContext = context;
        initHeader();
    }

    public void initHeader() {
        mAppVersion = getVersion();
        // Derived from a fixed literal rather than from anything read from the device, so this id
        // does not vary between devices.
        mDid = getEncryptCode("011472001975695");
        mDname = Build.BRAND;
        mDeviceVersion = Build.VERSION.SDK;
        mModel = Build.MODEL;
        // Taken from the app_name resource, so it follows whatever translation of that resource
        // matches the device locale.
        mFrom = mContext.getString(R.string.app_name);
        mNetType = com.bririvio.personal.protocol.NetworkManager.searchNetworkType(mContext);

    }

    public String getEncryptCode(String str) {
        String encryptCode = "";
        encryptCode = MD5Util.getMD5Str(str);
        return encryptCode;
    }

    /**
     * 获取程序版本号
     * 
     * @return
     */
    private String getVersion() {
        // Stays null if the package manager cannot find this package; the signature then carries
        // the text null for _appversion, since StringBuilder appends null that way.
        String version = null;
        try {

            version = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Produces the _secdata value. Example: with memberid null or empty it becomes 0, and at
     * 12345678 ms the string starts _memberid=0&_did=…&_dname=…&_requesttime=12345, then language,
     * SDK level, app version, model, token, source, network code, platform, app type and app id in
     * this fixed order before encoding.
     */
    public static String getSign(String memberid) {
        if (!TextUtils.isEmpty(memberid)) {

        } else {
            memberid = "0";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("_memberid=");
        sb.append(memberid);
        sb.append("&_did=");
        sb.append(mDid);
        sb.append("&_dname=");
        sb.append(mDname);
        sb.append("&_requesttime=");
        sb.append(System.currentTimeMillis() / 1000);
        sb.append("&_language=");
        sb.append(mLanguage);
        sb.append("&_version=");
        sb.append(mDeviceVersion);
        sb.append("&_appversion=");
        sb.append(mAppVersion);
        sb.append("&_model=");
        sb.append(mModel);
        sb.append("&_devicetoken=");
        sb.append(mDevicetoken);
        sb.append("&_from=");
        sb.append(mFrom);
        sb.append("&_network=");
        sb.append(mNetType);
        sb.append("&_systemtype=");
        sb.append(PLATFORM);
        sb.append("&_apptype=");
        sb.append(mAppType);
        sb.append("&_appid=");
        sb.append(mAppID);
        return new BririVioXXTEA().getEncode(sb.toString());
    }

    /**
     * Example: getUrl("cuisine", "api", "type") gives APP_SCHME followed by
     * /index.php?m=cuisine&c=api&a=type; the parts are appended as given, without URL encoding.
     */
    public String getUrl(String mod, String con, String ace) {
        StringBuilder sb = new StringBuilder();
        sb.append(APP_SCHME).append("/index.php?").append("m=").append(mod)
                .append("&c=").append(con).append("&a=").append(ace);
        return sb.toString();
    }

    /**
     * 获取菜系分类
     * 
     * @return
     * @throws IOException
     * @throws TimeoutException
     */
    public String getTypeInfo() throws IOException, TimeoutException {
        ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
        // Signs with the member id currently stored in UserInfoSharedPreferences rather than with
        // an argument.
        strParams
                .add(new BasicNameValuePair("_secdata", getSign(UserInfoSharedPreferences
						.getInstance(mContext).getMemberId())));
        return baseRequest.doPost(strParams, getUrl("cuisine", "api", "type"));
    }

    /**
     * 获取评论列表
     * 
     * @return
     * @throws IOException
     * @throws TimeoutException
     */
    public String getCommentList(String contentid, String parentid,
            String userid, String showall, String moduleid, String typeid,
            String status, String start, String limit, String order,
            String second) throws IOException, TimeoutException {

        ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
        strParams
                .add(new BasicNameValuePair("_secdata", getSign(UserInfoSharedPreferences
						.getInstance(mContext).getMemberId())));
        // TextUtils.isEmpty is true for both null and "", so passing either leaves that key out of
        // the request entirely.
        if (!TextUtils.isEmpty(contentid)) {
            strParams.add(new BasicNameValuePair("contentid", contentid));
        }
        if (!TextUtils.isEmpty(parentid)) {
            strParams.add(new BasicNameValuePair("parentid", parentid));
        }
        if (!TextUtils.isEmpty(userid)) {
            strParams.add(new BasicNameValuePair("userid", userid));
        }
        if (!TextUtils.isEmpty(showall)) {
            strParams.add(new BasicNameValuePair("showall", showall));
        }
        if (!TextUtils.isEmpty(moduleid)) {
            strParams.add(new BasicNameValuePair("moduleid", moduleid));
        }
        if (!TextUtils.isEmpty(typeid)) {
            strParams.add(new BasicNameValuePair("typeid", typeid));
        }
        if (!TextUtils.isEmpty(status)) {
            strParams.add(new BasicNameValuePair("status", status));
        }
        if (!TextUtils.isEmpty(start)) {
            strParams.add(new BasicNameValuePair("start", start));
        }
        if (!TextUtils.isEmpty(limit)) {
            strParams.add(new BasicNameValuePair("limit", limit));
        }
        if (!TextUtils.isEmpty(order)) {
            strParams.add(new BasicNameValuePair("order", order));
        }
        if (!TextUtils.isEmpty(second)) {
            strParams.add(new BasicNameValuePair("second", second));
        }
        return baseRequest
                .doPost(strParams, getUrl("comment", "api", "commentlist"));
    }

    /**
     * 获取餐馆详情
     * 
     * @param userid
     * @param shopid
     * @return
     * @throws IOException
     * @throws TimeoutException
     */
    public String getShopDetailInfo(String userid, String shopid)
            throws IOException, TimeoutException {

        ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
        // Unlike getTypeInfo and getCommentList, this signs with the userid argument, not the
        // stored member id; an empty userid is signed as member 0.
        strParams
                .add(new BasicNameValuePair("_secdata", getSign(userid)));
        if (!TextUtils.isEmpty(shopid)) {
            strParams.add(new BasicNameValuePair("shopid", shopid));
        }
        return baseRequest
                .doPost(strParams, getUrl("cuisine", "api", "shop_info"));
    }
    
    
    public String getCommentListInfo(String appid, String userid, String typeid, String start,
            String limit, String order) throws IOException, TimeoutException{

        ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
        // Signs with the userid argument; userid itself is not sent as a separate parameter.
        strParams.add(new BasicNameValuePair("_secdata", getSign(userid)));
        if (!TextUtils.isEmpty(appid)) {
            strParams.add(new BasicNameValuePair("appid", appid));
        }
        if (!TextUtils.isEmpty(typeid)) {
            strParams.add(new BasicNameValuePair("typeid", typeid));
        }
        if (!TextUtils.isEmpty(start)) {
            strParams.add(new BasicNameValuePair("start", start));
        }
        if (!TextUtils.isEmpty(limit)) {
            strParams.add(new BasicNameValuePair("limit", limit));
        }
        if (!TextUtils.isEmpty(order)) {
            strParams.add(new BasicNameValuePair("order", order));
        }
        // Posts to the same commentlist action as getCommentList, with moduleid fixed at 2 and no
        // contentid, parentid, status or second.
        strParams.add(new BasicNameValuePair("moduleid", "2"));
        Log.e(tag, getUrl("comment", "api", "commentlist"));
        Log.e(tag, strParams.toString());
        return baseRequest.doPost(strParams,
                getUrl("comment", "api", "commentlist"));
    }
    
    /**
     * 通用请求JSON
     * 
     * @return
     * @throws IOException
     * @throws TimeoutException
     */
    public String getJSON(List<NameValuePair> strParams, String mod,
            String con, String ace) throws IOException, TimeoutException {
        // A null list is replaced; a non-null one is the caller's own list and gets _secdata
        // appended, so reusing one list for two calls leaves two _secdata pairs in it.
        if (strParams == null) {
            strParams = new ArrayList<NameValuePair>();
        }
        strParams
                .add(new BasicNameValuePair("_secdata", getSign(UserInfoSharedPreferences
						.getInstance(mContext).getMemberId())));
        // Bypasses doPost: opens the connection with postConnRequest and reads the response body
        // as UTF-8 text through inputToString.
        return baseRequest.inputToString(
                baseRequest.postConnRequest(strParams, getUrl(mod, con, ace)),
                "utf-8");
    }

    /**
     * 通用请求JSON
     * 
     * @return
     * @throws IOException
     * @throws TimeoutException
     */
    public String getJSON(List<NameValuePair> strParams, String ace)
            throws IOException, TimeoutException {
        // Module is fixed to movie and controller to api; only the action varies. Example:
        // getJSON(params, "list") targets m=movie&c=api&a=list.
        String getJSON = getJSON(strParams, "movie", "api", ace);
        return getJSON;
    }

}
