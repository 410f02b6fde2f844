/*
 * A serializable holder of a type number, a name and a user id; MessionSever reads it from intent
 * bundles and uses the name as a broadcast action.
 */
package com.ixdemex.service;

import java.io.Serializable;

public class BorderData implements Serializable {
	private static final long serialVersionUID = -4903107312403938616L;
	
	private int borderType;
	private String borderName;
	private String userId;
	
	public BorderData(int pBorderType, String pBorderName, String pUserId) {
		borderType = pBorderType;
		borderName = pBorderName;
		userId = pUserId;
	}
	
	public String getBorderName() {
		return borderName;
	}
	
	public int getBorderType() {
		return borderType;
	}
	
	public String getUserId() {
		return userId;
	}
}
