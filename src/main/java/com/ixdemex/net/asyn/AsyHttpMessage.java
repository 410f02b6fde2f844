/*
 * Carries the outcome of one request: a result code, a text message and the response body. It is
 * Serializable so that it can travel to the Handler inside a Bundle, and its setters return this
 * for chaining.
 */
package com.ixdemex.net.asyn;

import java.io.Serializable;

public class AsyHttpMessage implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	
	public int code;
	public String msg;
	String data;
	
	public int getCode() {
		return code;
	}
	
	public AsyHttpMessage setCode(int code) {
		this.code = code;
		return this;
	}
	public String getMsg() {
		// A null or empty message is replaced with blanks and stored, so callers never get null
		// here.
		if(this.msg == null || this.msg.length() == 0){
			this.msg = "   ";
		}
		
		return msg;
	}
	public AsyHttpMessage setMsg(String msg) {
		this.msg = msg;
		return this;
	}
	public String getData() {
		return data;
	}
	public AsyHttpMessage setData(String data) {
		this.data = data;
		return this;
	}
	
	
}
