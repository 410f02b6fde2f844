/*
 * Wraps a received HTTP message and parses its data string as a JSON object only when a value is
 * first read. The message counts as valid only if it exists, has data and has code 0. Each getter
 * falls back to a default when the message is invalid, parsing fails or the key is missing.
 */
package com.ixdemex.common;

import com.ixdemex.net.asyn.AsyHttpMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NetResponse extends AsyHttpMessage{
	private AsyHttpMessage message;
	private JSONObject res;
	
	public NetResponse(AsyHttpMessage msg)
	{
		message = msg;
	}
	
	public boolean isValid() { return (message!=null && message.getData()!=null && message.getCode()==0); }
	@Override
	public String getMsg() { return message!=null ? message.getMsg() : "未知错误"; }
	
	public void parseRes()
	{
		// A failed parse leaves res null, so every later getter tries the parse again.
		if(res==null && isValid())
		{
			try {
				res = new JSONObject(message.getData());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject getRes() { parseRes(); return res; }
	public boolean getBoolean(String key) { parseRes(); boolean ret = false;
										    if(res!=null) try { ret = res.getBoolean(key); } catch (JSONException e) { e.printStackTrace(); }
										    return ret; }
	public String getString(String key) { parseRes(); String ret = "空值";
											 	// On a lookup failure the error text is returned in
											 	// place of the value, so callers cannot tell it from
											 	// real data.
											 	if(res!=null) try { ret = res.getString(key); } catch (JSONException e) { e.printStackTrace(); ret = "未知错误: "+e.getMessage(); }
											 	return ret; }
	
	public boolean isSucceed() { return getBoolean("success"); }
	public String serverMsg() { return getString("msg"); }
}
