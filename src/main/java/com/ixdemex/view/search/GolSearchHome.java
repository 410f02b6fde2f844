/*
 * A search screen with four category tabs and a text field, whose list holds at most one row that
 * mirrors the typed text. Tapping that row opens a screen chosen by the active tab and passes it
 * the text. change(page) records currentPage and marks one tab as selected. The text watcher feeds
 * changeContent, which creates the single GolSearchContent on the first edit and only overwrites
 * its text after that. The list and the adapter share mContentArray.
 */
package com.ixdemex.view.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.found.tag.TagHome;

import java.util.ArrayList;

public class GolSearchHome extends XetBaseActivity {
	Button sfButton;
	Button scButton;
	Button yfButton;
	Button bqButton;
	EditText searchEdit;
	/**
	 * Starts at -1 and is set by change; only 1–4 select a tab, and any other value leaves every
	 * tab unselected and makes a row tap start nothing.
	 */
	int currentPage=-1;
	PullDownListView pullDownList;
	SearchAdapter adapter;
	ArrayList<GolSearchContent> mContentArray;
	/**
	 * Null until the first text change, then the same instance stays in mContentArray, so the list
	 * never grows past one entry.
	 */
	GolSearchContent mSearch=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gol_search_layout);
		// When the caller passes no "page" extra, this defaults to 1 and the screen opens on the
		// first tab.
		int page=getIntent().getIntExtra("page", 1);
		init(page);
		
	}

	private void init(int page){
		mContentArray=new ArrayList<GolSearchHome.GolSearchContent>();
		adapter=new SearchAdapter(mContentArray);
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
		pullDownList=(PullDownListView) this.findViewById(R.id.pull_list);
		// Refresh and load-more are off because the only row comes from local text, not from a
		// server.
		pullDownList.setCanLoadMore(false);
		pullDownList.setCanRefresh(false);
		pullDownList.setDividerHeight(0);
		pullDownList.setAdapter(adapter);
		pullDownList.setOnItemClickListener(onItemClick);
		change(page);
	}
	
	TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole field rather than the changed span, and runs on every edit,
			// including deleting the last character, which leaves the row in place with empty
			// text.
			String search=searchEdit.getText().toString();
			if(search==null)
				search="";
			changeContent(search);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is reduced by one before indexing, so a tap reported at position 1
			// picks the single entry at index 0.
			GolSearchContent mContent=mContentArray.get(position-1);
			Intent mIntent=null;
			// currentPage picks both the target screen and the extra key: tab 3 sends the text as
			// "tagName" and the others send it as "content". Any other value leaves mIntent null,
			// so nothing starts.
			switch (currentPage) {
				
				case 1:
					mIntent=new Intent(GolSearchHome.this,ShangFSearch.class);
					mIntent.putExtra("content", mContent.content);
					break;
				case 2:
					mIntent=new Intent(GolSearchHome.this,GolScSearch.class);
					mIntent.putExtra("content", mContent.content);
					break;
				case 3:
					mIntent=new Intent(GolSearchHome.this,TagHome.class);
					mIntent.putExtra("tagName", mContent.content);
					break;
				case 4:
					mIntent=new Intent(GolSearchHome.this,GolYfSearch.class);
					mIntent.putExtra("content", mContent.content);
					break;

			}
			if(mIntent!=null)
				startActivity(mIntent);
		}
	};
	
	View.OnClickListener onCancel=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GolSearchHome.this.finish();
		}
	};
	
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
	
	private void changeContent(String content){
		// Only the first call creates and appends the row; later calls just overwrite its text, so
		// the adapter count stays at one.
		if(mSearch==null){
			mSearch=new GolSearchContent();
			mContentArray.add(mSearch);
		}
		mSearch.content=content;
		// The row object is changed in place, so without this notify the list would keep drawing
		// the old text.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Stores page even when it is outside 1–4; for 1–4, exactly one tab is set selected and the
	 * other three are cleared.
	 */
	private void change(int page){
		currentPage=page;
		switch (page) {
		
			case 1:
				sfButton.setSelected(true);
				scButton.setSelected(false);
				bqButton.setSelected(false);
				yfButton.setSelected(false);
				break;
			case 2:
				sfButton.setSelected(false);
				scButton.setSelected(true);
				bqButton.setSelected(false);
				yfButton.setSelected(false);
				break;
			case 3:
				sfButton.setSelected(false);
				scButton.setSelected(false);
				bqButton.setSelected(true);
				yfButton.setSelected(false);
				break;
			case 4:
				sfButton.setSelected(false);
				scButton.setSelected(false);
				bqButton.setSelected(false);
				yfButton.setSelected(true);
				break;
					
			default:
				break;
		}
	}
	
	/**
	 * Holds the same list reference as the activity, so changes to mContentArray show after
	 * notifyDataSetChanged.
	 */
	private class SearchAdapter extends BaseAdapter{
		ArrayList<GolSearchContent> mArray;
		public SearchAdapter(ArrayList<GolSearchContent> array){
			mArray=array;
		}
		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DrawCell mCell;
			// This is view-holder reuse: a new row inflates the layout, sets the text color once
			// and stores its TextView in the tag, and a recycled row fetches the TextView back
			// without a lookup.
			if(convertView==null){
				mCell=new DrawCell();
				convertView=LayoutInflater.from(GolSearchHome.this).inflate(R.layout.tag_search_cell, null);
				mCell.textView=(TextView) convertView.findViewById(R.id.text);
				mCell.textView.setTextColor(Color.parseColor("#333333"));
				convertView.setTag(mCell);
			}else{
				mCell=(DrawCell) convertView.getTag();
			}
			GolSearchContent mContent=mArray.get(position);
			mCell.textView.setText(mContent.content);
			return convertView;
		}
		class DrawCell{
			TextView textView;
		}
	}
	
	/**
	 * A mutable holder for one query string; the list keeps the same instance while its text
	 * changes.
	 */
	class GolSearchContent{
		String content;
	}
	
}
