/*
 * Fills a flat comment with three ratings from one JSON object. Each key is copied by optString
 * into the string field of the same name, so a missing key becomes an empty string.
 * CommentListInfo creates one instance for each element of its "data" array and calls this method
 * on it. toJSON returns null.
 */
package com.bririvio.personal.bean;

import org.json.JSONObject;

public class FoodComment extends BaseBean<FoodComment> {

    public String area;
    public String status;
    public String createtime;
    public String title;
    public String type;
    public String moduleid;
    public String content;
    public String userid;
    public String username;
    public String cost;
    public String ip;
    public String commentid;
    public String avatarurl;
    public String star;
    public String appid;
    public String contentid;
    public String env_rate;
    public String taste_rate;
    public String serv_rate;

    @Override
    public FoodComment parseJSON(JSONObject inputJsonObj) {
        this.commentid = inputJsonObj.optString("commentid");
        this.appid = inputJsonObj.optString("appid");
        this.contentid = inputJsonObj.optString("contentid");
        this.userid = inputJsonObj.optString("userid");
        this.username = inputJsonObj.optString("username");
        this.avatarurl = inputJsonObj.optString("avatarurl");
        this.title = inputJsonObj.optString("title");
        this.content = inputJsonObj.optString("content");
        this.ip = inputJsonObj.optString("ip");
        this.area = inputJsonObj.optString("area");
        this.star = inputJsonObj.optString("star");
        this.moduleid = inputJsonObj.optString("moduleid");
        this.cost = inputJsonObj.optString("cost");
        this.createtime = inputJsonObj.optString("createtime");
        this.type = inputJsonObj.optString("type");
        this.status = inputJsonObj.optString("status");
        // The ratings stay as text. A JSON number such as 4 is stored as "4", so anyone comparing
        // ratings must parse them first.
        this.env_rate = inputJsonObj.optString("env_rate");
        this.taste_rate = inputJsonObj.optString("taste_rate");
        this.serv_rate = inputJsonObj.optString("serv_rate");
        // Returns itself, matching the BaseBean contract.
        return this;
    }

    @Override
    public String toJSON() {
        return null;
    }

    private static final long serialVersionUID = 1l;

}
