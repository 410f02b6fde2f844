/*
 * Caches the widgets of one user row so a recycled row can be rebound without new lookups.
 * setInformation links the holder and its PersonInformation both ways.
 */
package com.ixdemex.view.person;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PersonInfoCellView {
	public ImageView headImg;
	public TextView userNameText;
	public LinearLayout addressLayout;
	public TextView addressText;
	public TextView attendCount;
	public TextView thumbCount;
	public Button attendButton;
	PersonInformation mInformation;
	
	public void setInformation(PersonInformation info){
		mInformation = info;
		mInformation.viewData = this;
	}
}
