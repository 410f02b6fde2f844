/*
 * Generic callback carrying two untyped values whose meaning each caller defines.
 */
package com.ixdemex.common;

public interface OnCallBack {
	public void callback(Object name, Object param);
}
