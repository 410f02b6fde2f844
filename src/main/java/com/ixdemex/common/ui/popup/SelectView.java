/*
 * Shows a single-selection-list panel that open attaches to a container after reloading the list
 * and close detaches. Overriding setSelected on the list forwards every selection change to
 * onItemSelect, an empty hook. The ok button closes the panel first, then passes the list's
 * selection to onOk; back only closes.
 */
package com.ixdemex.common.ui.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.common.ui.list.SelectListView;

import java.util.ArrayList;

public class SelectView {
	private View rootView;
	private TextView titleView;
	private Button backButton, okButton;
	private RelativeLayout container;
	public SelectListView listView;
	private String title = "请选择";
	private String backTitle = "返回";
	private String okTitle = "完成";

	public SelectView(LayoutInflater inflater, RelativeLayout container) {
		rootView = inflater.inflate(R.layout.view_select, null);
		titleView = (TextView)rootView.findViewById(R.id.title);
		backButton = (Button)rootView.findViewById(R.id.back);
		okButton = (Button)rootView.findViewById(R.id.ok);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
				// Runs after close, so the panel is off screen while the override handles the
				// selection.
				onOk(listView.getSelList());
			}
		});

		RelativeLayout listContainer = (RelativeLayout)rootView.findViewById(R.id.list_select);
		// The anonymous subclass calls super first, so the list's own selection state is updated
		// before onItemSelect sees the change.
		listView = new SelectListView(inflater, listContainer, false) {
			@Override
			public void setSelected(Object data, boolean selected) {
				super.setSelected(data, selected);
				SelectView.this.onItemSelect(data, selected);
			}
		};
		this.container = container;
	}

	public void setTitle(String title) {
		this.title = title;
		titleView.setText(this.title);
	}

	public void setBackTitle(String backTitle) {
		this.backTitle = backTitle;
		backButton.setText(this.backTitle);
		// Removes the back button's drawables, leaving only the new text.
		backButton.setCompoundDrawables(null, null, null, null);
	}

	public void setOkTitle(String okTitle) {
		this.okTitle = okTitle;
		okButton.setText(this.okTitle);
	}

	/**
	 * INVISIBLE keeps the ok button's layout space while preventing confirmation.
	 */
	public void setIsReadonly(boolean isReadonly) {
		listView.setIsReadonly(isReadonly);
		okButton.setVisibility(isReadonly?View.INVISIBLE:View.VISIBLE);
	}

	/**
	 * Called for both selection and deselection; the default does nothing.
	 */
	protected void onItemSelect(Object data, boolean selected) {
	}

	protected void onOk(ArrayList selList) {
	}
	/**
	 * Each open reloads the list, so it reflects current data, and must be paired with close
	 * before opening again.
	 */
	public void open() {
		listView.reload();
		container.addView(rootView);
	}
	public void close() {
		container.removeView(rootView);
	}
}
