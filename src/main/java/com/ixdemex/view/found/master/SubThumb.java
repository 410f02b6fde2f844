/*
 * Plain holder of two public string fields, an id and a picture id.
 */
package com.ixdemex.view.found.master;

public class SubThumb {
	public String id;
	public String picId;
}
