/*
 * Plain holder of public view references for one row, with no constructor or behaviour; every
 * field stays null until the code that inflates the row assigns it.
 */
package com.ixdemex.view.mall.order;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OrdMakeCelView {
	public ImageView 		head;
	public ImageView		dcState;
	public ImageView		wmState;
	public ImageView 		ydState;
	public TextView 		recommend;
	public TextView scsj;
	public TextView			dlx;
	public TextView			ddz;
	public TextView			dm;
	public TextView			xl;
	public TextView			jl;
	public TextView			rjjg;
	public TextView			rj;
	
	public TextView			yf;
	public TextView			myf;
	
	
	public ImageView		comm_icon;
	public TextView 		comm_count;
	public ImageView		like_icon;
	public TextView 		like_count;
	public LinearLayout 	myLayout  ;

}
