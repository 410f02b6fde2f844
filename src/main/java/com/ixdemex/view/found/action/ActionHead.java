/*
 * Custom header view for a tag: it inflates action_head_layout and keeps its child views in public
 * fields. It has two tabs ("jx" and "all"). Tapping a tab marks it selected, clears the other, and
 * calls the matching public listener with a null view. updateData fills the info block from a
 * TagIntroduction and collapses the description to two lines, with an arrow that toggles it open.
 * Owners set jxClick, allClick and arrowClick; any left null is skipped.
 */
package com.ixdemex.view.found.action;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.domain.TagIntroduction;

public class ActionHead extends LinearLayout{
	
	public TextView countText;
	public TextView timeText;
	public TextView descriptionText;
	public ImageView arrowImg;
	public LinearLayout infoLayout;
	public LinearLayout jxLayout;
	public LinearLayout allLayout;
	public TextView jxText;
	public TextView allText;
	
	public ActionHead(Context context) {
		super(context);
		init();
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.action_head_layout, this);
		
		infoLayout = (LinearLayout) findViewById(R.id.action_head_info);
		countText = (TextView) findViewById(R.id.action_head_count);
		timeText = (TextView) findViewById(R.id.action_head_time);
		descriptionText = (TextView) findViewById(R.id.action_head_description);
		arrowImg = (ImageView) findViewById(R.id.action_head_arrow);
		jxLayout = (LinearLayout) findViewById(R.id.action_head_jx);
		allLayout = (LinearLayout) findViewById(R.id.action_head_all);
		jxText = (TextView) findViewById(R.id.action_head_jx_text);
		allText = (TextView) findViewById(R.id.action_head_all_text);
		
		
		// Selection is flipped before the listener runs, so the listener sees the new tab state.
		jxLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jxText.setSelected(true);
				allText.setSelected(false);
				if (jxClick != null)
					jxClick.onClick(null);
			}
		});
		
		allLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jxText.setSelected(false);
				allText.setSelected(true);
				if (allClick != null)
					allClick.onClick(null);
			}
		});
	}

	/**
	 * Public so the owner can assign them after construction; a null listener means taps only
	 * change selection.
	 */
	public OnClickListener jxClick = null;
	public OnClickListener allClick = null;
	
	public void updateData(final TagIntroduction introduction){
		// With no description, the whole info block is hidden and the count and time are not
		// updated.
		if (introduction.description == null || introduction.description.isEmpty())
			infoLayout.setVisibility(View.GONE);
		else{
			infoLayout.setVisibility(View.VISIBLE);
			
			countText.setText(introduction.tagCount+"人参加");
			// Three cases: empty time gives blank text; exactly the ended literal is shown as is
			// in red; any other value gets the end suffix and white text.
			if (introduction.endTimeStr == null || introduction.endTimeStr.isEmpty()){
				timeText.setText("");
			}else if (introduction.endTimeStr.equalsIgnoreCase("已结束")){
				timeText.setText(introduction.endTimeStr);
				timeText.setTextColor(Color.RED);
			}else{
				timeText.setText(introduction.endTimeStr+"结束");
				timeText.setTextColor(Color.WHITE);
			}
			
			descriptionText.setText(introduction.description);
			// Line count is only known after layout, so the arrow is decided in a posted task
			descriptionText.post(new Runnable(){
				@Override
				public void run() {
					if (descriptionText.getLineCount() > 2)
						arrowImg.setVisibility(View.VISIBLE);
					else
						arrowImg.setVisibility(View.INVISIBLE);
					
					// The two-line limit is set only after the full line count is read, so the
					// check counts the whole text.
					descriptionText.setMaxLines(2);
				} 
			});
			
			// The listener is replaced on every updateData. When selected, the description allows
			// up to 519 lines; otherwise it falls back to 2. arrowClick is told after the change.
			arrowImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					arrowImg.setSelected(!arrowImg.isSelected());
					descriptionText.setMaxLines(arrowImg.isSelected() ? 519 : 2);
					if (arrowClick!=null)
						arrowClick.onClick(v);
				}
			});
		}
	}
	
	/**
	 * Same effect as tapping the jx tab, for selecting it from code.
	 */
	public void showJX(){
		jxText.setSelected(true);
		allText.setSelected(false);
		if (jxClick != null)
			jxClick.onClick(null);
	}
	
	public OnClickListener arrowClick = null;
}
