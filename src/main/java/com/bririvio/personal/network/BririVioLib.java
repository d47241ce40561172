/*
 * Facade that turns each API call into two steps: BririVioRequest posts the parameters and returns
 * the raw JSON string, then BririVioParse converts that string into a bean. One shared instance
 * owns both helpers and the Context it was first built with. Transfer failures surface as
 * IOException or TimeoutException and malformed replies as JSONException, all passed to the caller
 * unchanged.
 */
package com.bririvio.personal.network;

import android.content.Context;
import android.util.Log;

import com.bririvio.personal.bean.CommentList;
import com.bririvio.personal.bean.CommentListInfo;
import com.bririvio.personal.bean.TypeInfo;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public class BririVioLib {

    private static BririVioLib mLib;

    private BririVioRequest mRequest;

    private BririVioParse mParse;

    protected Context mContext;

    private String tag = "BririVioLib";

    private BririVioLib(Context context) {
        // The request helper is built first; its constructor fills the static header fields that
        // getSign later reads when signing every call.
        mRequest = new BririVioRequest(context);
        mParse = new BririVioParse(context);
        mContext = context;
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances; afterwards
     * the stored instance is returned and the Context argument is ignored.
     */
    public static synchronized BririVioLib getInstance(Context c) {
        if (mLib == null) {
            mLib = new BririVioLib(c);
        }
        return mLib;
    }

    /**
     * 获取菜系分类信息
     * 
     * @return
     * @throws IOException
     * @throws TimeoutException
     * @throws JSONException
     */
    public TypeInfo getTypeInfo() throws IOException, TimeoutException,
            JSONException {
        String json = mRequest.getTypeInfo();
        return mParse.parseTypeInfo(json);
    }

    /**
     * 获取评论列表
     * 
     * @param contentid
     * @param parentid
     * @param userid
     * @param showall
     * @param moduleid
     * @param typeid
     * @param status
     * @param start
     * @param limit
     * @param order
     * @param second
     * @return
     * @throws IOException
     * @throws TimeoutException
     * @throws JSONException
     */
    public CommentList getCommentList(String contentid, String parentid,
            String userid, String showall, String moduleid, String typeid,
            String status, String start, String limit, String order,
            String second) throws IOException, TimeoutException, JSONException {
        String json = mRequest.getCommentList(contentid, parentid, userid,
                showall, moduleid, typeid, status, start, limit, order, second);
        // A null reply yields null instead of a parse attempt, so callers of this method must
        // check for null as well as catch the declared exceptions.
        if (json == null) {
            return null;
        } else {
            return mParse.parseCommentList(json);
        }
    }
    
    public CommentListInfo getCommentListInfo(String appid, String userid, String typeid, String start,
            String limit, String order) throws IOException, TimeoutException, JSONException{

    	String json = mRequest.getCommentListInfo(appid, userid, typeid, start, limit, order);
    	Log.e(tag, json);
    	return mParse.parseCommentListInfo(json);
    }
}
