/*
 * A loading overlay that, when shown, takes over a given RelativeLayout: it clears the container,
 * fills it with itself and sets the tip text. hide removes the overlay and hides the container,
 * and changeTip updates the text while the overlay is shown.
 */
package com.ixdemex.view.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;

public class Loading extends LinearLayout{
	
	private RelativeLayout parent;
	private TextView tip;
	
	public Loading(Context context) {
		super(context);
		init();
	}

	
	private void init(){
		parent=null;
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loading_layout, this);
		tip=(TextView) findViewById(R.id.tip);
	}
	
	
	public void show(RelativeLayout layout,String tip){
		parent=layout;
		if(parent!=null){
			for(int i=0;i<layout.getChildCount();i++){
				// Already shown in this container, so the children and the tip are left unchanged.
				if(layout.getChildAt(i)==this)return;
			}
			parent.setVisibility(VISIBLE);
			parent.removeAllViews();
			parent.setClickable(true);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			this.setLayoutParams(params);
			// Detach from any previous container, since a view that already has a parent cannot be
			// added again.
			ViewParent oldParent=this.getParent();
			if(oldParent instanceof ViewGroup){
				((ViewGroup)oldParent).removeView(this);
			}
			parent.addView(this);
			this.tip.setText(tip);
		}
	}
	
	public void changeTip(String tip){
		this.tip.setText(tip);
	}
	
	public void hide(){
		if(parent!=null){
			parent.removeView(this);
			// Clearing parent makes a second hide a no-op.
			parent.setVisibility(GONE);
			parent=null;
		}
	}
}
