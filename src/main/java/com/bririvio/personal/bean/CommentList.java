/*
 * Parses one page of comments. It reads the result code, start and limit as strings, and total and
 * count as ints. Each element of the "data" array becomes a CommentItem, which parses its own
 * child and parent sections.
 */
package com.bririvio.personal.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends BaseBean<CommentList> {

	public int result;

	public String start;

	public String limit;

	public int total;

	public int count;

	public ArrayList<CommentItem> list;

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public CommentList parseJSON(JSONObject inputJsonObj) {

		// optInt gives 0 when the key is missing or cannot be read as a number, so a missing field
		// looks the same as a real 0.
		this.result = inputJsonObj.optInt("result");

		this.start = inputJsonObj.optString("start");

		this.limit = inputJsonObj.optString("limit");

		this.total = inputJsonObj.optInt("total");

		this.count = inputJsonObj.optInt("count");

		// ------------------------
		JSONArray commentnews_list_array = inputJsonObj.optJSONArray("data");
		// Without "data", list stays null rather than empty, so readers must check for null.
		if (commentnews_list_array == null) {
			return this;
		}
		// A new list is created on each parse, so parsing again replaces earlier entries.
		list = new ArrayList<CommentItem>();

		int length = commentnews_list_array.length();

		CommentItem commentnews = null;
		for (int i = 0; i < length; i++) {
			JSONObject jsonobject = commentnews_list_array.optJSONObject(i);
			commentnews = new CommentItem();
			commentnews.parseJSON(jsonobject);
			list.add(commentnews);
		}
		// --------------------------------
		return this;
	}

}
