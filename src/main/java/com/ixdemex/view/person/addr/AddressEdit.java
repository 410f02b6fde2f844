/*
 * Edits the contact name, phone and address of the PersonAddrData passed in the "data" extra. Once
 * all three are filled, it forwards the record to AddressMapActivity. onCreate either finishes or
 * calls init, which fills the three fields, and the update listener writes them back into the same
 * object before checking them.
 */
package com.ixdemex.view.person.addr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdemex.R;

public class AddressEdit extends Activity {

	PersonAddrData addrData;

	EditText nameEdit, phoneEdit, addressEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_edit_layout);
		// Without a "data" extra there is nothing to edit, so the activity closes before init can
		// dereference a null addrData.
		addrData = (PersonAddrData) getIntent().getSerializableExtra("data");
		if (addrData == null) {
			finish();
		} else {
			init();
		}
	}

	private void init() {

		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.update).setOnClickListener(onUpdate);
		nameEdit = (EditText) findViewById(R.id.name);
		phoneEdit = (EditText) findViewById(R.id.phone);
		addressEdit = (EditText) findViewById(R.id.address);

		nameEdit.setText(addrData.contactName);
		phoneEdit.setText(addrData.phoneNum);
		addressEdit.setText(addrData.contactAddress);

	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener onUpdate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All three fields are copied into addrData before any check, so the object already
			// holds the typed values even when a toast stops the flow.
			addrData.contactAddress = addressEdit.getText().toString();
			addrData.phoneNum = phoneEdit.getText().toString();
			addrData.contactName = nameEdit.getText().toString();
			// Checks run in the order address, phone, name, and only the first empty field shows a
			// toast.
			if (addrData.contactAddress == null || addrData.contactAddress.length() == 0) {
				Toast.makeText(AddressEdit.this, "请填写联系地址", 1000).show();
			} else if (addrData.phoneNum == null || addrData.phoneNum.length() == 0) {
				Toast.makeText(AddressEdit.this, "请填写联系电话", 1000).show();
			} else if (addrData.contactName == null || addrData.contactName.length() == 0) {
				Toast.makeText(AddressEdit.this, "请填写联系人", 1000).show();
			} else {
				// The updated object goes on in the same "data" extra, and finish() means leaving
				// the map screen does not return to this form.
				Intent intent = new Intent(AddressEdit.this, AddressMapActivity.class);
				intent.putExtra("data", addrData);
				startActivity(intent);
				finish();
			}
		}
	};

}
