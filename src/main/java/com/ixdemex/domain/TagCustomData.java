/*
 * Mutable record with type, waterId and name strings and integer x and y.
 */
package com.ixdemex.domain;

public class TagCustomData {
	public String type; //0商户||1用户
	public String waterId;
	public int x;
	public int y;
	public String name;
}
