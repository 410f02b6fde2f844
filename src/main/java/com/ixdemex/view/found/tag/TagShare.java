/*
 * Final step of tagging a photo: it shows the finished image with a comment box and publishes it
 * together with its tags. The image path, tag list and optional water data are read from the host
 * activity when the view is created, and that activity must be a ThumbCreate. Pressing next builds
 * a JSON description of the post, writes the bitmap to a new PNG file and posts both to the
 * server. A successful reply sets result 19 and closes the host; any other outcome shows a toast
 * and leaves the screen open.
 */
package com.ixdemex.view.found.tag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixdemex.R;
import com.ixdemex.domain.TagCustomData;
import com.ixdemex.domain.WaterData;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.create.ThumbCreate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagShare extends TagFragment {

	private View parentView;

	EditText commEdit;

	ImageView tagImg;

	Bitmap bitmap;

	WaterData waterData;

	ArrayList<TagCustomData> mTagArray;

	String fileDir;
	String fileName;

	ThumbCreate thumbCreate;

	/**
	 * Width in pixels of the default display, used as the divisor for both tag coordinates.
	 */
	int screenWidth = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.tag_share_layout, null);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		initThumb();
		init();
		return parentView;
	}

	private void initThumb() {
		thumbCreate = (ThumbCreate) getActivity();
		waterData = thumbCreate.realWaterData;
		mTagArray = thumbCreate.realTagArray;
		fileDir = thumbCreate.realDir;
		fileName = thumbCreate.realFileName;
	}

	private void init() {
		Button backButton = (Button) parentView.findViewById(R.id.back);
		backButton.setOnClickListener(onBack);

		Button nextButton = (Button) parentView.findViewById(R.id.next);
		nextButton.setOnClickListener(onNext);

		Button wbButton = (Button) parentView.findViewById(R.id.share_wb);
		wbButton.setOnClickListener(onWb);

		Button wxButton = (Button) parentView.findViewById(R.id.share_wx);
		wxButton.setOnClickListener(onWx);

		Button kjButton = (Button) parentView.findViewById(R.id.share_kj);
		kjButton.setOnClickListener(onKj);

		tagImg = (ImageView) parentView.findViewById(R.id.share_pic);
		commEdit = (EditText) parentView.findViewById(R.id.share_comm);

		// This same bitmap is later compressed into the upload file, so the image shown here is
		// the one that gets sent.
		bitmap = BitmapFactory.decodeFile(fileDir + "/" + fileName);
		
		Log.e("img", "bmWidth:" + bitmap.getWidth() + "bmHeight:"
				+ bitmap.getHeight());
		tagImg.setImageBitmap(bitmap);
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};

	View.OnClickListener onNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			publishShare();
		}
	};

	View.OnClickListener onWb = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(!v.isEnabled());
		}
	};

	View.OnClickListener onWx = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(!v.isEnabled());
		}
	};

	View.OnClickListener onKj = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(!v.isEnabled());
		}
	};

	private void publishShare() {
		String comm = commEdit.getText().toString();
		// Water data becomes an extra type "2" tag at (0,0). It is added to a copy of the host's
		// list, so a publish tried again sends it once.
		mTagArray = new ArrayList<TagCustomData>(thumbCreate.realTagArray);
		if (waterData != null) {
			TagCustomData tag = new TagCustomData();
			tag.type = "2";
			tag.name = waterData.name;
			tag.waterId = waterData.id;
			tag.x = 0;
			tag.y = 0;
			mTagArray.add(tag);
			// Appends the water name as a hashtag; for example, "nice" with water "river" becomes
			// "nice #river#".
			comm = String.format("%s #%s#", comm, waterData.name);
		}

		JSONObject jRoot = new JSONObject();
		try {
			jRoot.put("CLONGITUDE", String.valueOf(SystemUtil.getLongitude()));
			jRoot.put("CLATITUDE", String.valueOf(SystemUtil.getLatitude()));
			jRoot.put("CUSTOMERID", AccountService.getUserId());
			jRoot.put("ADDRESS", SystemUtil.getLocation());
			// TITLE is a fixed literal, and "content" and "comment" below both carry the same
			// comment text.
			jRoot.put("TITLE", "TITLE");
			jRoot.put("content", comm);
			jRoot.put("TYPE", "0");
			jRoot.put("comment", comm);
			JSONArray jArray = new JSONArray();
			jRoot.put("tags", jArray);
			for (int i = 0; i < mTagArray.size(); i++) {
				JSONObject jTag = new JSONObject();
				jArray.put(jTag);
				jTag.put("name", mTagArray.get(i).name);
				jTag.put("type", mTagArray.get(i).type);
				// "tag" is the tag's index in the list as a string, so the water tag, which is
				// added last, gets the highest index.
				jTag.put("tag", String.valueOf(i));
				jTag.put("waterId", mTagArray.get(i).waterId);

				// tag position is sent as a percentage of the screen width
				JSONObject jCoordinate = new JSONObject();
				jTag.put("coordinate", jCoordinate);
				// Both axes are divided by the screen width, so y is also relative to width: with
				// screenWidth 1080, an x of 540 and a y of 270 give 50.0 and 25.0.
				double x = mTagArray.get(i).x * 1.0f / screenWidth * 100;
				double y = mTagArray.get(i).y * 1.0f / screenWidth * 100;

				// DecimalFormat "0" rounds half to even, so 12.5 becomes "12" and 13.5 becomes
				// "14" before parseInt.
				int intX = Integer.parseInt(new DecimalFormat("0").format(x));
				int intY = Integer.parseInt(new DecimalFormat("0").format(y));

				jCoordinate.put("x", intX);
				jCoordinate.put("y", intY);
			}
		} catch (Exception e) {
			// Any failure while building the JSON drops the whole request: nothing is uploaded and
			// no message is shown.
			jRoot = null;
		}

		if (jRoot != null) {
			String param = jRoot.toString();
			Log.e("TagPosition", "width:" + screenWidth + "  " + param);
			createThumb(param);
		}

	}

	private void createThumb(String thumbInfo) {
		String fileTemp = "";
		// A random UUID name gives each publish attempt its own temporary file.
		fileTemp = LocalPath.getLocalDir("/tempUpload/")
				+ UUID.randomUUID().toString() + ".png";

		FileOutputStream out;
		File upFile = null;
		try {
			out = new FileOutputStream(fileTemp);
			// The quality value is ignored for PNG, which is lossless.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// If opening, writing or closing the file fails, upFile stays null.
			if (written)
				upFile = new File(fileTemp);
		} catch (Exception e) {

		}

		RequestParams params = new RequestParams();
		try {
			params.put("file", upFile);
		} catch (FileNotFoundException e) {
			// This only shows a toast; the request below is still built and sent.
			Toast.makeText(getActivity(), "图片无法保存", 1000).show();
		}
		params.put("subjectInfo", thumbInfo);

		AsyncHttpClient asyncHttp = new AsyncHttpClient();
		// Uploads are allowed 60 seconds before they time out.
		asyncHttp.setTimeout(60000);
		String url = AsyHttpCaseManager.getHost()
				+ "/socialContactController.do?generateSubject";
		// The loading indicator is hidden in both callbacks below, in the success case after the
		// host has already been finished.
		thumbCreate.showLoading("正在发布...");
		asyncHttp.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response.optBoolean("success")) {
					// On a true success flag the host returns result code 19 and closes.
					thumbCreate.setResult(19);
					thumbCreate.finish();
				} else {
					Toast.makeText(getActivity(), response.optString("msg"),
							1000).show();
				}
				thumbCreate.hiddenLoading();
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				Toast.makeText(getActivity(), "无法创建主题", 1000).show();
				thumbCreate.hiddenLoading();
			}
		});
	}

}
