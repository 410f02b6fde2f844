/*
 * Serializable record with public fields, all Strings except canJoin. canJoin is a primitive
 * boolean and stays false unless it is set. Times appear twice, as startTime/endTime and as
 * startTimeStr/endTimeStr.
 */
package com.ixdemex.domain;

import java.io.Serializable;

public class TagIntroduction implements Serializable{

	private static final long serialVersionUID = -4903107312403938616L;
	
	public String id;
	public String tagId;
	public String type;
	public String tagName;
	public String description;
	public String startTime;
	public String endTime;
	public String picId;
	public String previewPicId;
	public String tagCount;
	public String sort;
	public String createTime;
	public String startTimeStr;
	public String endTimeStr;
	public boolean canJoin;
}
