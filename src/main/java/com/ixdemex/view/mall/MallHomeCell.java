/*
 * Home page sections implement it to take a type label and content.
 */
package com.ixdemex.view.mall;

public interface MallHomeCell {
	public MallHomeCell setType(String type);
	public void setContent(String data);
}
