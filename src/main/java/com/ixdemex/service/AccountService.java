/*
 * Keeps the logged-in user's profile as string values in the preference group "account", with one
 * static getter and setter per key, so callers need no instance. Every value is stored and
 * returned as a string, including coordinates and the cart count. LoginService fills most keys
 * after a successful login and sets state to "1"; clear resets every key and sets state back to
 * "0". Each getter reads through SystemUtil on every call, so a value written by one caller is
 * seen by the next read anywhere.
 */
package com.ixdemex.service;

import com.ixdemex.utils.SystemUtil;

public class AccountService {

	private static final String tableName 	  = "tb_account";
	
	/**
	 * Each constant below is the key its getter and setter pass to SystemUtil; changing a
	 * constant's string means values saved under the old string are no longer read.
	 */
	private static final String code	   	  = "code";
	private static final String address	   	  = "address";
	private static final String introduction  = "introduction";
	private static final String userId 		  = "userId";
	private static final String type   		  = "type";
	private static final String name   		  = "name";
	private static final String runionid   	  = "runionid";
	private static final String privilege     = "privilege";
	private static final String password      = "passwrod";
	private static final String province	  = "province";
	private static final String wxOpenId	  = "wxOpenId";
	private static final String anguage       = "anguage";
	private static final String headerurl     = "headerurl";
	private static final String country       = "country";
	private static final String city          = "city";
	private static final String locationName  = "locationName";
	private static final String longitude     = "longitude";
	private static final String latitude      = "latitude";
	private static final String wxcode        = "wxcode";
	private static final String wxName        = "wxName";
	private static final String sinaId        = "sinaId";
	private static final String sinaToken     = "sinaToken";
	private static final String sinaName      = "sinaName";
	/**
	 * Holds a count written as a decimal string, e.g. "3" after a login whose cart array had three
	 * entries; clear sets it to "" rather than "0".
	 */
	private static final String shopCartCount = "shopCartCount";
	private static final String sex           = "sex";
	/**
	 * Set to "1" by LoginService once a login has been stored, and to "0" by clear.
	 */
	private static final String state  		  = "state"; 
	/**
	 * sexCode is the input value; sex is derived from it inside setSexCode and has no setter of
	 * its own.
	 */
	private static final String sexCode       = "sexCode"; 
	private static final String phone         = "phone"; 
	
	public static String getPassword() {
		return SystemUtil.readPreferences("account", password);
	}

	/**
	 * LoginService calls this with the password the user entered, and only after the server
	 * reported success.
	 */
	public static void setPassword(String pPassword) {
		SystemUtil.writePreferences("account", password, pPassword);
	}

	public static String getShopCartCount() {
		return SystemUtil.readPreferences("account", shopCartCount);
	}

	public static void setShopCartCount(String pShopCartCount) {
		SystemUtil.writePreferences("account", shopCartCount, pShopCartCount);
	}

	public static String getIntroduction() {
		return SystemUtil.readPreferences("account", introduction);
	}

	public static void setIntroduction(String pIntroduction) {
		SystemUtil.writePreferences("account", introduction, pIntroduction);
	}

	public static String getAddress() {
		return SystemUtil.readPreferences("account", address);
	}

	public static void setAddress(String pAddress) {
		SystemUtil.writePreferences("account", address, pAddress);
	}
	
	/**
	 * Read as the userId request parameter by AddressService, so it must be set before an address
	 * update is sent.
	 */
	public static String getUserId() {
		return SystemUtil.readPreferences("account", userId);
	}	

	public static void setUserId(String pUserId) {
		SystemUtil.writePreferences("account", userId, pUserId);
	}

	/**
	 * Holds whichever login identifier LoginService picked from the response according to the
	 * stored type.
	 */
	public static String getCode() {
		return SystemUtil.readPreferences("account", code);
	}

	public static void setCode(String pCode) {
		SystemUtil.writePreferences("account", code, pCode);
	}
	
	/**
	 * LoginService reads this back right after writing it to choose which login identifier to
	 * store.
	 */
	public static String getType() {
		return SystemUtil.readPreferences("account", type);
	}

	public static void setType(String pType) {
		SystemUtil.writePreferences("account", type, pType);
	}
	
	/**
	 * Holds the derived label written by setSexCode, so it changes only when sexCode is set.
	 */
	public static String getSex() {
		return SystemUtil.readPreferences("account", sex);
	}
	
	public static String getSexCode() {
		return SystemUtil.readPreferences("account", sexCode);
	}
	
	
	public static String getPhone() {
		return SystemUtil.readPreferences("account", phone);
	}

	public static void setPhone(String pPhone) {
		SystemUtil.writePreferences("account", phone, pPhone);
	}
	
	/**
	 * Writes the code and its derived label in one call so the two keys stay in step: "1" stores
	 * the female label, "" stores an empty label, and any other code, such as "0" or "2", stores
	 * the male label. pSexCode must not be null, because equals is called on it before any length
	 * check.
	 */
	public static void setSexCode(String pSexCode) {
		SystemUtil.writePreferences("account", sexCode, pSexCode);
		if (pSexCode.equals("1")) {
			SystemUtil.writePreferences("account", sex, "女");
		} else if (pSexCode.length() == 0) {
			SystemUtil.writePreferences("account", sex, "");
		} else {
			SystemUtil.writePreferences("account", sex, "男");
		}
	}
	
	public static String getName() {
		return SystemUtil.readPreferences("account", name);
	}
	
	public static void setName(String pName) {
		SystemUtil.writePreferences("account", name, pName);
	}
	
	public static String getRunionid() {
		return SystemUtil.readPreferences("account", runionid);
	}
	
	public static void setRunionid(String pRunionid) {
		SystemUtil.writePreferences("account", runionid, pRunionid);
	}
	
	public static String getPrivilege() {
		return SystemUtil.readPreferences("account", privilege);
	}
	
	public static void setPrivilege(String pPrivilege) {
		SystemUtil.writePreferences("account", privilege, pPrivilege);
	}
	
	public static String getProvince() {
		return SystemUtil.readPreferences("account", province);
	}
	
	public static void setProvince(String pProvince) {
		SystemUtil.writePreferences("account", province, pProvince);
	}
	
	public static String getWxOpenId() {
		return SystemUtil.readPreferences("account", wxOpenId);
	}
	
	public static void setWxOpenId(String pWxOpenId) {
		SystemUtil.writePreferences("account", wxOpenId, pWxOpenId);
	}
	
	public static String getAnguage() {
		return SystemUtil.readPreferences("account", anguage);
	}
	
	public static void setAnguage(String pAnguage) {
		SystemUtil.writePreferences("account", anguage, pAnguage);
	}
	
	public static String getHeaderurl() {
		return SystemUtil.readPreferences("account", headerurl);
	}
	
	public static void setHeaderurl(String pHeaderurl) {
		SystemUtil.writePreferences("account", headerurl, pHeaderurl);
	}
	
	public static String getCountry() {
		return SystemUtil.readPreferences("account", country);
	}
	
	public static void setCountry(String pCountry) {
		SystemUtil.writePreferences("account", country, pCountry);
	}
	
	public static String getCity() {
		return SystemUtil.readPreferences("account", city);
	}
	
	public static void setCity(String pCity) {
		SystemUtil.writePreferences("account", city, pCity);
	}
	
	public static String getLocationName() {
		return SystemUtil.readPreferences("account", locationName);
	}
	
	public static void setLocationName(String pLocationName) {
		SystemUtil.writePreferences("account", locationName, pLocationName);
	}
	
	/**
	 * Coordinates are kept as text; nothing here parses or range-checks them.
	 */
	public static String getLongitude() {
		return SystemUtil.readPreferences("account", longitude);
	}
	
	public static void setLongitude(String pLongitude) {
		SystemUtil.writePreferences("account", longitude, pLongitude);
	}
	
	public static String getLatitude() {
		return SystemUtil.readPreferences("account", latitude);
	}
	
	public static void setLatitude(String pLatitude) {
		SystemUtil.writePreferences("account", latitude, pLatitude);
	}
	
	public static String getWxcode() {
		return SystemUtil.readPreferences("account", wxcode);
	}
	
	public static void setWxcode(String pWxcode) {
		SystemUtil.writePreferences("account", wxcode, pWxcode);
	}
	
	public static String getWxName() {
		return SystemUtil.readPreferences("account", wxName);
	}
	
	public static void setWxName(String pWxName) {
		SystemUtil.writePreferences("account", wxName, pWxName);
	}
	
	public static String getSinaId() {
		return SystemUtil.readPreferences("account", sinaId);
	}
	
	public static void setSinaId(String pSinaId) {
		SystemUtil.writePreferences("account", sinaId, pSinaId);
	}
	
	public static String getSinaToken() {
		return SystemUtil.readPreferences("account", sinaToken);
	}
	
	public static void setSinaToken(String pSinaToken) {
		SystemUtil.writePreferences("account", sinaToken, pSinaToken);
	}
	
	public static String getSinaName() {
		return SystemUtil.readPreferences("account", sinaName);
	}
	
	public static void setSinaName(String pSinaName) {
		SystemUtil.writePreferences("account", sinaName, pSinaName);
	}
	
	public static String getState() {
		return SystemUtil.readPreferences("account", state);
	}
	
	public static void setState(String pState) {
		SystemUtil.writePreferences("account", state, pState);
	}
	
	/**
	 * Resets the local account by writing to every key instead of removing it, so later getters
	 * return "" rather than whatever SystemUtil gives for a missing key. All keys are cleared this
	 * way, and sex is reset indirectly through setSexCode.
	 */
	public static void clear() {
		setIntroduction("");
		setAddress("");
		setUserId("");
		setCode("");
		setType("");
		setName("");
		setRunionid("");
		setPrivilege("");
		setProvince("");
		setWxOpenId("");
		setAnguage("");
		setHeaderurl("");
		setCountry("");
		setCity("");
		setLocationName("");
		setLongitude("");
		setLatitude("");
		setWxcode("");
		setWxName("");
		setSinaId("");
		setSinaToken("");
		setSinaName("");
		// state gets "0" instead of "", the counterpart of the "1" that LoginService writes on a
		// successful login.
		setState("0");
		setShopCartCount("");
		setPassword("");
		// The empty code takes the length-zero branch, which also writes an empty sex label.
		setSexCode("");
		setPhone("");
		
		
	}
}
