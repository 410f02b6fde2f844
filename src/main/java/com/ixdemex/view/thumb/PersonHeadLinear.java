/*
 * A LinearLayout that inflates the user-head layout into itself and can be moved between
 * HorizontalScrollView containers; setParent detaches it from the container it was last added to,
 * then adds it to the new one.
 */
package com.ixdemex.view.thumb;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixdemex.R;

public class PersonHeadLinear extends LinearLayout {
	
	 /**
	  * The container this view was last added to by setParent, or null before the first call.
	  */
	 HorizontalScrollView parent;//定义父容器
	

     public PersonHeadLinear(Context context ,String contentData) {
    	 super(context);
    	 LayoutInflater inflate = (LayoutInflater) getContext()
 				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		 inflate.inflate(R.layout.thumb_user_head_layout, this);
    	 LayoutInflater.from(context);
    	 init();
     }
     private void init() {
    	 
 		
 	}  
	/**
	 * 添加一个父类
	 * @param parent 传递父类参数
	 */
	public void setParent(HorizontalScrollView parent) {
		
		
		// The view is removed from its previous container first, because a view that still has a
		// parent cannot be added to another one.
		if (this.parent!=null) {
			this.parent.removeView(this);//移除父容器原有子类
			this.parent = null ;
		}
		this.parent = parent ;
		// The parent must be non-null. A HorizontalScrollView takes only one direct child.
		this.parent.addView(this);//添加子类
	}
	
	
	
	
}
