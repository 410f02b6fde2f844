/*
 * Holds one row's widgets and the item it currently shows; setData links holder and item both ways
 * so each can reach the other.
 */
package com.ixdemex.view.found.action;

import android.view.View;
import android.widget.TextView;

import com.ixdemex.controll.RoundedImageView;

public class ActionSimpleView {
	public RoundedImageView zhuTiImg;
	public TextView titleText;
	public TextView timeText;
	public TextView countText;
	public View rootView;
	
	public ActionSimpleData mData;
	
	public void setData(ActionSimpleData data){
		this.mData = data;
		data.mView = this;
	}
}
