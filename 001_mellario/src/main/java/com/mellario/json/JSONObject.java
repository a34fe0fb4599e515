package com.mellario.json;

/** A JSON object built by put and written by toString; the work is done by Android's org.json. */
public class JSONObject {
	final org.json.JSONObject mObject = new org.json.JSONObject();

	public JSONObject put(String name, Object value) throws JSONException {
		try {
			mObject.put(name, value instanceof JSONArray ? ((JSONArray) value).mArray
					: value instanceof JSONObject ? ((JSONObject) value).mObject : value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return mObject.toString();
	}
}
