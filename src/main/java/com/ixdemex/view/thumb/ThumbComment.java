/*
 * Plain data holder for one comment: its subject, the sender's and the receiver's ids, head
 * picture ids and names, and the text.
 */
package com.ixdemex.view.thumb;

public class ThumbComment {
	public String id;
	public String subjectId;
	public String type;
	public String fromCustomerId;
	public String fromCustomerHeadPicId;
	public String fromCustomerName;
	public String toCustomerId;
	public String toCustomerHeadPicId;
	public String toCustomerName;
	public String content;
	public String createTime;
	public String validFlag;
	
}
