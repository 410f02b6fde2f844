/*
 * Wraps an inflated empty-state layout holding an image and a text, and attaches it to the given
 * parent when constructed. The setters fill the image and the text, and show switches the whole
 * layout between visible and gone.
 */
package com.ixdemex.common.ui.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;

public class EmptyView {
	/** 根视图 */
	private RelativeLayout rootView;
	/** 图片 */
	private ImageView imageView;
	/** 文本 */
	private TextView textView;

	public EmptyView(LayoutInflater inflater, RelativeLayout parent) {
		// Inflated with no root, so the layout takes the parent's default layout params when it is
		// added below.
		rootView = (RelativeLayout) inflater.inflate(R.layout.view_empty, null);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		textView = (TextView) rootView.findViewById(R.id.text);

		parent.addView(rootView);
	}

	/**
	 * Package-private, so only classes in this package can reach the root view.
	 */
	View getView() {
		return rootView;
	}

	public void setImage(Bitmap bmp) {
		if (imageView != null) {
			imageView.setImageBitmap(bmp);
		}
	}

	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	public void show(boolean show) {
		if (rootView != null) {
			rootView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
