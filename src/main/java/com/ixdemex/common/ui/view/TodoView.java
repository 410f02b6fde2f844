/*
 * Inflates a placeholder layout, adds it to the parent when constructed, and switches it between
 * visible and gone.
 */
package com.ixdemex.common.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdemex.R;

public class TodoView {

	RelativeLayout todoView;

	public TodoView(LayoutInflater inflater, RelativeLayout parent) {
		// Inflated with no root, so the parent supplies the layout params on addView.
		todoView = (RelativeLayout) inflater.inflate(R.layout.view_todo, null);

		parent.addView(todoView);
	}

	/** 显示 */
	public void show() {
		if (todoView != null)
			todoView.setVisibility(View.VISIBLE);
	}

	/** 隐藏 */
	public void hide() {
		if (todoView != null)
			todoView.setVisibility(View.GONE);
	}
}
