/*
 * Holds one grid cell's image and the TagCase currently bound to it.
 */
package com.ixdemex.view.found;

import android.widget.ImageView;

public class TagCaseView {

	TagCase tagCase;
	ImageView picImg;
	
	public void setData(TagCase data){
		tagCase = data;
		tagCase.mView = this;
	}
	
}
