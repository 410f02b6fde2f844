/*
 * A multi-picture chooser. onCreate reads the limit, then loadImages fills mPaths with every image
 * file path, newest modification first, before the grid adapter is built on it. Each tap toggles a
 * path in mSelected, refused only when adding would pass the limit. GridAdapter draws a thumbnail
 * and a tick for each path by checking mSelected. Only 完成 writes the selection out; back returns
 * RESULT_CANCELED and leaves Bimp.selectBitmap untouched.
 */
package com.ixdemex.view.pic;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.utils.Bimp;
import com.ixdemex.utils.ImageItem;

import java.util.ArrayList;

/**
 * Picks up to "maxCount" pictures from the device's images, newest first. On 完成 the picked
 * pictures go into Bimp.selectBitmap in the order they were ticked and the result is RESULT_OK.
 */
public class ImageGridActivity extends XetBaseActivity {

	// thumbnails are decoded down to about this many px
	private static final int THUMB_SIDE = 200;

	/**
	 * With no "maxCount" extra, the limit is one picture.
	 */
	private int mMaxCount;
	private ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Holds the ticked paths in tick order. That order is the order Bimp.selectBitmap receives.
	 */
	private ArrayList<String> mSelected = new ArrayList<String>();
	private GridAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_activity);
		mMaxCount = getIntent().getIntExtra("maxCount", 1);
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.ok).setOnClickListener(onOk);

		// The query runs synchronously on this thread, before the adapter exists, so the grid's
		// first getCount already sees every path. A null cursor leaves the grid empty.
		loadImages();
		GridView grid = (GridView) findViewById(R.id.grid);
		mAdapter = new GridAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(onItem);
	}

	private void loadImages() {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		while (cursor.moveToNext()) {
			mPaths.add(cursor.getString(column));
		}
		cursor.close();
	}

	AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String path = mPaths.get(position);
			// Unticking is always allowed. The limit only blocks a new tick: with maxCount 3 and
			// three ticked, a fourth tap shows the toast and returns without a redraw.
			if (mSelected.contains(path)) {
				mSelected.remove(path);
			} else if (mSelected.size() >= mMaxCount) {
				Toast.makeText(ImageGridActivity.this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
				return;
			} else {
				mSelected.add(path);
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	View.OnClickListener onOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing first makes the result replace any earlier pick instead of appending to it.
			// With nothing ticked the list ends empty, but the result is still RESULT_OK.
			Bimp.selectBitmap.clear();
			for (String path : mSelected) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				Bimp.selectBitmap.add(item);
			}
			setResult(RESULT_OK);
			finish();
		}
	};

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, because paths have no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.image_grid_activity_item, parent, false);
			}
			String path = mPaths.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			CheckBox tick = (CheckBox) convertView.findViewById(R.id.tick);
			// the path is the tag, so a recycled cell decodes only when it shows another picture
			if (!path.equals(image.getTag())) {
				image.setTag(path);
				// decodeFile returns null for an unreadable file, which leaves the cell without a
				// picture.
				image.setImageBitmap(decodeThumb(path));
			}
			tick.setChecked(mSelected.contains(path));
			return convertView;
		}
	}

	private Bitmap decodeThumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles while the shorter side at double that sample would still be at least
		// THUMB_SIDE. For 3000x4000 this gives 2, 4, 8 and stops, since 3000/16 is 187, so the
		// thumbnail decodes at 375x500.
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= THUMB_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
