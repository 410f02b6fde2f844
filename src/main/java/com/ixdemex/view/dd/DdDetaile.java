/*
 * An activity that shows one entry passed as a JSON string in the "detail" extra. It closes itself
 * when the extra is missing, empty or not valid JSON. init adds one CaiDan row for each element of
 * the object's "detail" array. Each row takes its picture from a local cache folder, or downloads
 * it there first.
 */
package com.ixdemex.view.dd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdDetaile extends Activity {
	JSONObject mJD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dd_detail_layout);
		String dd = getIntent().getStringExtra("detail");
		if (dd == null || dd.length() <= 0) {
			finish();
		} else {
			// Both a parse failure and any exception thrown by init close the activity.
			try {
				mJD = new JSONObject(dd);
				init();
			} catch (Exception e) {
				finish();
			}
		}

	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.detail_layout);
		JSONArray jsonArray = mJD.optJSONArray("detail");
		// A missing or empty array hides the list container.
		if (null == jsonArray || jsonArray.length() == 0) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < jsonArray.length(); i++) {
				layout.addView(new CaiDan(layout.getContext(), jsonArray
						.optJSONObject(i)));
			}
		}
	}
	View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}

	};

	/**
	 * One row built from one array element: name, amount and price text plus a picture sized at
	 * 60dp.
	 */
	private class CaiDan extends LinearLayout {
		JSONObject mJCai;
		String mCaiPicId;
		RoundedImageView caiImg;

		public CaiDan(Context context, JSONObject jCaiDan) {
			super(context);
			mJCai = jCaiDan;
			// optString gives "" when picId is absent, so an empty id is the case loadImage checks
			// for.
			mCaiPicId = mJCai.optString("picId");
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.wm_dd_cai_layout, this);
			init();
		}

		private void init() {
			caiImg = (RoundedImageView) this.findViewById(R.id.good_pre);
			TextView caiName = (TextView) this.findViewById(R.id.food_name);
			caiName.setText(mJCai.optString("productName"));
			TextView caiFenShu = (TextView) this.findViewById(R.id.food_fd);
			caiFenShu.setText("份数： " + mJCai.optString("amount") + "份");
			TextView caiPrice = (TextView) this.findViewById(R.id.food_price);
			caiPrice.setText("¥" + mJCai.optString("price"));
			loadImage();
		}

		private void loadImage() {
			// Stops when there is no picture id, or when loadBitmap returns true for the cached
			// file; only otherwise is a download started.
			if (mCaiPicId == null || mCaiPicId.length() == 0
					|| SystemUtil.loadBitmap(caiImg,
							LocalPath.getLocalDir("/scDdImgCache"), mCaiPicId)) {
				return;
			}

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// The requested size is 60dp in pixels: at density 2.0, width and height are 120 and
			// the dpi parameter is "120*120".
			float density = getResources().getDisplayMetrics().density;
			int height = (int) (60 * density);
			int width = (int) (60 * density);
			String pix = String.valueOf(width) + "*" + String.valueOf(height);
			final FileHttpPackage reqPackage = new FileHttpPackage() {
				@Override
				public void onProgress(FileHttpMessage message) {
				}

				@Override
				public void onResponse(FileHttpMessage message) {
					// Code 0 is taken as success, and the saved file is read back from the cache
					// folder; for any other code the view keeps whatever the layout gave it.
					if (message.getCode() == 0) {
						SystemUtil.loadBitmap(caiImg,
								LocalPath.getLocalDir("/scDdImgCache"),
								mCaiPicId);
					}
				}
			};
			// The file is saved under the picture id, which is the name the early loadBitmap check
			// looks up next time.
			reqPackage.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", mCaiPicId).addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/scDdImgCache/"))
					.setLocalName(mCaiPicId)
					.commit();
		}
	}
}
