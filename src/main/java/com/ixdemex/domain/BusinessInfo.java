/*
 * Serializable store record with no logic. Coordinates are primitive doubles; every other field,
 * including openTime, closeTime and nlaudCount, is a String. The fields are reached through plain
 * getters and setters. StoreDetail holds one of these, so this type has to stay Serializable for
 * StoreDetail to serialize.
 */
package com.ixdemex.domain;

import java.io.Serializable;

/**
 * 商家数据对象<br>
 */
public class BusinessInfo implements Serializable {

	/**
	 * Data serialized earlier is read back only while this value and the field layout stay
	 * compatible. Renaming or retyping a field can break reading older data.
	 */
	private static final long serialVersionUID = -4903107312403938616L;

	private String id;
	private String cookLable;
	private String adderss;
	/**
	 * The two coordinates are primitive doubles, so an unset coordinate reads as 0.0, not null,
	 * and cannot be told apart from a real zero.
	 */
	private double clongitude;
	private double clatitude;
	/**
	 * Times are kept as raw strings. Nothing here parses them or checks their format.
	 */
	private String openTime;
	private String closeTime;
	private String noutorder;
	private String nlaudCount;
	private String cookingStyle;
	private String storeName;
	private String phone;
	private String nreserve;
	private String norder;
	private String play;
	private String discussion;
	private String cspecial;
	/**
	 * Each getter returns its field directly, and each setter assigns its argument with no
	 * validation. A null stays null, and an empty string is stored as given.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCookLable() {
		return cookLable;
	}
	public void setCookLable(String cookLable) {
		this.cookLable = cookLable;
	}
	public String getAdderss() {
		return adderss;
	}
	/**
	 * A bean-style mapping sees this pair as the property adderss, spelled exactly as written.
	 */
	public void setAdderss(String adderss) {
		this.adderss = adderss;
	}
	public double getClongitude() {
		return clongitude;
	}
	public void setClongitude(double clongitude) {
		this.clongitude = clongitude;
	}
	public double getClatitude() {
		return clatitude;
	}
	public void setClatitude(double clatitude) {
		this.clatitude = clatitude;
	}
	public String getOpenTime() {
		return openTime;
	}
	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}
	public String getCloseTime() {
		return closeTime;
	}
	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}
	public String getNoutorder() {
		return noutorder;
	}
	public void setNoutorder(String noutorder) {
		this.noutorder = noutorder;
	}
	public String getNlaudCount() {
		return nlaudCount;
	}
	public void setNlaudCount(String nlaudCount) {
		this.nlaudCount = nlaudCount;
	}
	public String getCookingStyle() {
		return cookingStyle;
	}
	public void setCookingStyle(String cookingStyle) {
		this.cookingStyle = cookingStyle;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getNreserve() {
		return nreserve;
	}
	public void setNreserve(String nreserve) {
		this.nreserve = nreserve;
	}
	public String getNorder() {
		return norder;
	}
	public void setNorder(String norder) {
		this.norder = norder;
	}
	public String getPlay() {
		return play;
	}
	public void setPlay(String play) {
		this.play = play;
	}
	public String getDiscussion() {
		return discussion;
	}
	public void setDiscussion(String discussion) {
		this.discussion = discussion;
	}
	public String getCspecial() {
		return cspecial;
	}
	public void setCspecial(String cspecial) {
		this.cspecial = cspecial;
	}

}
