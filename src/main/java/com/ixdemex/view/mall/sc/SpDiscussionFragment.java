/*
 * Fills the discussion tab of a product detail screen from the detail JSON held by the hosting
 * SpDetail activity, which both onCreateView and init cast getActivity() to. The product id comes
 * from the first goodsInfo entry, and each comment in the response becomes an SpCommCellView row.
 * When the account state is "1", a card with the signed-in user's name, address and avatar is
 * shown. The camera and edit buttons open SpCommentEditHome with inputType "2" or "1" only after
 * checkLogin passes; otherwise the login screen is opened with the same target and bundle. Tapping
 * "all" opens DiscussDetail for the product.
 */
package com.ixdemex.view.mall.sc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.comment.SpCommentEditHome;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpDiscussionFragment extends Fragment {
	private View rootView;
	RoundImageView headImg;
	JSONObject mJResponse;
	/**
	 * Set in init() and used by onAll as the Intent's context.
	 */
	SpDetail spDetail;
	/**
	 * Stays null when goodsInfo is missing or empty, and is then passed as a null spId in every
	 * Intent.
	 */
	String mSpId;
	 View.OnClickListener onAll = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(spDetail, DiscussDetail.class);
			intent.putExtra("spId", mSpId);
			startActivity(intent);
		}
	};
	
	 View.OnClickListener onCamera = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle =new Bundle();
			bundle.putString("spId", mSpId);
			bundle.putString("inputType","2");
			// When not logged in, checkLogin has already opened the login screen with this class
			// and bundle, so nothing is started here.
			if (checkLogin(SpCommentEditHome.class,bundle)) {
				Intent intent = new Intent(getActivity(), SpCommentEditHome.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}			
		}
	};
	
	 /**
	  * Opens the signed-in user's own profile, not a comment author's.
	  */
	 View.OnClickListener onHead = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(v.getContext(), PersonOtherHome.class);
			 intent.putExtra("userId", AccountService.getUserId());
			 intent.putExtra("headId", AccountService.getHeaderurl());
			 v.getContext().startActivity(intent);
		}
	};
	
	 View.OnClickListener onEdit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle =new Bundle();
			bundle.putString("spId", mSpId);
			bundle.putString("inputType", "1");
			if (checkLogin(SpCommentEditHome.class, bundle)) {
				Intent intent = new Intent(getActivity(), SpCommentEditHome.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
			
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sp_discussion_layout, container, false);
		// mJDetail is read before init(); when it is null, init hides the comment list and leaves
		// mSpId null.
		mJResponse = ((SpDetail)getActivity()).mJDetail;
		init();
		return rootView;
	}
	private void init() {
		spDetail = (SpDetail)getActivity();
		JSONObject jGoodsInfo = null;
		if(mJResponse != null) {
			JSONArray jGoodsInfoArray = mJResponse.optJSONArray("goodsInfo");
			if (jGoodsInfoArray != null && jGoodsInfoArray.length() > 0) {
				jGoodsInfo = jGoodsInfoArray.optJSONObject(0);
			}
		}
		if (jGoodsInfo != null) {
			mSpId = jGoodsInfo.optString("id");
		}
		if(!AccountService.getState().equals("1")) {
			rootView.findViewById(R.id.user_layout).setVisibility(View.GONE);			
		} else {
			rootView.findViewById(R.id.user_layout).setVisibility(View.VISIBLE);
			// headImg is assigned only in this branch, which is also the only place loadHeadImage
			// is called.
			headImg =(RoundImageView) rootView.findViewById(R.id.urser_head);
			headImg.setOnClickListener(onHead);
			TextView userName = (TextView) rootView.findViewById(R.id.user_name);
			userName.setText(AccountService.getName());
			TextView userAdd = (TextView) rootView.findViewById(R.id.user_address);
			userAdd.setText(AccountService.getAddress());
			loadHeadImage(AccountService.getHeaderurl());
		}
		rootView.findViewById(R.id.camera).setOnClickListener(onCamera);  //拍照
		rootView.findViewById(R.id.edit).setOnClickListener(onEdit);
		JSONArray jCommArray = null;
		if (mJResponse != null) {
			jCommArray = mJResponse.optJSONArray("comment");
		}
		// optJSONArray returns null for a missing key, so both a missing and an empty list hide
		// the comment section.
		if (jCommArray == null || jCommArray.length() <= 0) {
			rootView.findViewById(R.id.last_layout).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.last_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.last_all_layout).setOnClickListener(onAll);
			LinearLayout lastConLayout = (LinearLayout)rootView.findViewById(R.id.last_content_layout);
			for(int i = 0 ; i < jCommArray.length(); ++ i) {
				// Only the last row gets split false, so there is no divider after it; with 3
				// comments, rows 0 and 1 show a divider and row 2 does not.
				if ( i == jCommArray.length() -1) {
					lastConLayout.addView(new SpCommCellView(getActivity(), jCommArray.optJSONObject(i), false));
				} else {
					lastConLayout.addView(new SpCommCellView(getActivity(), jCommArray.optJSONObject(i), true));
				}
			}	
		}

	}

	/**
	 * Returns true only when the account state is "1"; otherwise it calls openLogin with "0", the
	 * target class and the bundle, and returns false.
	 */
	private Boolean checkLogin(Class<?> cls,Bundle bundle) {
		 Boolean isLogin = true;
		if (!"1".equals(AccountService.getState())) {
			isLogin = false;
			SystemUtil.openLogin(getActivity(), "0", cls,bundle);
		}
		return isLogin;
	}

	private void loadHeadImage(final String headId) {
		if (headId != null && headId.length() != 0) {

			// Uses the "/imgCache" directory, separate from the "/CommentimgCache" used by comment
			// rows, so the two avatar sizes are cached apart.
			if(!SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), headId)) {
				DisplayMetrics dm = new DisplayMetrics();
		        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); //获得屏幕分辩率
		        float density = getResources().getDisplayMetrics().density;
		        // 60 dp in pixels; with density 3.0 both sides are 180 and pix becomes "180*180".
		        int headerHeight = (int)(60 * density);
				int headerWidth = (int)(60 * density);
				final String pix = String.valueOf(headerWidth) + "*" + String.valueOf(headerHeight);
				new FileHttpPackage() {
					@Override
					public void onProgress(FileHttpMessage httpMessage) {
					}
					@Override
					public void onResponse(FileHttpMessage httpMessage) {
						// Code 0 counts as success and the downloaded file, saved under headId, is
						// loaded into headImg; other codes change nothing.
						if (httpMessage.getCode() == 0) {
							SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), headId);
						}
					}
				}
				.setUrl("/homeController.do?getPicByIdAndDpi")
				.addParam("picId", headId)
				.addParam("dpi", pix)
				.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
				.setLocalName(headId)
				.commit();				
			}
		}	
	}
	

}
