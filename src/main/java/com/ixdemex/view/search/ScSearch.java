/*
 * A fragment that searches goods by keyword, page by page, and lists their names. The host passes
 * text through onSearch, which resets to page 1 and sends a request; load-more increments pageNo
 * and asks for the next page of the same keyword. Each request takes a number from requestSeq, and
 * its response is applied only if it is still the newest, so fast typing shows only the results
 * for the latest text.
 */
package com.ixdemex.view.search;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScSearch extends SearchFragment {
	private View parentView;
	LinearLayout progressLayout;
	PullDownListView searchList;
	SearchAdapter adapter;
	ArrayList<GoodsData> mGoodsArray=new ArrayList<GoodsData>();
	int pageNo=1;
	/**
	 * Null until the first onSearch; while it is null, updateFromService sends nothing, so the
	 * call in init leaves the list empty.
	 */
	String search=null;
	/**
	 * Incremented once per request; only the response whose captured seq equals the current value
	 * is applied.
	 */
	int requestSeq=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 parentView=inflater.inflate(R.layout.search_child_layout, container,false);
		 init();		
		 return parentView;
	}
	
	private void init(){
		mGoodsArray.clear();
		adapter=new SearchAdapter(mGoodsArray);
		progressLayout=(LinearLayout) parentView.findViewById(R.id.progress_layout);
		searchList=(PullDownListView) parentView.findViewById(R.id.search_List);
		progressLayout.setVisibility(View.GONE);
		searchList.setAdapter(adapter);
		// Only load-more paging is used here; refresh is off.
		searchList.setCanRefresh(false);
		searchList.setOnItemClickListener(onItemClick);
		searchList.setDividerHeight(0);
		searchList.setOnLoadListener(onLoad);
		pageNo=1;
		search=null;
		updateFromService(search);
	}
	
	AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	};
	
	PullDownListView.OnLoadMoreListener onLoad=new PullDownListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			pageNo++;
			updateFromService(search);
		}
	};
	
	private void updateFromService(String key){
		// A null key means no query yet; the empty string that onSearch can pass still sends a
		// request.
		if(key!=null){
			requestByKey(key);
		}
	}
	
	private void requestByKey(String key){
		// A first page clears the list at once and turns load-more off until the response for the
		// new keyword arrives, which turns it back on.
		if(pageNo==1){
			mGoodsArray.clear();
			adapter.notifyDataSetChanged();
			searchList.setCanLoadMore(false);
			searchList.onLoadMoreComplete();
		}
		// For example, typing "a" sends seq 1 and then "ab" sends seq 2; if the reply to 1 arrives
		// later, 1 differs from 2, so it is dropped and the list is not filled with results for
		// "a".
		final int seq=++requestSeq;
		new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if(seq!=requestSeq){
					return;
				}
				if(msg.getData()!=null){
					if(msg.getCode()==0)
						readData(msg.getData());
				}
				adapter.notifyDataSetChanged();
				if(pageNo==1){
					searchList.onRefreshComplete();
					searchList.setCanLoadMore(true);
				}else{
					searchList.onLoadMoreComplete();
				}
				// A failed later page steps pageNo back so the next load-more asks for the same
				// page again.
				if(msg.getCode()!=0 && pageNo>1) pageNo--;
			}
		}.setUrl("/mallInfoController.do?searchGoodsByKeyword")
		 .addParam("keyword", key)  
		 .addParam("pageNo", String.valueOf(pageNo))  
		 .addParam("userId", AccountService.getUserId()).commit();
	}
	
	/**
	 * Needs "success" to be true and a "goods" array whose items are objects; any exception ends
	 * the loop silently and keeps the goods already added.
	 */
	private void readData(String data){
		if(data==null || data.length()==0){
			return;
		}
		try{
			JSONObject jData=new JSONObject(data);
			boolean success=jData.optBoolean("success");
			if(success){
				JSONArray jsonArray=jData.optJSONArray("goods");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json=jsonArray.getJSONObject(i);
					convertData(json);
				}
			}
		}catch(Exception e){
			
		}
	}
	
	private void convertData(JSONObject json){
		if(json!=null){
			GoodsData data = new GoodsData();
			data.id=json.optString("id");//商品id
			data.name=json.optString("name");//商品名称
			mGoodsArray.add(data);
		}
	}

	/**
	 * Shares mGoodsArray with the fragment, so readData's additions show after
	 * notifyDataSetChanged.
	 */
	private class SearchAdapter extends BaseAdapter{
		ArrayList<GoodsData> mArray;
		public SearchAdapter(ArrayList<GoodsData> array){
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
			if(convertView==null){
				mCell=new DrawCell();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.tag_search_cell, null);
				mCell.textView=(TextView) convertView.findViewById(R.id.text);
				mCell.textView.setTextColor(Color.parseColor("#333333"));
				convertView.setTag(mCell);
			}else{
				mCell=(DrawCell) convertView.getTag();
			}
			GoodsData mContent=mArray.get(position);
			mCell.textView.setText(mContent.name);
			return convertView;
		}
		class DrawCell{
			TextView textView;
		}
	}

	
	private class GoodsData{
		String id;
		String name;
	}

	@Override
	public void onSearch(String search) {
		if(search==null || search.length()==0)
			search="";
		pageNo=1;
		this.search=search;
		updateFromService(search);
	}

}
