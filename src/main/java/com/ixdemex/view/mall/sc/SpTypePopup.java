/*
 * Shows a full-width drop-down list of sort categories under an anchor view, and opens the SpHome
 * screen for the row the user taps. A caller gets a TypeSxPopupBuilder from builder(), hands it
 * the category list through setInitMap, and then calls show, which forwards to showMenu. Only at
 * that point is the layout inflated, one row built per JSON object and the PopupWindow created.
 * Each row takes its label from CSORT_NAME. A click dismisses the popup and passes CSORT and
 * CSORT_NAME on to the new activity.
 */
package com.ixdemex.view.mall.sc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdemex.R;

import java.util.List;

import org.json.JSONObject;

//菜单操作popup
public class SpTypePopup {
	/**
	 * Created anew by each showMenu call; the row click handler dismisses whichever window this
	 * field holds at that moment.
	 */
	protected PopupWindow mPopupWindow = null;
	protected Context mContext = null;
	/**
	 * Static; builder() does not store the new builder here, and a row click sets it to null.
	 */
	private static TypeSxPopupBuilder mBuilder;

	
	private SpTypePopup(Context context){
		this.mContext = context;
	}
	
	/**
	 * Every call creates a new popup and builder; the caller holds the only reference to it.
	 */
	public static TypeSxPopupBuilder builder(Context context){
		
		return new TypeSxPopupBuilder(context);
	}
	
	LinearLayout layout;
	ScrollView scrollView;
	
	List<JSONObject> list;

	public static class TypeSxPopupBuilder {
		SpTypePopup mPopup;

		public TypeSxPopupBuilder(Context context){
			mPopup = new SpTypePopup(context);
		}
		
		/**
		 * Only stores the list; rows are built from it later, when show runs DrawContent.
		 */
		public TypeSxPopupBuilder setInitMap(List<JSONObject> list){
			mPopup.setInitMap(list);
			return this;

		}
		
		/**
		 * A null anchor makes this do nothing, because showMenu checks the view before building
		 * anything.
		 */
		public void show(View view){
			mPopup.showMenu(view);
		}
	}
	public void setInitMap(List<JSONObject> list){
		this.list=list;
	}
	private void DrawContent() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.wm_sx_layout, null);
		layout = (LinearLayout) view.findViewById(R.id.sx_layout);
		scrollView = (ScrollView) view.findViewById(R.id.sx_scroll);
		load();
		
		// Width and height are set again below with the same values. The empty BitmapDrawable
		// background, together with the outside-touchable and focusable flags, lets a tap outside
		// the popup or the back key close it.
		mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,false);

		mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

	}
	private void load(){
		// With a null or empty list the popup still opens, but it has no rows, and the scroll view
		// keeps its height from the layout file.
		if (list == null || list.size() == 0)
			return;
		final float scale = layout.getResources().getDisplayMetrics().density;
		for (int i = 0; i < list.size(); i++) {
			JSONObject obj = list.get(i);
			// The TypeData constructor appends the row to layout itself, so rows appear in list
			// order.
			layout.setTag(new TypeData(layout.getContext(), layout).setMap(obj));
		}
		// Up to five rows, the scroll view wraps its content. From six rows on, its height is
		// capped at 180 dp, for example 360 px at density 2.0, and the remaining rows scroll.
		if(list.size()<6){
			LinearLayout.LayoutParams scrParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
			scrollView.setLayoutParams(scrParams);
		}else {
			LinearLayout.LayoutParams  scrParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(180*scale));  
			scrollView.setLayoutParams(scrParams);
		}
	}
	/**
	 * One tappable row of the popup; constructing it inflates the cell layout into itself and adds
	 * itself to the parent list layout.
	 */
	private class TypeData extends LinearLayout {
		private ImageView state;
		private TextView nameText;
		private Boolean hover;
		JSONObject mData;

		public TypeData(Context context,final LinearLayout layout) {
			super(context);
			init(LayoutInflater.from(context),layout);
		}

		private void init(LayoutInflater inflater,LinearLayout layout) {
			inflater.inflate(R.layout.wm_sx_cell_view, this);
			layout.addView(this);
			nameText = (TextView) findViewById(R.id.name);
			state = (ImageView) findViewById(R.id.state);
			state.setVisibility(View.GONE);
			this.setClickable(true);
			this.setOnClickListener(onClick);
		}
		/**
		 * Must run before the row can be clicked, because the click handler reads the intent
		 * extras from mData.
		 */
		public TypeData setMap(JSONObject data) {
			this.mData = data;
			loadData();
			return this;
		}
		private void loadData(){
			// A null map leaves the row with an empty label instead of a stale one.
			if(mData!=null){
				nameText.setText(mData.optString("CSORT_NAME"));
			}else {
				nameText.setText("");
			}
			
		}
		//点击监听
				private View.OnClickListener onClick = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Dismisses the popup through the enclosing SpTypePopup instance that
						// built this row.
						SpTypePopup.this.mPopupWindow.dismiss();
						mBuilder = null;
						// The extras tell SpHome which sort id and title to show, and which
						// endpoints list the goods and count them.
						Intent intent = new Intent(getContext(),SpHome.class);
						intent.putExtra("id", mData.optString("CSORT"));
						intent.putExtra("title", mData.optString("CSORT_NAME"));
						intent.putExtra("url", "mallInfoController.do?getGoodsBySort");//传递url的文件名字
						intent.putExtra("idName", "sort");//查询字段的英文名称
						intent.putExtra("countUrl", "mallInfoController.do?getGoodsCountBySort");//传递指定页面数据总数url
						getContext().startActivity(intent);
						
					}
				};
	}
	/**
	 * Each call inflates a fresh layout and builds a new PopupWindow from the list currently
	 * stored.
	 */
	public void showMenu(View view) {

		if (view != null) {
			DrawContent();
			mPopupWindow.showAsDropDown(view, 0, 0);
		}
	}
}
