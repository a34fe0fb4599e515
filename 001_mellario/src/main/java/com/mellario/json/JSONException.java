package com.mellario.json;

/** Thrown when a value cannot be put into a JSONObject (checked, as its callers catch it). */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
