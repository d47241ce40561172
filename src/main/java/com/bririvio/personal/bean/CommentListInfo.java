/*
 * Parses the same paged response shape as CommentList, but start and limit are read as ints. Each
 * "data" element becomes a flat FoodComment with no child replies. When "data" is missing, the
 * data field stays null.
 */
package com.bririvio.personal.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListInfo extends BaseBean<CommentListInfo> {
	public int result;
	public int start;
	public int limit;
	public int total;
	public int count;
	public ArrayList<FoodComment> data;
	

	@Override
	public CommentListInfo parseJSON(JSONObject inputJsonObj) {
		this.result = inputJsonObj.optInt("result");
		// optInt also converts numeric strings. For example, "20" becomes 20. A missing or
		// non-numeric value becomes 0.
		this.start = inputJsonObj.optInt("start");
		this.limit = inputJsonObj.optInt("limit");
		this.total = inputJsonObj.optInt("total");
		this.count = inputJsonObj.optInt("count");
		// ------------------------
		JSONArray foodComentArr = inputJsonObj.optJSONArray("data");
		if(foodComentArr==null){
			return this;
		}
		int length = foodComentArr.length();
		// A new list is created on each parse, so entries are replaced and never added to an
		// earlier result.
		data = new ArrayList<FoodComment>();
		FoodComment foodComment = null;
		for (int i = 0; i < length; i++) {
			JSONObject obj = foodComentArr.optJSONObject(i);
			foodComment = new FoodComment();
			foodComment.parseJSON(obj);
			data.add(foodComment);
		}
		// --------------------------------
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
	
	private static final long serialVersionUID = 1l;

}
