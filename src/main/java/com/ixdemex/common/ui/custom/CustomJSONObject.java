/*
 * Wraps a JSONObject with puts that only log errors, a "selected" flag, and chainable helpers that
 * write values into views or branch on booleans.
 */
package com.ixdemex.common.ui.custom;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJSONObject {
	public JSONObject jo;
	
	/**
	 * Returns null for anything that is not a JSONObject, including null, so callers must check
	 * the result.
	 */
	public static CustomJSONObject wrap(Object jo) { return jo instanceof JSONObject ? new CustomJSONObject((JSONObject)jo) : null; }
	
	private CustomJSONObject(JSONObject jo) { this.jo = jo; }
	
	public void optPut(String key, Object value) { 
		try {
			jo.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSelected() { return jo.optBoolean("selected"); }
	public void setSelected(boolean selected) { optPut("selected", selected); }

	public static interface OnFillBooleanListener {
		public void onSucc();
		public void onFail();
	}
	
	public CustomJSONObject fillString(TextView tv, String title, String end, String key) {
		String value = jo.optString(key);
		// With title "Name", value "Bob" and end "", the text is "Name: Bob". An empty title adds
		// no separator, and a missing key shows as an empty string.
		tv.setText(String.format("%s%s%s", title.length()>0 ? title+": " : title, value, end));
		return this;
	}
	public CustomJSONObject fillBoolean(String key, OnFillBooleanListener listener) { 
		// A missing or non-boolean key counts as false and calls onFail.
		Boolean value = jo.optBoolean(key);
		if(value) listener.onSucc();
		else      listener.onFail();
		return this;
	}
}
