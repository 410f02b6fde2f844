/*
 * Fragment that lists a store's comments in four sections, one for each StoreDetail list
 * (getEditComment, getEditHover, getAfterComment, getNewComment), and opens CommentActivity for
 * the store when a section's "all" label is tapped. onCreateView inflates the layout, then init
 * binds the views and listeners, and only then does initData fill the sections, because the views
 * must be found before rows are added. The StoreDetail comes from the one-argument constructor.
 */
package com.ixdemex.view.mall.sj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.domain.Comment;
import com.ixdemex.domain.StoreDetail;

import java.util.ArrayList;

public class JsDisCussionFragment extends Fragment {
	private View rootView;
	/**
	 * Each section has an outer layout that is hidden when its list is empty and an inner content
	 * layout that receives one CommentCellView per comment.
	 */
	LinearLayout editorLayout,editHotLayout,mealedLayout,lastLayout;
	LinearLayout editorConLayout,editHotConLayout,mealedConLayout,lastConLayout;
	/**
	 * Tapping these opens CommentActivity with page 3, 2 and 1 respectively; the editor section
	 * has no such label here.
	 */
	TextView editHotAll,mealedAll,lastAll;
	private StoreDetail storeDetail;
    public JsDisCussionFragment() {
    }

    /**
     * Only this constructor sets storeDetail; an instance made with the empty constructor has
     * none, and initData then hides all four sections.
     */
    public JsDisCussionFragment(StoreDetail storeDetail) {
       this.storeDetail = storeDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.js_comment_layout, container, false);
    	init();
    	initData();
        return rootView;
    }
    
    private void init(){
    	this.editorLayout = (LinearLayout) this.rootView.findViewById(R.id.editor_layout);
    	this.editHotLayout = (LinearLayout) this.rootView.findViewById(R.id.edit_hot_layout);
    	this.mealedLayout = (LinearLayout) this.rootView.findViewById(R.id.mealed_layout);
    	this.lastLayout = (LinearLayout) this.rootView.findViewById(R.id.last_layout);
    	this.editorConLayout = (LinearLayout) this.rootView.findViewById(R.id.editor_content_layout);
    	this.editHotConLayout = (LinearLayout) this.rootView.findViewById(R.id.edit_hot_content_layout);
    	this.mealedConLayout = (LinearLayout) this.rootView.findViewById(R.id.mealed_content_layout);
    	this.lastConLayout = (LinearLayout) this.rootView.findViewById(R.id.last_content_layout);
    	
    	this.editHotAll = (TextView) this.rootView.findViewById(R.id.edit_hot_all_layout);
    	this.mealedAll = (TextView) this.rootView.findViewById(R.id.mealed_all_layout);
    	this.lastAll = (TextView) this.rootView.findViewById(R.id.last_all_layout);
    	
    	this.editHotAll.setOnClickListener(onEditHotAll);
    	this.mealedAll.setOnClickListener(onMealedAll);
    	this.lastAll.setOnClickListener(onLastAll);
    }
    
    
    /**
     * Returns early with every section hidden when there is no StoreDetail; otherwise each list is
     * shown or hidden on its own, so an empty list hides only its own section.
     */
    private void initData(){
    	if(this.storeDetail==null){
    		this.editorLayout.setVisibility(View.GONE);
    		this.editHotLayout.setVisibility(View.GONE);
    		this.mealedLayout.setVisibility(View.GONE);
    		this.lastLayout.setVisibility(View.GONE);
    		return;
    	}
    	ArrayList<Comment> commArray = this.storeDetail.getEditComment();
		if(commArray==null||commArray.size()==0){
			this.editorLayout.setVisibility(View.GONE);
		}else{
			this.editorLayout.setVisibility(View.VISIBLE);
			// Editor rows use the four-argument constructor with true as the third value; the last
			// row gets false as the fourth value and earlier rows get true.
			for(int i=0;i<commArray.size();i++){
				if(i==commArray.size()-1){
					this.editorConLayout.addView(new CommentCellView(this.getActivity(),commArray.get(i),true,false));
				}else{
					this.editorConLayout.addView(new CommentCellView(this.getActivity(),commArray.get(i),true,true));
				}
			}
		}
		commArray = this.storeDetail.getEditHover();
		if(commArray==null||commArray.size()==0){
			this.editHotLayout.setVisibility(View.GONE);
		}else{
			this.editHotLayout.setVisibility(View.VISIBLE);
			// Same pattern as the other sections: the last row gets false and every earlier row
			// true, so two comments give true, false.
			for(int i=0;i<commArray.size();i++){
				if(i==commArray.size()-1){
					this.editHotConLayout.addView(new CommentCellView(this.getActivity(),commArray.get(i),false));
				}else{
					this.editHotConLayout.addView(new CommentCellView(this.getActivity(),commArray.get(i),true));
				}
			}
		}
		commArray = this.storeDetail.getAfterComment();
		if(commArray==null||commArray.size()==0){
			this.mealedLayout.setVisibility(View.GONE);
		}else{
			this.mealedLayout.setVisibility(View.VISIBLE);
			for(int i=0;i<commArray.size();i++){
				if(i==commArray.size()-1){
					this.mealedConLayout.addView(new CommentCellView(this.getActivity(),commArray.get(i),false));
				}else{
					this.mealedConLayout.addView(new CommentCellView(this.getActivity(),commArray.get(i),true));
				}
			}
		}
		commArray = this.storeDetail.getNewComment();
    	if(commArray==null||commArray.size()==0){
			this.lastLayout.setVisibility(View.GONE);
		}else{
			this.lastLayout.setVisibility(View.VISIBLE);
			for(int i=0;i<commArray.size();i++){
				if(i==commArray.size()-1){
					this.lastConLayout.addView(new CommentCellView(this.getActivity(),commArray.get(i),false));
				}else{
					this.lastConLayout.addView(new CommentCellView(this.getActivity(),commArray.get(i),true));
				}
			}
		}
    }

    /**
     * Opens CommentActivity on page 1 for this store's business id, reading storeDetail at click
     * time.
     */
    View.OnClickListener onLastAll = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JsDisCussionFragment.this.getActivity(),CommentActivity.class);
			intent.putExtra("page", 1);
			intent.putExtra("businessId", JsDisCussionFragment.this.storeDetail.getBusiness().getId());
			JsDisCussionFragment.this.startActivity(intent);
		}
	};

    /**
     * Same as onLastAll but with page 2, wired to the label of the getAfterComment section.
     */
    View.OnClickListener onMealedAll = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JsDisCussionFragment.this.getActivity(),CommentActivity.class);
			intent.putExtra("page", 2);
			intent.putExtra("businessId", JsDisCussionFragment.this.storeDetail.getBusiness().getId());
			JsDisCussionFragment.this.startActivity(intent);
		}
	};

    /**
     * Same as onLastAll but with page 3, wired to the label of the getEditHover section.
     */
    View.OnClickListener onEditHotAll = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JsDisCussionFragment.this.getActivity(),CommentActivity.class);
			intent.putExtra("page", 3);
			intent.putExtra("businessId", JsDisCussionFragment.this.storeDetail.getBusiness().getId());
			JsDisCussionFragment.this.startActivity(intent);
		}
	};
	
}
