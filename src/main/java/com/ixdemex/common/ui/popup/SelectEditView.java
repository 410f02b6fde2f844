/*
 * Shows a panel with a selection list above an editor list, attached to and detached from a
 * container by open and close. The selection list is an anonymous subclass whose setSelected
 * forwards each change to onItemSelect, which shows the editor area only when the selected item's
 * integer value is 1. The ok button closes the panel and then passes the selection and the
 * editor's items to onOk. open reloads both lists before attaching.
 */
package com.ixdemex.common.ui.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.common.ui.list.EditorListView;
import com.ixdemex.common.ui.list.SelectListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectEditView {
	private View rootView;
	private TextView titleView;
	private Button backButton, okButton;
	private RelativeLayout container;
	public SelectListView listView;
	public EditorListView editView;
	RelativeLayout editContainer;
	private String title = "请选择";
	private String backTitle = "返回";
	private String okTitle = "完成";

	public SelectEditView(LayoutInflater inflater, RelativeLayout container) {
		rootView = inflater.inflate(R.layout.view_select_edit, null);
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
				// The panel is already detached here, but both lists still hold their data for the
				// callback.
				onOk(listView.getSelList(), editView.getItems());
			}
		});

		RelativeLayout listContainer = (RelativeLayout)rootView.findViewById(R.id.list_select);
		// The third argument false is also passed to the editor list; its meaning lives in those
		// classes.
		listView = new SelectListView(inflater, listContainer, false) {
			@Override
			public void setSelected(Object data, boolean selected) {
				super.setSelected(data, selected);
				SelectEditView.this.onItemSelect(data, selected);
			}
		};

		editContainer = (RelativeLayout)rootView.findViewById(R.id.list_edit);
		editView = new EditorListView(inflater, editContainer, false);

		this.container = container;
	}

	public void setTitle(String title) {
		this.title = title;
		titleView.setText(this.title);
	}

	public void setBackTitle(String backTitle) {
		this.backTitle = backTitle;
		backButton.setText(this.backTitle);
	}

	public void setOkTitle(String okTitle) {
		this.okTitle = okTitle;
		okButton.setText(this.okTitle);
	}

	/**
	 * Applies to both lists; INVISIBLE keeps the ok button's space.
	 */
	public void setIsReadonly(boolean isReadonly) {
		listView.setIsReadonly(isReadonly);
		editView.setIsReadonly(isReadonly);
		okButton.setVisibility(isReadonly?View.INVISIBLE:View.VISIBLE);
	}

	/**
	 * Only selection changes visibility; deselecting leaves the editor area as it was. data must
	 * be a JSONObject, otherwise the cast throws. A value of 1 shows the editor; any other value
	 * hides it while keeping its space.
	 */
	protected void onItemSelect(Object data, boolean selected) {
		if(selected) {
			int domainType = listView.getItemDataInt((JSONObject)data);
			boolean visible = (domainType==1);
			editContainer.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * Default does nothing; override to read the results after the panel closes.
	 */
	protected void onOk(ArrayList selList, ArrayList editList) {}
	
	/**
	 * Reloading on every open refreshes both lists before the panel appears.
	 */
	public void open() {
		listView.reload();
		editView.reload();
		container.addView(rootView);
	}
	public void close() {
		container.removeView(rootView);
	}
}
