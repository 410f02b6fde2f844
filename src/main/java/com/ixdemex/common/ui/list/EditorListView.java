/*
 * Form-style list built on NavListView in which each row is a JSONObject whose "type" picks an
 * editor when tapped: a text or number dialog, a map pin picker, a time picker or a memo popup.
 * Each editor stores the chosen value with setItemData and then calls onEditItem, which by default
 * refreshes the row through updateItem. Popups attach to the current activity's content root, so
 * that activity must be a CustomFragmentActivity. isReadonly blocks text, number and time editing,
 * while map and memo still open in read-only mode.
 */
package com.ixdemex.common.ui.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.common.ui.custom.CustomFragmentActivity;
import com.ixdemex.common.ui.popup.DateTimeSelectView;
import com.ixdemex.common.ui.popup.MapPinView;
import com.ixdemex.common.ui.popup.MemoView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;

public class EditorListView extends NavListView {
	/**
	 * These strings are compared with equals against an item's "type"; types with no branch in
	 * onItemClick do nothing when tapped.
	 */
	public final static String EDITOR_TYPE_NULL = "null";
	public final static String EDITOR_TYPE_TEXT = "text";
	public final static String EDITOR_TYPE_NUMBER = "umber";
	public final static String EDITOR_TYPE_RADIO = "radio";
	public final static String EDITOR_TYPE_SELECT = "select";
	public final static String EDITOR_TYPE_MAP = "map";
	public final static String EDITOR_TYPE_DATE = "date";
	public final static String EDITOR_TYPE_TIME = "time";
	public final static String EDITOR_TYPE_MEMO = "memo";
	public final static String EDITOR_TYPE_IMAGE = "image";
	public final static String EDITOR_TYPE_IMAGE_SINGLE = "image_single";
	
	private LayoutInflater inflater;
	
	public EditorListView(LayoutInflater flater, RelativeLayout parentView, boolean hasHead)
	{
		super(flater, parentView, hasHead);
		inflater = flater;
	}
	
	/**
	 * Passes null and -1 for the two extra arguments of the longer addItem.
	 */
	public JSONObject addItem(String title, boolean required, String type, String request, Object value0, Object value1) { return addItem(title, null, -1, required, type, request, value0, value1); }
	public JSONObject addItem(String title, boolean required, String type, String request, Object value0) { return addItem(title, required, type, request, value0, null); }
	/**
	 * Throws ClassCastException if the item's data holds something other than a LatLng.
	 */
	public LatLng getItemDataLatLng(JSONObject item){ return (LatLng)getItemData(item); }
	
	/**
	 * Returns the list field itself, so changes made by callers affect this view.
	 */
	public ArrayList getItems(){return listData;}
	
	@Override
	protected void onItemData(Object data) {
		JSONObject item = (JSONObject)data;
		// Each row shows the string form of its data as its value.
		setItemValue(item, getItemDataString(item));
	}
	
	@Override
	public void onItemClick(String clickType, final Object param, Object data, HashMap clickData) {
		
		final JSONObject item = (JSONObject)data;
		// optString gives an empty string when "type" is absent, so no branch matches and the tap
		// is ignored.
		String type = item.optString("type");
		
		if(EDITOR_TYPE_TEXT.equals(type))         { if(!isReadonly) editText(item, InputType.TYPE_CLASS_TEXT); }
		else if(EDITOR_TYPE_NUMBER.equals(type))  { if(!isReadonly) editText(item, InputType.TYPE_CLASS_NUMBER); }
		else if(EDITOR_TYPE_MAP.equals(type))     { 
			// Throws ClassCastException if the current activity is not a CustomFragmentActivity.
			CustomFragmentActivity fa = (CustomFragmentActivity)XetApplication.getInstance().curActivity;
			MapPinView mv = new MapPinView(inflater, fa.getContentView()) {
				@Override
				protected void onOk(LatLng data) {
					// A null location is ignored and the item keeps its existing data.
					if(data!=null) { setItemData(item, data); onEditItem(item); }
				}
			};
			// Centers on the item's current "data", which is null when the key is absent.
			mv.setCenter((LatLng)item.opt("data"));
			mv.setIsReadonly(isReadonly);
			mv.open();
		}
		else if(EDITOR_TYPE_TIME.equals(type))    { 
			// When read-only, tapping a time row does nothing.
			if(!isReadonly) {
				CustomFragmentActivity fa = (CustomFragmentActivity)XetApplication.getInstance().curActivity;
				DateTimeSelectView dtv = new DateTimeSelectView(inflater, fa.getContentView()) {
					@Override
					protected void onOk(GregorianCalendar gc) { setItemData(item, gc); onEditItem(item); }
				};
				dtv.setIsDate(false);
				// The stored data must be a GregorianCalendar or null, or this cast throws.
				dtv.setCurTime((GregorianCalendar)getItemData(item));
				dtv.setTitle(getItemTitle(item));
				dtv.open();
			}
		}
		else if(EDITOR_TYPE_MEMO.equals(type))    { 
			CustomFragmentActivity fa = (CustomFragmentActivity)XetApplication.getInstance().curActivity;
			MemoView mv = new MemoView(inflater, fa.getContentView()) {
				@Override
				protected void onOk(String memo) { setItemData(item, memo); onEditItem(item); }
			};
			mv.setCurText(getItemDataString(item));
			mv.setTitle(getItemTitle(item));
			// Read-only mode still opens the memo so its text can be viewed.
			mv.setIsReadonly(isReadonly);
			mv.open();
		}
	}
	
	/**
	 * Subclasses can override this to react to an edit; overriding without calling updateItem
	 * leaves the row showing the old value.
	 */
	protected void onEditItem(JSONObject jo) { updateItem(jo); }
	
	private void editText(final JSONObject item, int inputType) {
		Context context = XetApplication.getInstance().curActivity;
		RelativeLayout root = new RelativeLayout(context);
		// setPadding takes raw pixels, so this margin does not scale with screen density.
		root.setPadding(19, 19, 19, 19);
		final EditText input = new EditText(context);
		input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		input.setInputType(inputType);
		input.setBackgroundResource(R.drawable.round_input_bk);
		input.setSingleLine(true);
		// The dialog is prefilled from the item's "value" field, and selectAll lets typed text
		// replace it.
		input.setText(item.optString("value"));
		input.selectAll();
		root.addView(input);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(item.optString("title"))
			.setView(root)
			.setPositiveButton("取消", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {} })
			.setNegativeButton("确定", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editTextOK(item, input);
				} })
				.create();
		dialog.show();
		// The keyboard's Done key also commits the text, so it gives a second way to confirm.
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					// Dismissing before committing closes the dialog; returning false leaves the
					// event to the default handling.
					dialog.dismiss();
					editTextOK(item, input);
				}
				return false;
			}
		});
	}

	private void editTextOK(JSONObject item, EditText editText) {
		// No validation happens here: empty text is stored as an empty string, and number rows
		// store a String too.
		String val = editText.getText().toString();
		
		setItemData(item, val);
		onEditItem(item);
	}
}
