/*
 * Profile tab fragment hosted by HallHome, showing the user's name, head picture, counters and
 * shortcut buttons. onCreateView inflates the layout, takes the reside menu from the host, wires
 * every click target, draws the head and blurred background, and requests base info from the
 * server. onResume requests it again, so counts refresh after returning from other screens.
 * Tapping the head opens a popup whose choices both launch PicClip with request code 3. The
 * clipped picture is shown at once and uploaded by updateHead, which on success stores the new
 * head id in AccountService and reloads the images from it. Settings is launched with code 1001,
 * and an OK result from it finishes the host activity.
 */
package com.ixdemex.view.person;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.common.ui.image.FastBlur;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.BlurUtils;
import com.ixdemex.utils.DampView;
import com.ixdemex.utils.ResideMenu;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.view.card.CardMineActivity;
import com.ixdemex.view.dd.DdHome;
import com.ixdemex.view.firend.FriendHome;
import com.ixdemex.view.hall.HallFragment;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicClip;
import com.ixdemex.view.pic.PicPopup;
import com.ixdemex.view.shopping.ShoppingCart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class PersonMeHome extends HallFragment {
	/**
	 * Taken from getActivity in setUpViews; the cast requires the host to be a HallHome, and it
	 * supplies the reside menu and updateSoft.
	 */
	HallHome parentActivity;

	private View parentView;
	RoundImageView headImg;
	ImageView imgBk;
	TextView nikeNameText;
	TextView markText;
	TextView addressText;
	TextView ztCountText;
	TextView gzCountText;
	TextView fsCountText;
	DampView dampView;
	LinearLayout addreLayout;
	private ResideMenu resideMenu;
	/**
	 * Replaced by the id returned from a successful head upload.
	 */
	private String headId;
	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.person_me_home_layout, container, false);
		// Must run before init, because init registers the damp view with the reside menu obtained
		// here.
		setUpViews();
		init();
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first display triggers this request twice, once from init and once here, since
		// onCreateView runs before onResume.
		updateFromService();
	}

	private void setUpViews() {
		parentActivity = (HallHome) getActivity();
		resideMenu = parentActivity.getResideMenu();
	}

	private void init() {

		parentView.findViewById(R.id.new_friend).setOnClickListener(onNewFriend);
		parentView.findViewById(R.id.setting).setOnClickListener(onSetting);
		parentView.findViewById(R.id.zt_layout).setOnClickListener(onZtLayout);
		parentView.findViewById(R.id.gz_layout).setOnClickListener(onGzLayout);
		parentView.findViewById(R.id.fs_layout).setOnClickListener(onFsLayout);

		dampView = (DampView) parentView.findViewById(R.id.damp_view);
		// Registered with the reside menu as an ignored view.
		resideMenu.addIgnoredView(dampView);

		imgBk = (ImageView) parentView.findViewById(R.id.bg_img);
		dampView.setImageView(imgBk);
		headImg = (RoundImageView) parentView.findViewById(R.id.head);

		ztCountText = (TextView) parentView.findViewById(R.id.zt_count);
		gzCountText = (TextView) parentView.findViewById(R.id.gz_count);
		fsCountText = (TextView) parentView.findViewById(R.id.fs_count);

		addreLayout = (LinearLayout) parentView.findViewById(R.id.addr_layout);

		nikeNameText = (TextView) parentView.findViewById(R.id.title);
		markText = (TextView) parentView.findViewById(R.id.qianming);
		addressText = (TextView) parentView.findViewById(R.id.addre_text);

		// Shows the locally stored name straight away; a successful base-info response later
		// overwrites it with "cnickname".
		nikeNameText.setText(AccountService.getName());

		LinearLayout ddButton = (LinearLayout) parentView.findViewById(R.id.wddd_button);
		ddButton.setOnClickListener(onDdClick);

		LinearLayout gwcLayout = (LinearLayout) parentView.findViewById(R.id.wdgwc_button);
		gwcLayout.setOnClickListener(onGwcClick);

		LinearLayout shcLayout = (LinearLayout) parentView.findViewById(R.id.wd_shc_button);
		shcLayout.setOnClickListener(onShcClick);

		LinearLayout jfLayout = (LinearLayout) parentView.findViewById(R.id.wd_jf_button);
		jfLayout.setOnClickListener(onJfClick);

		headImg.setOnClickListener(onImageClick);

		parentView.findViewById(R.id.wd_card_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CardMineActivity.class));
			}
		});

		// Cached from AccountService; userId is what updateHead sends with the upload.
		headId = AccountService.getHeaderurl();
		userId = AccountService.getUserId();

		loadImage();
		updateFromService();
	}

	View.OnClickListener onZtLayout = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PersonMeFootprint.class);
			startActivity(intent);
		}
	};

	View.OnClickListener onGzLayout = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PersonAttend.class);
			intent.putExtra("userId", AccountService.getUserId());
			intent.putExtra("userName", AccountService.getName());
			startActivity(intent);
		}
	};

	View.OnClickListener onFsLayout = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PersonFriend.class);
			intent.putExtra("userId", AccountService.getUserId());
			intent.putExtra("userName", AccountService.getName());
			startActivity(intent);
		}
	};

	/**
	 * Changes nothing unless "success" is true; missing strings become "" through optString. The
	 * follower count, nickname, signature and address are set only when a "user" object is
	 * present. Parse errors are swallowed and the views keep their previous text.
	 */
	private void updateViewByData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}

		try {
			JSONObject json = new JSONObject(data);
			if (json.optBoolean("success")) {
				ztCountText.setText(json.optString("subjectCount"));
				gzCountText.setText(json.optString("followCount"));

				JSONObject jUser = json.optJSONObject("user");
				if (jUser != null) {
					fsCountText.setText(jUser.optString("ncareCount"));
					nikeNameText.setText(jUser.optString("cnickname"));
					markText.setText(jUser.optString("signature"));

					String addr = jUser.optString("caddress");
					// A fixed label is prefixed only to a non-empty address, so an empty value
					// leaves the field blank rather than showing the label alone.
					if (!addr.isEmpty()) {
						addr = "常住" + addr;
					}

					addressText.setText(addr);

				}

			}
		} catch (Exception e) {
		}
	}

	private void updateFromService() {
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				// A non-zero code or missing data is ignored silently, with no message shown.
				if (msg.getData() != null && msg.getCode() == 0) {
					updateViewByData(msg.getData());
				}
			}
		}.setUrl("/socialContactController.do?getUserBaseInfoById").addParam("userId", AccountService.getUserId())
				.commit();
	}

	/**
	 * Toggles the reside menu between open and closed.
	 */
	View.OnClickListener onMenu = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (resideMenu.isOpened()) {
				resideMenu.closeMenu();
			} else {
				resideMenu.openMenu();
			}
		}
	};

	/**
	 * Uploads the picture referenced by the PicAdapter tag that onActivityResult set on the head
	 * view. Without a tag, the path becomes just "/".
	 */
	private void updateHead() {
		PicAdapter pic = (PicAdapter) headImg.getTag();
		String fileDir = "";
		String fileName = "";

		if (pic != null) {
			fileDir = pic.getLocalDir();
			fileName = pic.getLocalName();
		}

		RequestParams params = new RequestParams();
		File myfile = new File(fileDir + "/" + fileName);
		// If the clipped file is absent, the bundled default head image is written as a PNG to
		// that same path and uploaded instead.
		if (!myfile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.an_user_head);
			String defFile = fileDir + "/" + fileName;
			try {
				FileOutputStream out = new FileOutputStream(defFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				myfile = new File(defFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// The upload goes as a multipart post with the file under "files" and the user id
			// under "userId", with a 30-second timeout.
			params.put("files", myfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("userId", userId);
		AsyncHttpClient asyncHttp = new AsyncHttpClient();
		asyncHttp.setTimeout(30000);
		String url = AsyHttpCaseManager.getHost() + "/socialContactController.do?uploadHeadPic";

		asyncHttp.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				// The new id is saved in AccountService before loadImage runs, because loadImage
				// reads the header url from there.
				if (response.optBoolean("success")) {
					headId = response.optString("userHeadId");

					AccountService.setHeaderurl(headId);

					loadImage();
				} else {
					Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				// Reloads from the stored header url, so the local preview set in onActivityResult
				// is replaced by the previous head picture.
				loadImage();
			}

		});

	}

	View.OnClickListener onImageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openClip();
		}
	};

	View.OnClickListener onDdClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), DdHome.class);
			intent.putExtra("orderType", 1);
			startActivity(intent);
		}
	};

	View.OnClickListener onShcClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PersonFav.class);
			startActivity(intent);
		}
	};

	View.OnClickListener onJfClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PersonJf2.class);
			startActivity(intent);
		}
	};

	View.OnClickListener onGwcClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ShoppingCart.class);
			startActivity(intent);
		}
	};

	View.OnClickListener onNewFriend = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), FriendHome.class);
			startActivity(intent);
		}
	};

	View.OnClickListener onSetting = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PersonSetting.class);
			// The result comes back to onActivityResult under code 1001.
			startActivityForResult(intent, 1001);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Code 3 is used by both camera and localCamera, so both picture sources share this
			// path.
			if (requestCode == 3) {
				if (data != null) {

					PicAdapter pic = (PicAdapter) data.getSerializableExtra("pic");
					if (pic == null)
						return;
					File f = new File(pic.getLocalDir(), pic.getLocalName());
					headImg.setImageURI(Uri.fromFile(f));
					headImg.setTag(pic);
					updateHead();

				}
			} else if (requestCode == 1001) {
				// An OK result from settings closes the whole host activity.
				getActivity().finish();
			}
		}
	}

	@Override
	public void notifyMsg() {
		;
	}

	@Override
	public void notifyUpdate() {
		// Delegates the update notice to the host activity.
		parentActivity.updateSoft();
	}

	private void localCamera() {
		Intent intent = new Intent(getActivity(), PicClip.class);
		PicAdapter pic = new PicAdapter();
		// Differs from camera only in the mode string handed to PicClip.
		pic.setMode("1");
		intent.putExtra("pic", pic);
		startActivityForResult(intent, 3);
	}

	private void camera() {
		Intent intent = new Intent(getActivity(), PicClip.class);
		PicAdapter pic = new PicAdapter();
		pic.setMode("0");
		intent.putExtra("pic", pic);
		startActivityForResult(intent, 3);
	}

	private void openClip() {
		// The popup offers two sources; cancelling does nothing.
		PicPopup.builder(getActivity()).setOnResultListener(new PicPopup.OnResult() {

			@Override
			public void onPhotograph() {
				camera();
			}

			@Override
			public void onLocal() {
				localCamera();
			}

			@Override
			public void onCancel() {
			}
		}).show();
	}

	private void loadImage() {
		// The head and the background are loaded from the same header url.
		XetApplication.getInstance().loadImageDP(headImg, AccountService.getHeaderurl(), 30, 30);

		int w = XetApplication.getInstance().screenWidth;
		// The background is screen-wide and 200 density-scaled pixels tall, e.g. 600 pixels at
		// density 3.
		int h = (int) (XetApplication.getInstance().screenDensity * 200);
		XetApplication.getInstance().loadImage(imgBk, AccountService.getHeaderurl(), w, h);

		// Blurs whatever bitmap imgBk holds at this point and puts the result back into it.
		Bitmap bmp = ((BitmapDrawable) imgBk.getDrawable()).getBitmap();
	    imgBk.setImageBitmap(FastBlur.doBlur(bmp, 10,2));

	}

	/**
	 * Ensures setBlurImage does its work only once per fragment instance.
	 */
	private Boolean fuzzyLoad = false;
	private Drawable overlayBackground;
	private Bitmap scaled;

	/**
	 * Resolves the theme's window background drawable and draws the view into a bitmap over it. It
	 * then blurs that bitmap with BlurUtils, sets it as the view's background and fades the view
	 * to 20% opacity.
	 */
	private void setBlurImage(View view, int width, int height) {
		if (fuzzyLoad == false) {
			fuzzyLoad = true;

			// non-theme background
			int[] attrs = new int[] { android.R.attr.windowBackground };
			TypedValue outValue = new TypedValue();
			getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, outValue, true);
			TypedArray style = getActivity().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
			overlayBackground = style.getDrawable(0);
			style.recycle();

			scaled = null;
			scaled = BlurUtils.drawViewToBitmap(scaled, view, width, height, 5, overlayBackground);
			Bitmap blured = BlurUtils.apply(getActivity(), scaled, 6);
			view.setBackgroundDrawable(new BitmapDrawable(blured));

			ViewHelper.setAlpha(view, 0.2f);
		}
	}

	/**
	 * Ensures onWindowFocusChanged invalidates the head image only on the first call.
	 */
	private Boolean isFrameLoaded = false;

	@Override
	public void onWindowFocusChanged() {
		if (isFrameLoaded == false) {
			isFrameLoaded = true;
			headImg.invalidate();

		}
	}

}
