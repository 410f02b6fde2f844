/*
 * Inflates a one-line section header and sets its text to the given title; WMIndex places it
 * between the image adverts and the merchant cards.
 */
package com.ixdemex.view.mall.wm;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;

public class TitleManger extends LinearLayout {

	public TitleManger(Context context,String title) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cell_wm_index_title, this);
		TextView tvTitle = (TextView)this.findViewById(R.id.cell_wm_index_title_text);
		tvTitle.setText(title);
	}

}
