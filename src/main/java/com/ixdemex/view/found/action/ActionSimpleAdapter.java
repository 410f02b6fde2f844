/*
 * Adapts a list of ActionSimpleData items to ListView rows. getView inflates a row only when no
 * recycled view is passed in and keeps its widgets in an ActionSimpleView stored as the view's
 * tag. The item at that position then fills the holder through setView. Item ids are positions,
 * and the list is held by reference, so callers must notify the adapter after changing it.
 */
package com.ixdemex.view.found.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.RoundedImageView;

import java.util.ArrayList;

public class ActionSimpleAdapter extends BaseAdapter{
	ArrayList<ActionSimpleData> mArray;
	Context mContext;
	
	public ActionSimpleAdapter(ArrayList<ActionSimpleData> array, Context context){
		this.mArray = array;
		this.mContext = context;
	}
	
	public int getCount() {
		return mArray.size();
	}

	public Object getItem(int index) {
		return mArray.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View view, ViewGroup parent) {
		ActionSimpleView cell;
		if (view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.found_action_layout, null);
			cell = new ActionSimpleView();
			cell.zhuTiImg = (RoundedImageView)view.findViewById(R.id.zhu_ti);
			cell.titleText = (TextView)view.findViewById(R.id.title);
			cell.timeText = (TextView)view.findViewById(R.id.time);
			cell.countText = (TextView)view.findViewById(R.id.count);
			cell.rootView = view;
			view.setTag(cell);
		}else{
			cell = (ActionSimpleView)view.getTag();
		}
		mArray.get(index).setView(cell);
		return view;
	}

}
