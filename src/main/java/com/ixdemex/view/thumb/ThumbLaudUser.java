/*
 * Holds a liking user's id and head picture id, read by ThumbUserHead.
 */
package com.ixdemex.view.thumb;

public class ThumbLaudUser {
	
	public String userId;
	public String headId;
	
}
