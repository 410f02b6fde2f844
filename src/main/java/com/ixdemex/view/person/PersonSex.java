/*
 * A two-choice picker: a tap on either sex row finishes at once with that label, while back
 * finishes without setting a result, so the caller gets the platform's default RESULT_CANCELED.
 */
package com.ixdemex.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;

/**
 * Picks the sex; returns RESULT_OK with "content" 男 or 女, the labels PersonMeDetail maps back
 * to a code.
 */
public class PersonSex extends XetBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_sex);
		init();
	}

	private void init() {
		// The listeners are field initializers, so they are already assigned when onCreate reaches
		// init.
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.male).setOnClickListener(onSex);
		findViewById(R.id.female).setOnClickListener(onSex);
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener onSex = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// Only the male and female rows carry this listener, so any id other than male means
			// the female row.
			data.putExtra("content", v.getId() == R.id.male ? "男" : "女");
			setResult(RESULT_OK, data);
			finish();
		}
	};
}
