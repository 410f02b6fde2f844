/*
 * Shows a full-size search panel inside a host RelativeLayout and reports the outcome to a
 * subclass. show() clears the host, makes it visible and adds this view. Each edit of the text box
 * then replaces the list's single suggestion with the typed text. Tapping that suggestion hides
 * and empties the host and passes the text to onSearchSuccess; the cancel button does the same but
 * calls onSearchCancel. show() has to run before either of those, because it is the only place
 * that sets the host.
 */
package com.ixdemex.view.found.tag;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.utils.PullDownListView;

import java.util.ArrayList;

public abstract class TagOtherSearch extends LinearLayout {
	/**
	 * Host container, null until show() is called.
	 */
	RelativeLayout parent;

	PullDownListView searchList;
	EditText searchEdit;

	ArrayList<String> mStringArray;

	OtherAdapter adapter;

	/**
	 * Latest text from the edit box; the item click hands on this value rather than reading the
	 * tapped row.
	 */
	String search = "";

	/**
	 * One cell view shared by every row, which is enough because the list never holds more than
	 * one entry.
	 */
	View cellView;
	TextView textView;

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// An empty search is ignored, so a tap does nothing until something has been typed.
			if (search != null && search.length() != 0) {
				TagOtherSearch.this.parent.setVisibility(View.GONE);
				TagOtherSearch.this.parent.removeAllViews();
				onSearchSuccess(search);
			}
		}

	};

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			search = searchEdit.getText().toString();

			// the typed text is offered as the only suggestion
			mStringArray.clear();
			// Clearing first keeps the list at zero or one entries: typing "ab" leaves ["ab"], and
			// deleting all the text leaves an empty list.
			if (search != null && search.length() > 0) {
				mStringArray.add(new String(search));

			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	OnClickListener onCancel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			parent.setVisibility(View.GONE);
			parent.removeAllViews();
			onSearchCancel();
		}

	};

	public TagOtherSearch(Context context) {
		super(context);
		init();
	}

	public abstract void onSearchSuccess(String name);

	public abstract void onSearchCancel();

	private void init() {
		// The list and adapter are built before the watcher is registered at the end, because the
		// watcher fills this list and notifies this adapter.
		mStringArray = new ArrayList<String>();
		adapter = new OtherAdapter(mStringArray);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.tag_food_search_layout, this);
		Button button = (Button) findViewById(R.id.cancel);
		button.setOnClickListener(onCancel);
		searchEdit = (EditText) findViewById(R.id.search_edit);

		searchList = (PullDownListView) findViewById(R.id.search_List);
		searchList.setCanLoadMore(false);
		searchList.setCanRefresh(false);
		searchList.setOnItemClickListener(onItemClick);
		searchList.setAdapter(adapter);
		searchList.setDividerHeight(0);

		searchEdit.addTextChangedListener(watcher);
		// Inflated with no parent, so it is a detached cell that getView hands out for the first
		// row.
		cellView = inflater.inflate(R.layout.tag_search_cell, null);
		textView = (TextView) cellView.findViewById(R.id.text);
		textView.setText("");
		
	}

	public void show(RelativeLayout parent) {
		this.parent = parent;
		this.parent.setVisibility(View.VISIBLE);
		this.parent.removeAllViews();
		// MATCH_PARENT on both axes makes the panel cover the whole host.
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		this.parent.addView(this);
	}

	private class OtherAdapter extends BaseAdapter {

		ArrayList<String> mArray;

		public OtherAdapter(ArrayList<String> array) {
			mArray = array;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With at most one row, the shared cellView is the view normally returned, and its
			// textView receives that row's string.
			View view = convertView == null ? cellView : convertView;
			
			textView.setText(mArray.get(position));

			return view;
		}

		class DrawCell {

			TextView textView;

		}

	}

}
