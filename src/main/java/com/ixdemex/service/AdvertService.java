/*
 * Stores one advert's fields as strings in the preference group "advert", with a static getter and
 * setter per key and no instance state. Every read and write goes straight to SystemUtil, so a
 * value set by any caller is visible to the next read anywhere. clear overwrites all eight keys
 * with empty strings.
 */
package com.ixdemex.service;

import com.ixdemex.utils.SystemUtil;

public class AdvertService {
	
	/**
	 * Each constant is the key its getter and setter use; changing the string means values saved
	 * under the old one are no longer read.
	 */
	private static final String advertId  = "advertId";
	private static final String createTime= "createTime";
	private static final String linkId    = "linkId";
	private static final String validFlag = "validFlag";
	private static final String touchAble = "touchAble";
	private static final String remark    = "remark";
	private static final String picId     = "picId";
	private static final String type      = "type";
	
	public static String getAdvertId() {
		return SystemUtil.readPreferences("advert", advertId);
	}

	public static void setAdvertId(String pAdvertId) {
		SystemUtil.writePreferences("advert", advertId, pAdvertId);
	}
	
	public static String getCreateTime() {
		return SystemUtil.readPreferences("advert", createTime);
	}
	
	public static void setCreateTime(String pCreateTime) {
		SystemUtil.writePreferences("advert", createTime, pCreateTime);
	}
	
	public static String getLinkId() {
		return SystemUtil.readPreferences("advert", linkId);
	}
	
	public static void setLinkId(String pLinkId) {
		SystemUtil.writePreferences("advert", linkId, pLinkId);
	}
	
	/**
	 * validFlag and touchAble are kept as strings like the other keys; no conversion to a boolean
	 * happens here.
	 */
	public static String getValidFlag() {
		return SystemUtil.readPreferences("advert", validFlag);
	}
	
	public static void setValidFlag(String pValidFlag) {
		SystemUtil.writePreferences("advert", validFlag, pValidFlag);
	}
	
	public static String getTouchAble() {
		return SystemUtil.readPreferences("advert", touchAble);
	}
	
	public static void setTouchAble(String pTouchAble) {
		SystemUtil.writePreferences("advert", touchAble, pTouchAble);
	}
	
	public static String getRemark() {
		return SystemUtil.readPreferences("advert", remark);
	}
	
	public static void setRemark(String pRemark) {
		SystemUtil.writePreferences("advert", remark, pRemark);
	}
	
	public static String getPicId() {
		return SystemUtil.readPreferences("advert", picId);
	}
	
	public static void setPicId(String pPicId) {
		SystemUtil.writePreferences("advert", picId, pPicId);
	}
	
	public static String getType() {
		return SystemUtil.readPreferences("advert", type);
	}
	
	public static void setType(String pType) {
		SystemUtil.writePreferences("advert", type, pType);
	}
	
	/**
	 * Writes "" to each of the eight keys rather than removing them, so every getter returns ""
	 * afterwards.
	 */
	public static void clear() {
		setAdvertId("");
		setCreateTime("");
		setLinkId("");
		setValidFlag("");
		setTouchAble("");
		setRemark("");
		setPicId("");
		setType("");
	}
}
