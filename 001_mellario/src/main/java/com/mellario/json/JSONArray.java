package com.mellario.json;

/** A JSON array built by put; the work is done by Android's org.json. */
public class JSONArray {
	final org.json.JSONArray mArray = new org.json.JSONArray();

	public JSONArray put(Object value) {
		mArray.put(value instanceof JSONObject ? ((JSONObject) value).mObject : value);
		return this;
	}
}
