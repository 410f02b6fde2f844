/*
 * Shows a store's newest comments as a stack of CommentCellView rows inside an inflated layout,
 * and opens CommentActivity on page 1 for that store when the last_all_layout area is tapped.
 * updateData supplies the StoreDetail that the click handler reads later, so it must run before
 * any tap.
 */
package com.ixdemex.view.mall.sj;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.domain.Comment;
import com.ixdemex.domain.StoreDetail;

import java.util.ArrayList;

public class IntroNewsCell extends RelativeLayout{

	LinearLayout newsLayout,newsConLayout;
	StoreDetail storeDetail;
	public IntroNewsCell(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_sj_intro_news, this);
		init();
	}

	private void init(){
		this.newsLayout = (LinearLayout) this.findViewById(R.id.last_layout);
		this.newsConLayout = (LinearLayout) this.findViewById(R.id.last_content_layout);
		this.findViewById(R.id.last_all_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CommentActivity.class);
				intent.putExtra("page", 1);
				intent.putExtra("businessId", IntroNewsCell.this.storeDetail.getBusiness().getId());
				getContext().startActivity(intent);
			}
		});
	}
	
	/**
	 * Hides the whole cell when the list is null or empty. Otherwise it appends one row per
	 * comment to any rows already present, passing false for the last row and true for the rest,
	 * so three comments give true, true, false.
	 */
	public void updateData(StoreDetail storeDetail){

		this.storeDetail = storeDetail;
		ArrayList<Comment> commArray = storeDetail.getNewComment();
		if(commArray==null||commArray.size()==0){
			this.setVisibility(View.GONE);
		}else{
			for(int i=0;i<commArray.size();i++){
				if(i==commArray.size()-1){
					this.newsConLayout.addView(new CommentCellView(this.getContext(),commArray.get(i),false));
				}else{
					this.newsConLayout.addView(new CommentCellView(this.getContext(),commArray.get(i),true));
				}
			}
		}
	}
}
