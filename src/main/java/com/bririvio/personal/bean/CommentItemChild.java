/*
 * Fills one reply comment from a flat JSON object. Each key is copied by optString into the string
 * field of the same name, so a missing key becomes an empty string. CommentItem calls this once
 * for every element of its child "data" array. Unlike CommentItem, it has no reply list of its
 * own. toJSON returns null.
 */
package com.bririvio.personal.bean;

import org.json.JSONObject;

public class CommentItemChild extends BaseBean<CommentItemChild> {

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

	public String parentid;
	public String appid;
	public String contentid;

	public String env_rate;
	public String taste_rate;
	public String serv_rate;

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public CommentItemChild parseJSON(JSONObject inputJsonObj) {
		// ----------------------------- describe the node about child_listitem
		commentid = inputJsonObj.optString("commentid");
		appid = inputJsonObj.optString("appid");
		parentid = inputJsonObj.optString("parentid");
		contentid = inputJsonObj.optString("contentid");
		userid = inputJsonObj.optString("userid");
		username = inputJsonObj.optString("username");
		avatarurl = inputJsonObj.optString("avatarurl");
		title = inputJsonObj.optString("title");
		content = inputJsonObj.optString("content");
		ip = inputJsonObj.optString("ip");
		area = inputJsonObj.optString("area");
		star = inputJsonObj.optString("star");
		// --------------------------
		taste_rate = inputJsonObj.optString("taste_rate");
		env_rate = inputJsonObj.optString("env_rate");
		serv_rate = inputJsonObj.optString("serv_rate");
		moduleid = inputJsonObj.optString("moduleid");
		// ----------------------------
		cost = inputJsonObj.optString("cost");
		createtime = inputJsonObj.optString("createtime");
		type = inputJsonObj.optString("type");
		status = inputJsonObj.optString("status");
		// Returns itself so CommentItem can pass the result straight to its add call.
		return this;
	}

}
