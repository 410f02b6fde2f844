/*
 * A single-field text editor: the caller passes the field's label and current value, and commit
 * hands back whatever the box holds. Back finishes without a result, which the caller sees as
 * RESULT_CANCELED.
 */
package com.ixdemex.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;

/**
 * Edits one text of the profile: shows the "title" extra and the "content" extra for editing, and
 * returns RESULT_OK with the edited "content".
 */
public class PersonTextEdit extends XetBaseActivity {

	EditText contentEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_text_edit);
		init();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.commit).setOnClickListener(onCommit);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		contentEdit = (EditText) findViewById(R.id.content);
		// The box starts with the caller's current value, so an untouched commit returns that same
		// text.
		contentEdit.setText(getIntent().getStringExtra("content"));
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener onCommit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// The text goes back as typed: there is no trimming or check, and an empty box is
			// returned as an empty string.
			data.putExtra("content", contentEdit.getText().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	};
}
