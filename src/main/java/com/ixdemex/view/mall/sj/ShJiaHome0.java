/*
 * Shows one store's detail page: it takes the store id and name from the launching intent, wires
 * the views, and on every resume fetches the store's details from the server. The response text is
 * parsed into a StoreDetail, which then drives the preview fragment, the favorite state, the
 * logged-in user strip and which order buttons are enabled. storeDetail stays null until a parse
 * succeeds, and most click listeners return early until then. Favorite and laud toggles post to
 * the server and, on success, re-run the same fetch, so the screen always redraws from server
 * state. Actions that need an account go through checkLogin first.
 */
package com.ixdemex.view.mall.sj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixdemex.R;
import com.ixdemex.domain.BusinessInfo;
import com.ixdemex.domain.Comment;
import com.ixdemex.domain.LaudInfo;
import com.ixdemex.domain.StoreDetail;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.comment.CommentEditHome;
import com.ixdemex.view.mall.order.OrderMake;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;
import com.ixdemex.view.mall.sj.yd.StoreYdHome;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the parsed store detail and every widget; all widget fields are assigned in init, which
 * runs before any request or listener can use them.
 */
public class ShJiaHome0 extends FragmentActivity {
	/**
	 * Key for fetching the social share service; onShare uses the same literal directly.
	 */
	public static final String DESCRIPTOR = "com.umeng.share";
	// 微信AppId
	static final String wxAppID = "YOUR_WX_APP_ID";
	JsDisCussionFragment discussion;
	JsIntroductionFragment introduction;
	/**
	 * Container that the Loading overlay is drawn over while requests run.
	 */
	RelativeLayout extra;
	private String id;
	private String cName;
	/**
	 * Created on first use by initData, laudShiJia or favShiJia, then reused, so every request
	 * shows and hides the same overlay.
	 */
	Loading loading = null;
	/**
	 * Null until the first successful parse; each reload replaces it, and a failed parse sets it
	 * back to null.
	 */
	StoreDetail storeDetail = null;
	Button dcButton;
	Button ydButton;
	Button wmButton;
	Button favButton;
	Button shareButton;
	Button infoButton;
	Button discussionButton;
	Button nearButton;
	TextView title;
	/**
	 * -1 means no page chosen yet; loadView picks page 1 on the first load and re-applies the
	 * stored page on later loads.
	 */
	int currentPage = -1;
	/**
	 * Raw JSON text of the businessInfo object from the last response, passed unchanged to the
	 * order and reservation screens.
	 */
	String businessInfo = "";
	LinearLayout userLayout;
	RoundImageView userHead;
	TextView userName;
	TextView userAddress;

	/** 控制器 */
	private UMSocialService mController = null;
	/** 分享的内容 */
	private String mShareContent = "";
	/** 分享的图片 */
	private UMImage mUMImgBitmap = null;
	/**
	 * Set to true once a share completes.
	 */
	Boolean isSharing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.js_home_layout);
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");
		cName = intent.getStringExtra("name");
		// Without an id there is nothing to fetch, so the screen closes, and the return keeps init
		// from running on it.
		if ((id == null) || (id.length() == 0)) {
			this.finish();
			return;
		}
		this.init();
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			// Passing the result on lets the platform authorization that opened the other activity
			// complete.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
 
	/**
	 * Builds the share service for the given key and registers one handler each for Sina, WeChat
	 * friends, WeChat moments and QQ, then drops QZONE and TENCENT from the share board. Each
	 * setSsoHandler call adds one platform.
	 */
	private void initConfig(String descriptor) {
		mController = UMServiceFactory.getUMSocialService(descriptor);
		mController.getConfig().enableSIMCheck(false);

		// 新浪
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaSsoHandler);

		// 微信好友
		UMWXHandler wxHandler = new UMWXHandler(this, wxAppID);
		mController.getConfig().setSsoHandler(wxHandler);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, wxAppID);
		wxCircleHandler.setToCircle(true);
		 
		mController.getConfig().setSsoHandler(wxCircleHandler);
		// 配置QQ与QQ空间
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		mController.getConfig().setSsoHandler(qqSsoHandler);
		// 后台取消某个平台
		mController.getConfig().removePlatform(SHARE_MEDIA.QZONE,
				SHARE_MEDIA.TENCENT);
		 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means that coming back from login, ordering or commenting
		// shows fresh favorite, laud and user state.
		initData();
	}

	
	private void initData() {
		if (loading == null) {
			loading = new Loading(this);
		}
		// The overlay goes up before the request; the callback hides it whatever the outcome.
		loading.show(extra, "加载中...");
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				// A response with no data shows nothing and leaves the old detail in place; code 0
				// is parsed, and any other code shows the server's message.
				if (msg.getData() != null) {
					if (msg.getCode() == 0) {
						// from json
						readData(msg.getData());
					} else {
						Toast.makeText(ShJiaHome0.this, msg.getMsg(), 1000)
								.show();
					}
				}
				// Runs after both branches, so the overlay is cleared on error as well as on
				// success.
				if (ShJiaHome0.this.loading != null) {
					ShJiaHome0.this.loading.hide();
				}
			}
		}.setUrl("/homeController.do?getBusinessDetail")
				.addParam("businessId", String.valueOf(id))
				.addParam("userId", AccountService.getUserId()).commit();
	}

	
	/**
	 * Returns false when parsing fails; storeDetail is assigned before the check, so a failed
	 * parse also clears any detail from an earlier load.
	 */
	private Boolean readData(String data) {
		storeDetail = coverFromJson(data);
		if (storeDetail == null) {
			return false;
		}
		return loadView();
	}

	
	/**
	 * Replaces the preview fragment, restores the page, then sets the favorite, user strip and
	 * order-button states from the new detail.
	 */
	private Boolean loadView() {
		// open the food preview
		openFoodPre();
		if (this.currentPage == -1) {
			changePage(1);
		} else {
			// changePage ignores a page equal to currentPage, so the field is reset to -1 first to
			// force the stored page through. Example: stored 2 becomes -1, then changePage(2) sets
			// it to 2 again.
			int page = this.currentPage;
			this.currentPage = -1;
			changePage(page);
		}

		// show button state
		favButton.setSelected(storeDetail.getFavorite());
		// set the button,if logined ,must set the user info
		if ("1".equals(AccountService.getState())) {
			userLayout.setVisibility(LinearLayout.VISIBLE);
			userName.setText(AccountService.getName());
			userAddress.setText(AccountService.getAddress());
			loadHeadImage(AccountService.getHeaderurl());
		} else {
			userLayout.setVisibility(LinearLayout.GONE);
		}

		// Only the exact flag "0" disables a button; the flags come from optString, so a missing
		// key gives an empty string and leaves the button enabled.
		if (this.storeDetail.getBusiness().getNorder().equals("0")) {
			this.dcButton.setEnabled(false);
		} else {
			this.dcButton.setEnabled(true);
		}
		if (this.storeDetail.getBusiness().getNreserve().equals("0")) {
			this.ydButton.setEnabled(false);
		} else {
			this.ydButton.setEnabled(true);
		}
		if (this.storeDetail.getBusiness().getNoutorder().equals("0")) {
			this.wmButton.setEnabled(false);
		} else {
			this.wmButton.setEnabled(true);
		}
		return true;
	}

	
	/**
	 * Tries the local image cache first and downloads only on a miss; an empty or null id leaves
	 * the avatar as it is.
	 */
	private void loadHeadImage(final String headId) {
		if (headId == null || headId.length() == 0) {
			return;
		}
		// from cache
		if (!SystemUtil.loadBitmap(userHead,
				LocalPath.getLocalDir("/imgCache"), headId)) {
			// load from net
			float scale = getResources().getDisplayMetrics().density;
			// Requests an image sized to 60 dp in pixels; at density 2.0 this gives 120 and 120,
			// sent as "120*120".
			int height = (int) (60 * scale);
			int width = (int) (60 * scale);
			String pix = new StringBuilder().append(String.valueOf(width))
					.append("*").append(String.valueOf(height)).toString();
			// The download is saved in the image cache under the head id, so the success callback
			// can load it with the same call used for the cache hit.
			new FileHttpPackage() {

				@Override
				public void onResponse(FileHttpMessage msg) {
					// A non-zero code means the download failed, and the avatar is left unchanged.
					if (msg.getCode() != 0) {
						return;
					}
					// load from local
					SystemUtil.loadBitmap(userHead,
							LocalPath.getLocalDir("/imgCache"), headId);
				}

				@Override
				public void onProgress(FileHttpMessage msg) {

				}
			}.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", headId).addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
					.setLocalName(headId).commit();
		}
	}

	/**
	 * Returns null for empty input, for a response whose success flag is false or absent, and for
	 * any exception thrown while parsing. Otherwise it returns a new StoreDetail with pictures,
	 * business fields, comment lists, laud and favorite flags.
	 */
	private StoreDetail coverFromJson(String data) {
		if (data == null || data.length() == 0) {
			return null;
		}
		StoreDetail store = null;
		try {
			JSONObject jData = new JSONObject(data);
			if (jData.optBoolean("success")) {
				store = new StoreDetail();
				JSONArray jPics = jData.optJSONArray("pics");
				if (jPics != null) {
					for (int i = 0; i < jPics.length(); i++) {
						store.addPicId(jPics.optString(i));
					}
				}

				// optString returns the object's JSON text; it is kept before the business fields
				// are converted and stays set even if later parsing fails.
				this.businessInfo = jData.optString("businessInfo");
				convertToBusiness(jData.optJSONObject("businessInfo"), store);
				store.setLaud(jData.optBoolean("isLaud"));

				// After-comments, new comments and editor-selected comments share one shape;
				// editor comments use a different set of keys and their own converter.
				convertToNormalComment(jData.optJSONArray("afterComment"),
						store.getAfterComment());

				convertToNormalComment(jData.optJSONArray("newComment"),
						store.getNewComment());

				convertToNormalComment(jData.optJSONArray("editSelected"),
						store.getEditHover());

				convertToEditComment(jData.optJSONArray("editComment"),
						store.getEditComment());

				store.setFavorite(jData.optBoolean("isFavorite"));
				// A laud entry that is not an object gives null from optJSONObject, and the
				// exception that follows makes the whole parse return null.
				JSONArray jLauds = jData.optJSONArray("laudInfo");
				if (jLauds != null) {
					for (int i = 0; i < jLauds.length(); i++) {
						JSONObject jObj = jLauds.optJSONObject(i);
						LaudInfo laudInfo = new LaudInfo();
						laudInfo.setUserId(jObj.optString("USER_ID"));
						laudInfo.setId(jObj.optString("ID"));
						store.addLaudInfo(laudInfo);
					}
				}
			}
		} catch (Exception e) {
			store = null;
		}
		return store;
	}

	/**
	 * Appends one Comment per element to the given list without clearing it, reading keys such as
	 * editorName, audioUrl and the lower-case picids. A null element throws, and the caller's
	 * catch turns that into a failed parse.
	 */
	private void convertToEditComment(JSONArray jCommentArray,
			ArrayList<Comment> comments) {
		if (jCommentArray == null || jCommentArray.length() == 0) {
			return;
		}
		for (int i = 0; i < jCommentArray.length(); i++) {
			JSONObject jComm = jCommentArray.optJSONObject(i);
			Comment comment = new Comment();
			comment.setId(jComm.optString("id"));
			comment.setEditor(jComm.optString("editorName"));
			comment.setContent(jComm.optString("content"));
			comment.setCreateTime(jComm.optString("createTime"));

			comment.setAudioUrl(jComm.optString("audioUrl"));
			comment.setAudioUrl(jComm.optString("audioUrl"));
			comment.setAudioRealPath(jComm.optString("audioRealPath"));

			comment.setUpdateTime(jComm.optString("updateTime"));
			comment.setStatus(jComm.optString("status"));
			comment.setUserId(jComm.optString("userId"));
			JSONArray jPicIds = jComm.optJSONArray("picids");
			if (jPicIds != null) {
				for (int j = 0; j < jPicIds.length(); j++) {
					comment.addPicId(jPicIds.optString(j));
				}
			}
			comment.setBusinessId(jComm.optString("businessId"));
			comment.setPicNum(jComm.optString("picNum"));
			comment.setAudioDuration(jComm.optString("audioDuration"));
			comments.add(comment);
		}

	}

	/**
	 * Appends user comments to the given list, mapping keys such as commentContent to content and
	 * editCommentTime to the edit time; pictures come from picIds here.
	 */
	private void convertToNormalComment(JSONArray jCommentArray,
			ArrayList<Comment> comments) {
		if (jCommentArray == null || jCommentArray.length() == 0) {
			return;
		}
		for (int i = 0; i < jCommentArray.length(); i++) {
			JSONObject jComm = jCommentArray.optJSONObject(i);
			Comment comment = new Comment();
			comment.setId(jComm.optString("id"));
			comment.setEditTime(jComm.optString("editCommentTime"));

			JSONArray jPicIds = jComm.optJSONArray("picIds");
			if (jPicIds != null) {
				for (int j = 0; j < jPicIds.length(); j++) {
					comment.addPicId(jPicIds.optString(j));
				}
			}

			comment.setAddress(jComm.optString("commentAddress"));
			comment.setUserHeadId(jComm.optString("userHeadId"));
			comment.setCommentTime(jComm.optString("commentTime"));
			comment.setNickName(jComm.optString("nickName"));
			comment.setUserId(jComm.optString("userId"));
			comment.setContent(jComm.optString("commentContent"));
			comment.setBusinessId(jComm.optString("businessId"));
			comment.setPicNum(jComm.optString("picNum"));
			comment.setCommentType(jComm.optString("commentType"));
			comments.add(comment);
		}
	}

	/**
	 * Copies the upper-case column fields into a new BusinessInfo on the store; coordinates fall
	 * back to 0 when missing or not numeric. It also replaces the title from the intent with the
	 * store name, which is empty if CNAME is missing.
	 */
	private void convertToBusiness(JSONObject jBusiness, StoreDetail store) {
		if (jBusiness == null || store == null) {
			return;
		}
		BusinessInfo business = new BusinessInfo();
		business.setId(jBusiness.optString("ID"));
		business.setCookLable(jBusiness.optString("COOK_LABEL"));
		business.setAdderss(jBusiness.optString("CADDRESS1"));
		business.setClongitude(jBusiness.optDouble("CLONGITUDE", 0));
		business.setOpenTime(jBusiness.optString("COPEN_TIME"));
		business.setNoutorder(jBusiness.optString("NOUTORDER"));
		business.setNlaudCount(jBusiness.optString("NLAUD_AMOUNT"));
		business.setCookingStyle(jBusiness.optString("CCOOKING_STYLE"));
		business.setStoreName(jBusiness.optString("CNAME"));
		business.setPhone(jBusiness.optString("CPHONE_NUM"));
		business.setCloseTime(jBusiness.optString("CCLOSE_TIME"));
		business.setNreserve(jBusiness.optString("NRESERVE"));
		business.setNorder(jBusiness.optString("NORDER"));
		business.setPlay(jBusiness.optString("NPAY"));
		business.setDiscussion(jBusiness.optString("NASSESSMENT_AMOUNT"));
		business.setClatitude(jBusiness.optDouble("CLATITUDE", 0));
		business.setCspecial(jBusiness.optString("CSPECIAL"));
		store.setBusiness(business);

		// convertToDcJSon and convertToWmJSon read this title as the business name, so after a
		// load they send the server's store name.
		this.title.setText(business.getStoreName());
	}

	/**
	 * Must run before initData, because loadView and convertToBusiness write to these views; the
	 * user strip starts hidden until a load confirms login.
	 */
	private void init() {
		title = (TextView) findViewById(R.id.title);
		this.title.setText(this.cName);
		extra = (RelativeLayout) findViewById(R.id.extra);
		this.userLayout = (LinearLayout) this.findViewById(R.id.user_layout);
		this.userHead = (RoundImageView) this.findViewById(R.id.urser_head);
		this.userName = (TextView) this.findViewById(R.id.user_name);
		this.userAddress = (TextView) this.findViewById(R.id.user_address);
		this.userLayout.setVisibility(LinearLayout.GONE);
		this.dcButton = (Button) findViewById(R.id.dot);
		this.ydButton = (Button) findViewById(R.id.order);
		this.wmButton = (Button) findViewById(R.id.sell);
		this.dcButton.setOnClickListener(this.dcClick);
		this.ydButton.setOnClickListener(this.ydClick);
		this.wmButton.setOnClickListener(this.wmClick);

		Button button = (Button) findViewById(R.id.back);
		button.setOnClickListener(this.onBack);

		this.favButton = (Button) findViewById(R.id.fav);
		this.favButton.setOnClickListener(this.onFav);

		this.shareButton = (Button) findViewById(R.id.share);
		this.shareButton.setOnClickListener(this.onShare);
		this.infoButton = (Button) findViewById(R.id.jj);
		this.infoButton.setOnClickListener(this.onInfo);

		this.discussionButton = (Button) findViewById(R.id.pl);
		this.discussionButton.setOnClickListener(this.onComm);

		this.nearButton = (Button) findViewById(R.id.fjtj);
		this.nearButton.setOnClickListener(this.onNear);
		Button button2 = (Button) findViewById(R.id.camera);
		button2.setOnClickListener(this.onCamera);
		EditText edit = (EditText) this.findViewById(R.id.edit);
		edit.setOnClickListener(this.onEdit);
		this.userHead.setOnClickListener(this.onHead);
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			ShJiaHome0.this.finish();
		}
	};

	/**
	 * Opens the ordering screen for an in-store order: takeAway "0", businessType 1, and a blank
	 * order template of norderType "1". Without login it opens the login screen instead.
	 */
	View.OnClickListener dcClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (storeDetail == null) {
				return;
			}
			if (checkLogin(null, null)) {
				String res = convertToDcJSon();
				Intent intent = new Intent(ShJiaHome0.this, StoreDcHome.class);
				intent.putExtra("title", cName);
				intent.putExtra("takeAway", "0");
				intent.putExtra("businessId", storeDetail.getBusiness().getId());
				intent.putExtra("orderInfo", res);
				intent.putExtra("businessType", 1);
				intent.putExtra("businessInfo", businessInfo);
				ShJiaHome0.this.startActivity(intent);
			}
		}
	};

	/**
	 * Opens the reservation screen with the store id and raw business JSON; no order template is
	 * built.
	 */
	View.OnClickListener ydClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (storeDetail == null) {
				return;
			}
			if (checkLogin(null, null)) {
				Intent intent = new Intent(ShJiaHome0.this, StoreYdHome.class);
				intent.putExtra("title", cName);
				intent.putExtra("businessId", storeDetail.getBusiness().getId());
				intent.putExtra("businessInfo", businessInfo);
				ShJiaHome0.this.startActivity(intent);
			}
		}
	};

	/**
	 * Uses the same screen as dcClick, but with takeAway "1", businessType 2 and a template of
	 * norderType "2".
	 */
	View.OnClickListener wmClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (storeDetail == null) {
				return;
			}
			if (checkLogin(null, null)) {
				String res = convertToWmJSon();
				Intent intent = new Intent(ShJiaHome0.this, StoreDcHome.class);
				intent.putExtra("title", cName);
				intent.putExtra("takeAway", "1");
				intent.putExtra("businessId", storeDetail.getBusiness().getId());
				intent.putExtra("orderInfo", res);
				intent.putExtra("businessType", 2);
				intent.putExtra("businessInfo", businessInfo);
				ShJiaHome0.this.startActivity(intent);
			}
		}
	};

	View.OnClickListener onFav = new View.OnClickListener() {
		public void onClick(View v) {
			ShJiaHome0.this.favShiJia();
		}
	};

	/**
	 * Rebuilds the share service on every click so each platform's target link carries this
	 * store's id, built from the server host and shareBusiness. The same link, prefixed with the
	 * store name, becomes the share text and the WeChat moments title.
	 */
	View.OnClickListener onShare = new View.OnClickListener() {
		public void onClick(View v) {
			if (storeDetail == null) {
				return;
			}
			mController = UMServiceFactory
					.getUMSocialService("com.umeng.share");
			
			/** 使用SSO授权必须添加如下代码 */
			mController.getConfig().enableSIMCheck(false);
			SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
			sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() +"/shareSubject.do?shareBusiness&businessId=" +storeDetail.getBusiness().getId());
			mController.getConfig().setSsoHandler(sinaSsoHandler);
			
			UMWXHandler wxHandler = new UMWXHandler(ShJiaHome0.this,wxAppID);
			wxHandler.setTargetUrl(AsyHttpCaseManager.getHost() +"/shareSubject.do?shareBusiness&businessId=" +storeDetail.getBusiness().getId());
			mController.getConfig().setSsoHandler(wxHandler);

			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(ShJiaHome0.this, wxAppID);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost() +"/shareSubject.do?shareBusiness&businessId=" +storeDetail.getBusiness().getId());
			wxCircleHandler.setTitle(storeDetail.getBusiness().getStoreName()+":"+AsyHttpCaseManager.getHost() +"/shareSubject.do?shareBusiness&businessId=" +storeDetail.getBusiness().getId());
			mController.getConfig().setSsoHandler(wxCircleHandler);
			// 配置QQ与QQ空间
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ShJiaHome0.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() +"/shareSubject.do?shareBusiness&businessId=" +storeDetail.getBusiness().getId());
			mController.getConfig().setSsoHandler(qqSsoHandler);
			
			// 后台取消某个平台
			mController.getConfig()
					.removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT); 
			 
			mController.setShareContent(storeDetail.getBusiness().getStoreName()+":"+AsyHttpCaseManager.getHost() +"/shareSubject.do?shareBusiness&businessId=" +storeDetail.getBusiness().getId());
			mController.setShareMedia(new UMImage(ShJiaHome0.this,
					R.drawable.ic_launcher));
			mController.openShare(ShJiaHome0.this, new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int stCode,
						SocializeEntity socializeEntity) {
					// Runs on completion whatever stCode reports, then closes the share board.
					isSharing = true;
					mController.dismissShareBoard();
				}
			});
		}
	};

	/**
	 * Page 1 is the page loadView selects on first load.
	 */
	View.OnClickListener onInfo = new View.OnClickListener() {
		public void onClick(View v) {
			ShJiaHome0.this.changePage(1);
		}
	};

	View.OnClickListener onComm = new View.OnClickListener() {
		public void onClick(View v) {
			ShJiaHome0.this.changePage(2);
		}
	};

	/**
	 * Only records the chosen page; asking for the current page again returns at once.
	 */
	private void changePage(int page) {
		if (this.currentPage == page) {
			return;
		}
		this.currentPage = page;
	}

	/**
	 * Passes the store coordinates (0 when the server sent none) to the order screen in nearby
	 * mode.
	 */
	View.OnClickListener onNear = new View.OnClickListener() {
		public void onClick(View v) {
			if (storeDetail == null) {
				return;
			}
			Intent intent = new Intent(v.getContext(), OrderMake.class);
			intent.putExtra("isNear", true);
			intent.putExtra("latitude", storeDetail.getBusiness()
					.getClatitude());
			intent.putExtra("longitude", storeDetail.getBusiness()
					.getClongitude());
			v.getContext().startActivity(intent);
		}
	};

	/**
	 * Builds the comment-editor arguments with inputType "2". They are also passed to checkLogin,
	 * so login can go on to the editor afterwards.
	 */
	View.OnClickListener onCamera = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("businessId", id);
			bundle.putString("businessType", "1");
			bundle.putString("commentType", "0");
			bundle.putString("inputType", "2");
			if (checkLogin(CommentEditHome.class, bundle)) {
				Intent intent = new Intent(ShJiaHome0.this, CommentEditHome.class);
				intent.putExtra("bundle", bundle);
				ShJiaHome0.this.startActivity(intent);
			}
		}
	};

	/**
	 * Same arguments as onCamera except inputType "1".
	 */
	View.OnClickListener onEdit = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("businessId", id);
			bundle.putString("businessType", "1");
			bundle.putString("commentType", "0");
			bundle.putString("inputType", "1");
			if (checkLogin(CommentEditHome.class, bundle)) {
				Intent intent = new Intent(ShJiaHome0.this, CommentEditHome.class);
				intent.putExtra("bundle", bundle);
				ShJiaHome0.this.startActivity(intent);
			}
		}
	};

	/**
	 * Opens the profile screen for the logged-in account, using the id and head image from
	 * AccountService.
	 */
	View.OnClickListener onHead = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), PersonOtherHome.class);
			intent.putExtra("userId", AccountService.getUserId());
			intent.putExtra("headId", AccountService.getHeaderurl());
			v.getContext().startActivity(intent);
		}
	};

	/**
	 * A new preview is built on each load from the current detail; its laud callback routes back
	 * to this activity's laudShiJia.
	 */
	private void openFoodPre() {
		FoodPreview preview = new FoodPreview(this.storeDetail) {

			public void laudShiJia() {
				ShJiaHome0.this.laudShiJia();
			}
		};
		changeFragment(preview, R.id.pre_fragment);
	}

	/**
	 * Replaces whatever fragment sits in the container, with a fade. commitAllowingStateLoss lets
	 * a response that arrives after the state is saved still commit instead of throwing, and the
	 * isFinishing check skips screens already closing.
	 */
	private void changeFragment(Fragment targetFragment, int id) {
		if (this.isFinishing()) {
			return;
		}
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(id, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();
	}

	/**
	 * Builds a blank order template: user, store id and store name, with norderType "1". It
	 * returns an empty string if any put throws.
	 */
	private String convertToDcJSon() {
		JSONObject jOrder = new JSONObject();
		String res = "";
		try {
			jOrder.put("orderPay", 0);
			jOrder.put("orderDate", "");

			jOrder.put("mealsTime", "");
			jOrder.put("mealsDeskMoney", "");
			jOrder.put("orderPhone", "");
			jOrder.put("norderType", "1");
			jOrder.put("orderComment", "");
			jOrder.put("userId", AccountService.getUserId());
			jOrder.put("orderStatus", "1");
			jOrder.put("businessId", this.id);
			jOrder.put("mealsDeskName", "");

			jOrder.put("outerAddressId", "");
			jOrder.put("outerComeEndTime", "");
			jOrder.put("orderPaytype", "1");
			jOrder.put("businessName", this.title.getText().toString());
			jOrder.put("orderCount", "0");
			jOrder.put("mealsType", "");
			jOrder.put("orderState", "0");
			jOrder.put("address", "");
			jOrder.put("norderSource", "0");
			jOrder.put("outerAddress", "");
			jOrder.put("outerComeDate", "");
			jOrder.put("outerComeBeginTime", "");
			jOrder.put("mealsNum", "");
			jOrder.put("orderName", "");
			jOrder.put("mealsRealTime", "");
			jOrder.put("mealsDeskId", "");
			res = jOrder.toString();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Identical to convertToDcJSon except norderType "2".
	 */
	private String convertToWmJSon() {
		JSONObject jOrder = new JSONObject();
		String res = "";
		try {
			jOrder.put("orderPay", 0);
			jOrder.put("orderDate", "");

			jOrder.put("mealsTime", "");
			jOrder.put("mealsDeskMoney", "");
			jOrder.put("orderPhone", "");
			jOrder.put("norderType", "2");
			jOrder.put("orderComment", "");
			jOrder.put("userId", AccountService.getUserId());
			jOrder.put("orderStatus", "1");
			jOrder.put("businessId", this.id);
			jOrder.put("mealsDeskName", "");

			jOrder.put("outerAddressId", "");
			jOrder.put("outerComeEndTime", "");
			jOrder.put("orderPaytype", "1");
			jOrder.put("businessName", this.title.getText().toString());
			jOrder.put("orderCount", "0");
			jOrder.put("mealsType", "");
			jOrder.put("orderState", "0");
			jOrder.put("address", "");
			jOrder.put("norderSource", "0");
			jOrder.put("outerAddress", "");
			jOrder.put("outerComeDate", "");
			jOrder.put("outerComeBeginTime", "");
			jOrder.put("mealsNum", "");
			jOrder.put("orderName", "");
			jOrder.put("mealsRealTime", "");
			jOrder.put("mealsDeskId", "");
			res = jOrder.toString();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Returns true only for account state "1"; otherwise it opens the login screen, handing over
	 * the next screen and its arguments when given, and returns false so the caller stops.
	 */
	private Boolean checkLogin(Class<?> nextClass, Bundle bundle) {
		if ("1".equals(AccountService.getState())) {
			return true;
		} else {
			SystemUtil.openLogin(this, "0", nextClass, bundle);
		}

		return false;
	}

	private void laudShiJia() {
		if (this.storeDetail == null) {
			return;
		}
		// The value sent is the opposite of the current flag: "1" when not lauded, "0" when
		// already lauded.
		String lauded = "0";
		if (!this.storeDetail.getLaud()) {
			lauded = "1";
		}
		if (checkLogin(null, null)) {
			if (loading == null) {
				loading = new Loading(this);
			}
			loading.show(extra, "加载中...");
			new AsyHttpReqPackage() {

				// The overlay is hidden before the result is checked. On success initData reloads
				// the detail, and the reload's own overlay shows the new laud state.
				@Override
				public void onResponse(AsyHttpMessage msg) {
					if (ShJiaHome0.this.loading != null) {
						ShJiaHome0.this.loading.hide();
					}
					if (msg.getData() != null) {
						if (msg.getCode() == 0) {
							ShJiaHome0.this.initData();
						} else {
							Toast.makeText(ShJiaHome0.this, msg.getMsg(), 1000)
									.show();
						}
					}
				}
			}.setUrl("/homeController.do?optBusinessLaud")
					.addParam("businessId", this.storeDetail.getBusiness().getId())
					.addParam("userId", AccountService.getUserId())
					.addParam("value", lauded).addParam("type", "2").commit();
		}
	}

	/**
	 * Toggles the favorite the same way laudShiJia toggles the laud, against the favorite
	 * endpoint, and reloads on success so favButton reflects the server.
	 */
	private void favShiJia() {
		if (this.storeDetail == null) {
			return;
		}
		if (checkLogin(null, null)) {
			String lauded = "0";
			if (!this.storeDetail.getFavorite()) {
				lauded = "1";
			}
			if (loading == null) {
				loading = new Loading(this);
			}
			loading.show(extra, "加载中...");
			new AsyHttpReqPackage() {

				@Override
				public void onResponse(AsyHttpMessage msg) {
					if (ShJiaHome0.this.loading != null) {
						ShJiaHome0.this.loading.hide();
					}
					if (msg.getData() != null) {
						if (msg.getCode() == 0) {
							ShJiaHome0.this.initData();
						} else {
							Toast.makeText(ShJiaHome0.this, msg.getMsg(), 1000)
									.show();
						}
					}
				}
			}.setUrl("/homeController.do?optUserFavorite")
					.addParam("businessId", this.storeDetail.getBusiness().getId())
					.addParam("userId", AccountService.getUserId())
					.addParam("value", lauded).addParam("type", "2").commit();
		}
	}
}
