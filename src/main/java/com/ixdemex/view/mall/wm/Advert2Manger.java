/*
 * Lays out a block of four advert images from a JSON array, sizing each image to a quarter of a
 * strip and tagging it with its index in the array. A shared click listener reads the tag back,
 * looks up the matching entry and opens WmHome with that entry's ID.
 */
package com.ixdemex.view.mall.wm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Advert2Manger extends LinearLayout {

	ArrayList<ImageView> imgs = new ArrayList<ImageView>();
	JSONArray adv2 = new JSONArray();

	public Advert2Manger(Context context, JSONArray adv2) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cell_wm_index_advert2, this);
		this.adv2 = adv2;
		init();
	}

	private void init() {
		imgs.add((ImageView) this.findViewById(R.id.wm_index_adv2_img1));
		imgs.add((ImageView) this.findViewById(R.id.wm_index_adv2_img2));
		imgs.add((ImageView) this.findViewById(R.id.wm_index_adv2_img3));
		imgs.add((ImageView) this.findViewById(R.id.wm_index_adv2_img4));

		// Two images per row with one pixel between them: on a 1080-pixel screen the width is
		// (1080-1)/2 = 539 and the height is (1080*198/414 - 1)/2 = (516 - 1)/2 = 257.
		int width = (XetApplication.getInstance().screenWidth - 1) / 2;
		int height = (XetApplication.getInstance().screenWidth * 198 / 414 - 1) / 2;
		for (int i = 0; i < imgs.size(); i++) {
			ImageView img = imgs.get(i);
			img.setOnClickListener(openAdv);
			img.getLayoutParams().width = width;
			img.getLayoutParams().height = height;

			if (i < adv2.length()) {
				JSONObject jData = adv2.optJSONObject(i);
				img.setTag(i);
				XetApplication.getInstance().loadImage(img,
						jData.optString("PIC_ID"), width, height);
			} else {
				// A tag of -1 marks an image with no matching entry, and the click listener
				// returns early for it.
				img.setTag(-1);
			}
		}
	}

	private OnClickListener openAdv = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int idx = (Integer) v.getTag();
			if (idx < 0 || idx >= adv2.length()) {
				return;
			}
			JSONObject jData = adv2.optJSONObject(idx);
			String advId = jData.optString("ID");
			// Only entries 0 to 2 pass their ID on; the fourth image opens WmHome with an empty
			// adv_id.
			if (idx >= 3) {
				advId = "";
			}
			Intent it = new Intent(getContext(), WmHome.class);
			it.putExtra("adv_id", advId);
			getContext().startActivity(it);
		}
	};

}
