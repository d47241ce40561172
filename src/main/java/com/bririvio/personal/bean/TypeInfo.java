/*
 * Parses a response holding an integer result code and a list of strings: result is 0 when absent,
 * and data stays null unless the data key holds a JSON array.
 */
package com.bririvio.personal.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeInfo extends BaseBean<TypeInfo>{
	private static final long serialVersionUID = 1L;
	public int result;
	public ArrayList<String> data;

	@Override
	public TypeInfo parseJSON(JSONObject inputJsonObj) {
		this.result = inputJsonObj.optInt("result");
		JSONArray dataArray = inputJsonObj.optJSONArray("data");
		if (dataArray != null) {
			this.data = new ArrayList<String>();
			for (int i = 0, len = dataArray.length(); i < len; i++) {
				this.data.add(dataArray.optString(i));
			}
			return this;
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}

}
