/*
 * Converts a JSON array of objects into a list of Linkage beans, reading four string fields from
 * each entry through JSONUtils.getString.
 */
package com.bririvio.personal.json;

import com.bririvio.personal.bean.Linkage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Returns null, not an empty list, when data is null or has no elements. A missing key leaves
	 * that field null.
	 */
	public static ArrayList<Linkage> parserLinkageList(JSONArray data) {

		ArrayList<Linkage> linkageList = null;
		JSONObject obj;
		if (data != null && data.length() > 0) {
			linkageList = new ArrayList<Linkage>();
			for (int i = 0; i < data.length(); i++) {
				// A non-object entry gives null here; JSONUtils.getString then catches the
				// failure, so that entry still becomes a Linkage with all its fields null.
				obj = data.optJSONObject(i);
				Linkage linkage = new Linkage();
				linkage.setLinkageid(JSONUtils.getString(obj, "linkageid"));
				linkage.setName(JSONUtils.getString(obj, "name"));
				linkage.setOrder(JSONUtils.getString(obj, "order"));
				linkage.setParentid(JSONUtils.getString(obj, "parentid"));
				linkageList.add(linkage);
			}
		}
		return linkageList;
	}

}
