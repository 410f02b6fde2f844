/*
 * A search screen with four tabs, each backed by its own SearchFragment swapped into one
 * container; the text field forwards every edit to the active tab's onSearch. change(page) marks
 * the tab, creates that tab's fragment on first use, caches it in a field and replaces the
 * container content. Switching tabs does not resend the existing text, so a newly shown tab gets
 * the query only on the next edit.
 */
package com.ixdemex.view.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdemex.R;

public class SearchHome1 extends FragmentActivity {
	Button sfButton;
	Button scButton;
	Button yfButton;
	Button bqButton;
	EditText searchEdit;
	/**
	 * Starting at -1 lets the first change call pass the equality check for any page.
	 */
	int currentPage=-1;
	/**
	 * Null until a tab from 1–4 is chosen; the watcher checks it, so edits made before that go
	 * nowhere.
	 */
	SearchFragment currentSearch;
	SfSearch sfSearch;
	ScSearch scSearch;
	BqSearch bqSearch;
	YfSearch yfSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_home_layout);
		int page=getIntent().getIntExtra("page", 1);
		init(page);
	}
	
	private void init(int page){
		sfButton=(Button) this.findViewById(R.id.sf_button);
		sfButton.setOnClickListener(onSfButton);
		scButton=(Button) this.findViewById(R.id.sc_button);
		scButton.setOnClickListener(onScButton);
		bqButton=(Button) this.findViewById(R.id.bq_button);
		bqButton.setOnClickListener(onBqButton);
		yfButton=(Button) this.findViewById(R.id.yf_button);
		yfButton.setOnClickListener(onYfButton);
		searchEdit=(EditText) this.findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(watcher);
		Button cancelButton=(Button) this.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(onCancel);
		change(page);
	}
	
	View.OnClickListener onSfButton=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			change(1);
		}
	};
	
	View.OnClickListener onScButton=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			change(2);
		}
	};
	
	View.OnClickListener onBqButton=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			change(3);
		}
	};
	
	View.OnClickListener onYfButton=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			change(4);
		}
	};
	
	TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String search=searchEdit.getText().toString();
			if(search==null)
				search="";
			if(currentSearch!=null){
				currentSearch.onSearch(search);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	View.OnClickListener onCancel=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SearchHome1.this.finish();
		}
	};
	
	private void change(int page){
		// Choosing the tab already shown returns without a transaction, so the displayed fragment
		// is not replaced.
		if(currentPage!=page){
			currentPage=page;
			switch (page) {
			
				case 1:
					sfButton.setSelected(true);
					scButton.setSelected(false);
					bqButton.setSelected(false);
					yfButton.setSelected(false);
					// Each fragment is created once and reused, so returning to a tab puts the
					// same instance back in the container.
					if(sfSearch==null)
						sfSearch=new SfSearch();
					currentSearch=sfSearch;
					break;
				case 2:
					sfButton.setSelected(false);
					scButton.setSelected(true);
					bqButton.setSelected(false);
					yfButton.setSelected(false);
					if(scSearch==null)
						scSearch=new ScSearch();
					currentSearch=scSearch;
					break;
				case 3:
					sfButton.setSelected(false);
					scButton.setSelected(false);
					bqButton.setSelected(true);
					yfButton.setSelected(false);
					if(bqSearch==null)
						bqSearch=new BqSearch();
					currentSearch=bqSearch;
					break;
				case 4:
					sfButton.setSelected(false);
					scButton.setSelected(false);
					bqButton.setSelected(false);
					yfButton.setSelected(true);
					if(yfSearch==null)
						yfSearch=new YfSearch();
					currentSearch=yfSearch;
					break;
						
				// For an unknown page, currentSearch is left unchanged, so any previous fragment
				// is put back; on the first call nothing is shown.
				default:
					break;
			}
			if(currentSearch!=null)
				changeFragment(currentSearch);
		}
	}
	
	private void changeFragment(Fragment targetFragment){
		// Skips the transaction once the activity is finishing.
		if(!(isFinishing())){
        // Every tab uses the tag "fragment", and replace removes whatever the container held
        // before.
        getSupportFragmentManager()
                .beginTransaction().replace(R.id.search_child_layout, targetFragment,"fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
		}
	}
	
}
