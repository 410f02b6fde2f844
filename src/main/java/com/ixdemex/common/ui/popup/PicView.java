/*
 * Shows an editable grid of pictures as a panel that open attaches to the given container and
 * close detaches. Each cell is either a picture, loaded from a remote id or held as a bitmap, or
 * an add cell that opens a picker whose choices call the camera and localCamera hooks. Deleting a
 * picture that came from an id records that id in removeIds. The ok button hands removeIds and the
 * live item list to onOk and leaves closing to the override.
 */
package com.ixdemex.common.ui.popup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.common.Defines;
import com.ixdemex.common.ui.custom.CustomFragmentActivity;
import com.ixdemex.common.ui.image.SmartImageView;

import java.util.ArrayList;

public class PicView {
	private View rootView;
	private TextView titleView;
	private Button bkButton, okButton;
	private RelativeLayout container;
	private GridView gridView;
	public GridAdapter adapter;
	private LayoutInflater inflater;
	private String title = "请选择";
	private boolean isReadonly = false;
	/**
	 * Checked only when the add cell is tapped; pictures added through setPicIds or addImage are
	 * not limited by it.
	 */
	private int maxCount = 1;
	/**
	 * Gets the picId of each id-based picture the user deletes; bitmap pictures leave no entry.
	 * Nothing in this class clears it.
	 */
	private ArrayList<String> removeIds = new ArrayList<String>(); 

	public int getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	public PicView(LayoutInflater inflater, RelativeLayout container) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.view_pic, null);
		bkButton = (Button)rootView.findViewById(R.id.back);
		titleView = (TextView)rootView.findViewById(R.id.title);
		okButton = (Button)rootView.findViewById(R.id.ok);

		adapter = new GridAdapter();
		gridView = (GridView)rootView.findViewById(R.id.pic_gridview);
		gridView.setAdapter(adapter);
		bkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The adapter's own list is passed, not a copy, so changes an override makes to it
				// show up in the grid.
				onOk(removeIds, adapter.mItems);
			}
		});

		this.container = container;
	}

	/**
	 * Appends one picture cell per comma-separated id after any cells already present; null or
	 * empty input adds nothing. Call addButton afterwards if the add cell should come last.
	 */
	public void setPicIds(String picIds, Boolean canModify) {
		if(picIds!=null && picIds.length()>0) {
			String[] ids = picIds.split(",");
			for (int i = 0; i < ids.length; i++) {
				adapter.addImage(ids[i], canModify);
			}
		}
	}

	public void setTitle(String title) {
		this.title = title;
		titleView.setText(this.title);
	}

	/**
	 * INVISIBLE keeps the ok button's space in the layout. Remove buttons read the flag only when
	 * a cell is drawn, so set it before the grid renders.
	 */
	public void setIsReadonly(boolean isReadonly) {
		this.isReadonly = isReadonly;
		okButton.setVisibility(isReadonly?View.INVISIBLE:View.VISIBLE);
	}

	public class GridAdapter extends BaseAdapter {

		public class Item{
			public boolean isAdd;
			public Bitmap bitmap;
			public String picId;
			public Boolean canModify;
		}

		/**
		 * List order is grid order; getView and getItemId use the list index.
		 */
		private ArrayList<Item> mItems = new ArrayList<Item>();

		/**
		 * The add-cell limit check subtracts exactly one from the list size, so this should be
		 * called once.
		 */
		public void addButton() {
			Item item = new Item();
			item.isAdd = true;
			mItems.add(item);
		}

		public void addImage(String picId, Boolean canModify) {
			Item item = new Item();
			item.isAdd = false;
			item.picId = picId;
			item.bitmap = null;
			item.canModify = canModify;
			mItems.add(item);
		}

		public void addImage(Bitmap bitmap, Boolean canModify) {
			Item item = new Item();
			item.isAdd = false;
			item.picId = null;
			item.bitmap = bitmap;
			item.canModify = canModify;
			mItems.add(item);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell may still carry the other kind's visibility and listeners, so each
			// branch below sets both.
			View view = convertView;
			if(convertView==null) {
				view = inflater.inflate(R.layout.cell_pic, null);
			}

			SmartImageView image = (SmartImageView)view.findViewById(R.id.pic_image);
			Button add = (Button)view.findViewById(R.id.pic_add);

			RelativeLayout remove_container = (RelativeLayout)view.findViewById(R.id.pic_remove_container);
			Button remove = (Button)view.findViewById(R.id.pic_remove);

			final Item item = (Item)getItem(position);
			if(item.isAdd) {
				image.setVisibility(View.GONE);
				remove_container.setVisibility(View.GONE);
				add.setVisibility(View.VISIBLE);
				// With maxCount 3 and three pictures plus the add cell, the size is 4, 4 minus 1
				// is 3, and the tip is shown instead of the picker. The current activity must be a
				// CustomFragmentActivity for the tip cast to succeed.
				add.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// the add button itself occupies one slot in mItems
						if((mItems.size()-1)>=maxCount){
							((CustomFragmentActivity)XetApplication.getInstance().curActivity).showTip("无法上传更多图片！");
						}else{
							PicPopup.builder(XetApplication.getInstance().curActivity).setOnResultListener(new PicPopup.OnResult() {
								@Override
								public void onPhotograph() {
									camera();
								}
								@Override
								public void onCancel() {
								}
								@Override
								public void onLocal() {
									localCamera();
								}
							}).show();
						}
					}
				});
			}else{
				if(item.bitmap!=null) {
					image.setImageBitmap(item.bitmap);
				}
				else {
					// Requests the picture at a 100 by 100 size for the grid cell.
					image.setImageUrl(Defines.getPicUrl(item.picId, 100, 100));
				}

				image.setVisibility(View.VISIBLE);
				
				if(isReadonly) {
					remove_container.setVisibility(View.GONE);
				}
				else {
					remove_container.setVisibility(View.VISIBLE);
					remove.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// The negative button performs the deletion; the positive button only
							// dismisses the dialog.
							new AlertDialog.Builder(XetApplication.getInstance().curActivity)
							.setMessage("是否真的要删除图片吗？")
							.setPositiveButton("否", null)
							.setNegativeButton("是", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(
										DialogInterface arg0, int arg1) {
									// A null picId means the picture was added as a bitmap and has
									// nothing to report as removed.
									if(item.picId!=null) {
										removeIds.add(item.picId);
									}
									// Item does not override equals, so this removes this exact
									// cell even if another holds the same id.
									mItems.remove(item);
									notifyDataSetChanged();
								}
							}).create().show();
						}
					});
				}

				add.setVisibility(View.GONE);
				// Clears any add listener left on a recycled view so a hidden add button cannot
				// open the picker.
				add.setOnClickListener(null);
			}

			return view;
		}
	}

	/**
	 * Called by the ok button without closing the panel; the default does nothing.
	 */
	protected void onOk(ArrayList<String> removeIds, ArrayList<GridAdapter.Item> items) {
	}
	/**
	 * Each open must be followed by close before the next open, since a view can have only one
	 * parent.
	 */
	public void open() {
		container.addView(rootView);
	}
	public void close() {
		container.removeView(rootView);
	}
	/**
	 * Left empty here; an override supplies the picture and adds it to the adapter.
	 */
	protected void camera() {
	}
	protected void localCamera() {
	}
}
