/*
 * Serializable aggregate for one store. It holds a BusinessInfo, picture ids, laud and favorite
 * flags, and four comment lists plus a laud list. Each list starts empty, is only appended to
 * through its add method, and is returned live by its getter.
 */
package com.ixdemex.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺详情聚合对象<br>
 */
public class StoreDetail implements Serializable {
	private static final long serialVersionUID = -4903107312403938616L;
	/**
	 * To serialize, the BusinessInfo and every Comment and LaudInfo element must be Serializable.
	 */
	private ArrayList<String> pics = new ArrayList<String>();
	/**
	 * Stays null until setBusiness is called, so getBusiness can return null.
	 */
	private BusinessInfo business = null;
	/**
	 * Boolean wrappers accept null, and unboxing a null getLaud or getFavorite result throws
	 * NullPointerException.
	 */
	private Boolean isLaud = false;
	private ArrayList<Comment> afterComments = new ArrayList<Comment>();
	private ArrayList<Comment> editComment = new ArrayList<Comment>();///编辑好的评论
	private ArrayList<Comment> newComment = new ArrayList<Comment>();///未编辑的评论
	private ArrayList<Comment> editHover = new ArrayList<Comment>();///要删除的评论
	private Boolean isFavorite = false;
	private ArrayList<LaudInfo> lauds = new ArrayList<LaudInfo>();
	
	public void addPicId(String picId)
	{
		pics.add(picId);
	}
	
	/**
	 * Returns the internal list, so changes a caller makes to it also change this object.
	 */
	public ArrayList<String> getPics()
	{
		return pics;
	}
	
	/**
	 * Throws IndexOutOfBoundsException unless i is between 0 and size minus one.
	 */
	public String getPicId(int i)
	{
		return pics.get(i);
	}
	
	public void setBusiness(BusinessInfo business)
	{
		this.business = business;
	}
	
	public BusinessInfo getBusiness()
	{
		return business;
	}
	
	public void setLaud(Boolean laud)
	{
		this.isLaud = laud;
	}
	
	public Boolean getLaud()
	{
		return isLaud;
	}
	
	/**
	 * Appends rather than replaces: two calls leave two entries.
	 */
	public void setAfterComment(Comment comment)
	{
		this.afterComments.add(comment);
	}
	
	public ArrayList<Comment> getAfterComment()
	{
		return afterComments;
	}
	
	public void addEditComment(Comment comment)
	{
		this.editComment.add(comment);
	}
	
	public ArrayList<Comment> getEditComment()
	{
		return editComment;
	}
	
	/**
	 * Each add method touches only its own list. Nothing here moves a comment between newComment,
	 * editComment and editHover.
	 */
	public void addNewComment(Comment comment)
	{
		this.newComment.add(comment);
	}
	
	public ArrayList<Comment> getNewComment()
	{
		return newComment;
	}
	
	public void addEditHover(Comment comment)
	{
		this.editHover.add(comment);
	}
	
	public ArrayList<Comment> getEditHover()
	{
		return editHover;
	}
	
	public void setFavorite(Boolean isFavorite)
	{
		this.isFavorite = isFavorite;
	}
	
	public Boolean getFavorite()
	{
		return isFavorite;
	}
	
	public void addLaudInfo(LaudInfo info)
	{
		this.lauds.add(info);
	}
	
	public ArrayList<LaudInfo> getLauds()
	{
		return lauds;
	}
}
