/*
 * One tag placed on a picture; coordinateX and coordinateY are percentages of the picture's size.
 */
package com.ixdemex.view.thumb;

public class ThumbTag {
	public String id;
	public String picId;
	public String subjectId;
	public int coordinateX;
	public int coordinateY;
	public String customerId;
	public String name;
	public String type;
	public String createTime;
}
