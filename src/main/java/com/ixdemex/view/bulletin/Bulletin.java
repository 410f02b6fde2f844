package com.ixdemex.view.bulletin;

import android.os.Bundle;
import android.view.View;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;

/**
 * The notice ("告知内容") a user accepts by signing in; AccountLogin opens it from the links under
 * its buttons.
 */
public class Bulletin extends XetBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletin);
		findViewById(R.id.back).setOnClickListener(onBack);
	}

	View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
