/*
 * Keeps two "0"/"1" flag strings, selfMail and notifyMail, in the "msgService" preference group.
 * MessionSever sets them to "1" when a message falls through to a later route. Both getters turn a
 * null or empty value into "0", so an unset flag, or one set to "", reads as "0".
 */
package com.ixdemex.service;

import com.ixdemex.utils.SystemUtil;

public class MsgService {
	private static final String notifyMail = "notifyMail";
	private static final String selfMail = "selfMail";
	
	public static void setSelfMail(String pSelfMail) {
		SystemUtil.writePreferences("msgService", selfMail, pSelfMail);
	}
	
	public static String getSelfMail() {
		String res = SystemUtil.readPreferences("msgService", selfMail);
		
		if (res == null || res.length() == 0) {
			res = "0";
		}
		
		return res;
	}
	
	public static void setNotifyMail(String pNotifyMail) {
		SystemUtil.writePreferences("msgService", notifyMail, pNotifyMail);
	}
	
	public static String getNotifyMail() {
		String res = SystemUtil.readPreferences("msgService", notifyMail);
		
		if (res == null || res.length() == 0) {
			res = "0";
		}
		
		return res;
	}
}
