/*
 * Fills one comment from a JSON object with two sections. The "child" section holds a reply total
 * and a "data" array, and each array element is parsed by a new CommentItemChild. The "parent"
 * section holds the comment's own fields, which are copied key by key through optString. When
 * "parent" is missing, the method returns after the child part, so only child_total and child_list
 * are set. toJSON returns null.
 */
package com.bririvio.personal.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentItem extends BaseBean<CommentItem> {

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
	public String child_total;
	/**
	 * Stays null unless parseJSON finds a "child" object with a "data" array. An empty array gives
	 * an empty list.
	 */
	public ArrayList<CommentItemChild> child_list;
	public String serv_rate;

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public CommentItem parseJSON(JSONObject inputJsonObj) {
		// A missing "child" object leaves child_total empty and child_list null.
		JSONObject jsonobject_child = inputJsonObj.optJSONObject("child");
		// ---------------有关child_total和child_list表的json解析
		child_total = jsonobject_child == null ? "" : jsonobject_child.optString("total");
		// With no "child" object, the array is treated as absent, so the loop below is skipped.
		JSONArray child_list_array = jsonobject_child == null ? null : jsonobject_child.optJSONArray("data");
		if (child_list_array != null) {
			// A new list is created on each parse, so parsing again replaces the replies instead
			// of adding to them.
			child_list = new ArrayList<CommentItemChild>();

			int length = child_list_array.length();

			CommentItemChild commentnews_child = null;
			// Each element gets its own CommentItemChild, so entries in the list never share
			// state.
			for (int i = 0; i < length; i++) {
				JSONObject jsonobject = child_list_array.optJSONObject(i);
				commentnews_child = new CommentItemChild();
				child_list.add(commentnews_child.parseJSON(jsonobject));
			}
		}
		// ---------------------------有关child内容结束
		// ----------------json解析parent部分

		JSONObject jsonobject_parent = inputJsonObj.optJSONObject("parent");
		// Without "parent", every parent field keeps its previous value, which is null on a new
		// item, while the child fields are already filled.
		if (jsonobject_parent == null) {
			return this;
		}
		// optString returns an empty string for a missing key and the text form for a non-string
		// value. For example, a JSON star of 5 is stored as "5".
		commentid = jsonobject_parent.optString("commentid");
		appid = jsonobject_parent.optString("appid");
		contentid = jsonobject_parent.optString("contentid");
		userid = jsonobject_parent.optString("userid");
		username = jsonobject_parent.optString("username");
		avatarurl = jsonobject_parent.optString("avatarurl");
		title = jsonobject_parent.optString("title");
		content = jsonobject_parent.optString("content");
		ip = jsonobject_parent.optString("ip");
		area = jsonobject_parent.optString("area");
		createtime = jsonobject_parent.optString("createtime");
		star = jsonobject_parent.optString("star");
		cost = jsonobject_parent.optString("cost");
		type = jsonobject_parent.optString("type");
		status = jsonobject_parent.optString("status");

		parentid = jsonobject_parent.optString("parentid");
		
		taste_rate = jsonobject_parent.optString("taste_rate");
		
		env_rate = jsonobject_parent.optString("env_rate");
		
		serv_rate = jsonobject_parent.optString("serv_rate");
		
		moduleid = jsonobject_parent.optString("moduleid");
		
		// Returns itself so the caller can use the result directly.
		return this;

	}

}
