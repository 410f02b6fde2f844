/*
 * Overlay panel for picking a text tag: it fills a host RelativeLayout, lists remembered tags, and
 * reports the choice through the abstract onSearchSuccess or onSearchCancel. Saved tags are read
 * from preferences as JSON of the form {"array":[...]} at construction, and the whole list is
 * written back when an item is tapped. A single reusable TagString mirrors the search box and sits
 * at the top of the list while it has text, so typing a new word and tapping it saves it as a tag.
 * show must be called before any list or cancel callback, because those listeners use the parent
 * it stores.
 */
package com.ixdemex.view.mall.comment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TagSearch extends LinearLayout{
	/**
	 * The one live entry for the typed text; contains and remove on the list compare it by
	 * identity, because TagString does not override equals.
	 */
	TagString search=null;
	RelativeLayout parent;	
	EditText searchEdit;
	PullDownListView searchList;
	ArrayList<TagString> mStringArray;
	OtherAdapter adapter;

	/**
	 * init must run before initData, because initData appends to the list that init creates.
	 */
	public TagSearch(Context context) {
		super(context);
		init();
		initData();
	}
	

	private void initData(){
		// A missing or malformed stored value makes the JSON constructor throw, which leaves the
		// list empty.
		String saveJson=SystemUtil.readPreferences("commTag", "tag");
		try {
			JSONObject jRoot=new JSONObject(saveJson);
			JSONArray jArray=jRoot.optJSONArray("array");
			if(jArray==null){return;}
			for(int i=0;i<jArray.length();i++){
				TagString ts=new TagString();
				ts.value=jArray.optString(i);
				mStringArray.add(ts);
			}
		} catch (Exception e) {}

	}
	
	private void saveData(){
		JSONObject json=new JSONObject();
		try {
			JSONArray jArray=new JSONArray();
			json.put("array", jArray);
			for(int i=0;i<mStringArray.size();i++){
				jArray.put(mStringArray.get(i).value);
			}
		} catch (Exception e) {}
		String saveData=json.toString();		
		SystemUtil.writePreferences("commTag","tag", saveData);
	}
	
	private void init(){
		search=new TagString();
		mStringArray=new ArrayList<TagString>();
		adapter=new OtherAdapter(mStringArray);
		LayoutInflater.from(getContext()).inflate(R.layout.tag_food_search_layout, this);
		Button b=(Button)findViewById(R.id.cancel);
		b.setOnClickListener(onCancel);
		searchEdit=(EditText)findViewById(R.id.search_edit);
		searchList=(PullDownListView)findViewById(R.id.search_List);
		searchList.setCanLoadMore(false);
		searchList.setCanRefresh(false);
		searchList.setOnItemClickListener(onItemClick);
		searchList.setAdapter(adapter);
		searchList.setDividerHeight(0);
		searchEdit.addTextChangedListener(watcher);
	}
	
	public void show(RelativeLayout parent){
		this.parent=parent;
		parent.setVisibility(View.VISIBLE);
		parent.removeAllViews();
		// Fills the whole host, replacing whatever views it held.
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this);
	}	
	
	OnItemClickListener onItemClick=new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			// positions are shifted by one for the list's header row
			TagString ts=mStringArray.get(position-1);
			parent.setVisibility(View.GONE);
			parent.removeAllViews();
			// Saves the whole list, including the typed entry whenever it is present, so a newly
			// typed tag is remembered once it has been chosen.
			saveData();
			onSearchSuccess(ts.value);
		}};

	TextWatcher watcher=new TextWatcher(){

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		search.value=searchEdit.getText().toString();
		// The entry is put at index 0 when the text is non-empty or the entry is absent, and
		// removed only when the text is empty and the entry is present. Typing "tea" inserts it
		// once at the top; clearing the box removes it. An empty box with the entry absent still
		// inserts it, which shows a blank row.
		if((search.value!=null&&search.value.length()!=0)||!mStringArray.contains(search)){
			if(!mStringArray.contains(search)){
				mStringArray.add(0,search);
			}
		}
		else{
			mStringArray.remove(search);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}};

	OnClickListener onCancel=new OnClickListener(){
		@Override
		public void onClick(View v) {			
			parent.setVisibility(View.GONE);
			parent.removeAllViews();
			onSearchCancel();
		}};

	/**
	 * Wraps the same list object that TagSearch edits, so notifyDataSetChanged is enough to show
	 * inserts and removals.
	 */
	private class OtherAdapter extends BaseAdapter{
		ArrayList<TagString> mArray;
		public OtherAdapter(ArrayList<TagString> array){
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

		@Override
		public View getView(int position, View v, ViewGroup container) {
			CellView cell;
			if(v==null){
				cell=new CellView();
				v=LayoutInflater.from(getContext()).inflate(R.layout.tag_search_cell, null);
				cell.text=(TextView)v.findViewById(R.id.text);
				TextView fg=(TextView)v.findViewById(R.id.text_flag);
				fg.setVisibility(View.VISIBLE);
				v.setTag(cell);
			}
			else{
				cell=(CellView)v.getTag();
			}
			cell.text.setText(mArray.get(position).value);
			return v;
		}
		class CellView{
			TextView text;
		}
	}

	private class TagString{
		String value;
	}

	public abstract void onSearchSuccess(String text);
	public abstract void onSearchCancel();
}
