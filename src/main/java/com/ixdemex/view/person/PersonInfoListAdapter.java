/*
 * Adapts a list of PersonInformation to person_info_cell_layout rows and delegates all binding to
 * PersonInformation.setView. The list is held by reference, so the owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.ixdemex.view.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;

import java.util.ArrayList;

public class PersonInfoListAdapter extends BaseAdapter{
	ArrayList<PersonInformation> mArray;
	Context mContext;
	
	public PersonInfoListAdapter(ArrayList<PersonInformation> array, Context context){
		mArray = array;
		mContext = context;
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
		PersonInfoCellView viewData;
		// A new row gets its holder built once and stored in the tag, and recycled rows reuse that
		// holder.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.person_info_cell_layout, null);
			viewData = new PersonInfoCellView();
			viewData.headImg = (ImageView) convertView.findViewById(R.id.user_head);
			viewData.userNameText = (TextView) convertView.findViewById(R.id.user_name);
			viewData.addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
			viewData.addressText = (TextView) convertView.findViewById(R.id.address);
			viewData.attendCount = (TextView) convertView.findViewById(R.id.attendCount);
			viewData.thumbCount = (TextView) convertView.findViewById(R.id.thumbCount);
			viewData.attendButton = (Button) convertView.findViewById(R.id.attention);
			convertView.setTag(viewData);
		}else{
			viewData = (PersonInfoCellView) convertView.getTag();
		}
		PersonInformation info = mArray.get(position);
		// setView also re-points the holder's mInformation at this item, which image-download
		// callbacks check before drawing.
		info.setView(viewData);
		return convertView;
	}

}
