/*
 * Converts raw JSON reply strings into beans: each method wraps the string in a JSONObject,
 * creates an empty bean of the matching type and returns whatever that bean's parseJSON gives
 * back. Text that is not a JSON object makes the JSONObject constructor throw JSONException, which
 * reaches the caller unchanged.
 */
package com.bririvio.personal.network;

import android.content.Context;

import com.bririvio.personal.bean.CommentList;
import com.bririvio.personal.bean.CommentListInfo;
import com.bririvio.personal.bean.TypeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BririVioParse {

    protected Context mContext;

    public BririVioParse(Context context) {
        mContext = context;
    }

    /**
     * 评论信息
     * 
     * @param json
     * @return
     * @throws JSONException
     */
    public CommentList parseCommentList(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A new bean is created on every call instead of being kept in a field, so one parse does
        // not start from an earlier call's object.
        CommentList bean = new CommentList();
        return bean.parseJSON(jsonObject);

    }

    /**
     * 菜系获取
     * 
     * @param json
     * @return
     * @throws JSONException
     */

    public TypeInfo parseTypeInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        TypeInfo bean = new TypeInfo();
        return bean.parseJSON(jsonObject);

    }

    /**
     * 评论汇总信息
     * 
     * @param json
     * @return
     * @throws JSONException
     */

    public CommentListInfo parseCommentListInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        CommentListInfo bean = new CommentListInfo();
        return bean.parseJSON(jsonObject);

    }
}
