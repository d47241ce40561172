/*
 * Wraps the org.json getters so that a missing key, a value that cannot be converted, or a null
 * object gives a default (null, 0 or false) instead of throwing. Every method catches any
 * Exception and discards it.
 */
package com.bririvio.personal.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {

	public static String getString(JSONObject json, String name) {
		String content = null;

		try {
			content = json.getString(name);
		} catch (Exception e) {

		}

		return content;
	}

	/**
	 * A result of 0 cannot be told apart from a stored 0; a missing key or a value such as "abc"
	 * also gives 0.
	 */
	public static int getInt(JSONObject json, String name) {
		int content = 0;

		try {
			content = json.getInt(name);
		} catch (Exception e) {

		}

		return content;
	}

	/**
	 * As with getInt, false is returned both for a stored false and for any lookup failure.
	 */
	public static boolean getBoolean(JSONObject json, String name) {
		boolean content = false;

		try {
			content = json.getBoolean(name);
		} catch (Exception e) {

		}

		return content;
	}

	public static JSONArray getJSONArray(JSONObject json, String name) {
		JSONArray content = null;

		try {
			content = json.getJSONArray(name);
		} catch (Exception e) {

		}

		return content;
	}

	public static JSONObject getJSONObject(JSONObject json, String name) {
		JSONObject content = null;

		try {
			content = json.getJSONObject(name);
		} catch (Exception e) {

		}

		return content;
	}

	public static long getLong(JSONObject json, String name) {
		long content = 0;

		try {
			content = json.getLong(name);
		} catch (Exception e) {

		}

		return content;
	}

}
