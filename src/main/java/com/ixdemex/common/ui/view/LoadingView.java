/*
 * Holds an inflated loading layout with a tip text. The constructor attaches it to the parent when
 * one is given; show raises it above its siblings with new text, and hide takes it out of layout.
 */
package com.ixdemex.common.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;

public class LoadingView {


	private RelativeLayout rootView;

	private TextView tipText;

	public LoadingView(LayoutInflater inflater, RelativeLayout parent) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.view_loading,
				null);
		tipText = (TextView) rootView.findViewById(R.id.tip_text);

		// With a null parent the layout stays detached, and show and hide only change its
		// visibility.
		if (parent != null) {
			parent.addView(rootView);
		}
	}

	/**
	 * 显示
	 * 
	 * @param text
	 *            文本
	 */
	public void show(String text) {
		if (rootView != null && tipText != null) {
			// 置于最上方
			rootView.bringToFront();
			tipText.setText(text);
			rootView.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}
}
