/*
 * Lists editor comments as CommentCellView rows in editor mode, with a divider under every row
 * except the last. A null or empty list hides the whole cell. Rows are appended on each updateData
 * call, so calling it twice shows every comment twice.
 */
package com.ixdemex.view.mall.sj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.domain.Comment;

import java.util.ArrayList;

/**
 * 评论
 */
public class IntroEditorCell extends RelativeLayout {
	LinearLayout editorLayout;
	LinearLayout editorConLayout;
	public IntroEditorCell(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_sj_intro_editor, this);
		init();
	}
	private void init(){
		editorLayout=(LinearLayout)findViewById(R.id.editor_layout);
		editorConLayout=(LinearLayout)findViewById(R.id.editor_content_layout);
	}
	/*
	 * 为评论赋值
	 */
	public void updateData(ArrayList<Comment> commArray){
		if(commArray==null || commArray.size()==0){
			setVisibility(View.GONE);
		}else{
			for(int i=0;i<commArray.size();i++){
				// The last row gets split false so no divider trails the list; with 3 comments,
				// rows 0 and 1 get a divider and row 2 does not.
				if(i==commArray.size()-1){
					editorConLayout.addView(new CommentCellView(getContext(), commArray.get(i),true,false));
				}else{
					editorConLayout.addView(new CommentCellView(getContext(), commArray.get(i),true,true));
				}
			}
		}		
	}
}
