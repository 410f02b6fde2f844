/*
 * Inflates a cell with one button that opens the WmHome activity.
 */
package com.ixdemex.view.mall.wm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdemex.R;

/**
 * 跳转外卖首页的CELL
 *
 */
public class ZBManger extends LinearLayout {

	public ZBManger(Context context) {
		super(context);
		LayoutInflater inf  = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inf.inflate(R.layout.cell_wm_index_zb, this);
		findViewById(R.id.cell_wm_index_zb_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts WmHome from the view's own context with a plain intent and no
						// extras.
						Intent intent = new Intent(getContext(), WmHome.class);
						getContext().startActivity(intent);
					}
				});
	}
}
