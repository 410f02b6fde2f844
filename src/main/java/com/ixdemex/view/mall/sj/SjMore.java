/*
 * Activity that shows a store's details from a StoreDetail passed as the "storeDetail" extra, and
 * closes at once when that extra is missing. init fills the name, cook label, address and note
 * text, turns the three service flags into yes-or-no text, and makes the back button finish the
 * activity.
 */
package com.ixdemex.view.mall.sj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.domain.StoreDetail;

public class SjMore extends Activity {
	StoreDetail storeDetail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sj_more_layout);
		
		this.storeDetail = (StoreDetail) this.getIntent().getSerializableExtra(
				"storeDetail");
		// finish alone does not stop onCreate, so the return keeps init from reading a null
		// StoreDetail.
		if (this.storeDetail == null) {
			finish();
			return;
		}
		init();
	}
	
	private void init(){
		TextView text = (TextView) this.findViewById(R.id.name);
		text.setText(storeDetail.getBusiness().getStoreName());
		text = (TextView) this.findViewById(R.id.kouwei);
		text.setText(storeDetail.getBusiness().getCookLable());
		
		// Each flag shows 否 for "0" and 是 for any other value, the same rule the introduction view
		// uses for its flag icons.
		if(storeDetail.getBusiness().getNorder().equals("0")){
			text = (TextView) this.findViewById(R.id.zhichdc);
			text.setText("否");
		}else{
			text = (TextView) this.findViewById(R.id.zhichdc);
			text.setText("是");
		}

		if(storeDetail.getBusiness().getNreserve().equals("0")){
			text = (TextView) this.findViewById(R.id.zhichiyd);
			text.setText("否");
		}else{
			text = (TextView) this.findViewById(R.id.zhichiyd);
			text.setText("是");
		}

		if(storeDetail.getBusiness().getNoutorder().equals("0")){
			text = (TextView) this.findViewById(R.id.zhichwm);
			text.setText("否");
		}else{
			text = (TextView) this.findViewById(R.id.zhichwm);
			text.setText("是");
		}
		
		text = (TextView) this.findViewById(R.id.address);
		text.setText(storeDetail.getBusiness().getAdderss());
		text = (TextView) this.findViewById(R.id.shjsh);
		text.setText(storeDetail.getBusiness().getCspecial());
		
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SjMore.this.finish();
			}
		});
	}
}
