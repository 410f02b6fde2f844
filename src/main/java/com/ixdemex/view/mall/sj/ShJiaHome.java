/*
 * Shows one store's detail page. onCreate reads the store id and name from the launching intent
 * and init binds the views. initData then asks the server for the store detail; on success
 * readData parses it into a StoreDetail and loadView fills the preview fragment, notice, intro
 * layout, favourite state, user card and the three ordering buttons. The parsed root sj,
 * storeDetail and the raw businessInfo text are shared fields that the click handlers read, so
 * most handlers return early while storeDetail is still null. Ordering, reserving, commenting,
 * liking and favouriting require login through checkLogin, and a successful like or favourite
 * toggle reloads the whole page through initData.
 */
package com.ixdemex.view.mall.sj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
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
import com.ixdemex.view.card.CardMerchantActivity;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.comment.CommentEditHome;
import com.ixdemex.view.mall.order.OrderMake;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;
import com.ixdemex.view.mall.sj.yd.StoreYdHome;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShJiaHome extends FragmentActivity{

	/**
	 * Same descriptor string that onShare passes literally to the service factory.
	 */
	public static final String DESCRIPTOR = "com.umeng.share";
	/**
	 * Store id taken from the intent extra "id". It is sent as businessId in the detail, like and
	 * favourite requests and in the order templates.
	 */
	private String id;
	/**
	 * Name from the intent, used as the title until convertToBusiness replaces it with the
	 * server's store name, and passed as "title" to child screens.
	 */
	public String cName;

	/**
	 * Created lazily by the first request and reused by later ones; it is always shown over the
	 * extra layout.
	 */
	Loading loading = null;
	/**
	 * Stays null until a detail response parses successfully, and is replaced on every reload.
	 */
	StoreDetail storeDetail = null;
	int currentPage = -1;
	/**
	 * Raw JSON text of the response's businessInfo object, forwarded unchanged to the ordering and
	 * reservation screens; it is empty until the first parse.
	 */
	String businessInfo = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_home_layout);
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");
		cName = intent.getStringExtra("name");
		// Without a store id nothing can be loaded, so the activity closes before any view is
		// bound.
		if(id==null||id.length()==0){
			finish();
			return;
		}
		// init must come first, because initData anchors the spinner on extra and its response
		// handler writes into views bound in init.
		init();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		// Authorization results go to the SSO handler registered for that request code; when no
		// handler matches the code, only the base class handles the result.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * onShare reassigns this on every tap, and the share listener closes the board through it.
	 */
	private UMSocialService mController = null ;
	
	/**
	 * Registers Sina, WeChat, WeChat-moments and QQ SSO handlers on the service for the given
	 * descriptor and hides Qzone and Tencent Weibo, without setting any target URL.
	 */
	private void initConfig(String descriptor){
		mController = UMServiceFactory.getUMSocialService(descriptor);
		mController.getConfig().enableSIMCheck(false);
		mController.getConfig().setSsoHandler( new SinaSsoHandler() ) ;
		mController.getConfig().setSsoHandler(new UMWXHandler(ShJiaHome.this,wxAppID));
		UMWXHandler wxcircleHandler = new UMWXHandler(ShJiaHome.this,wxAppID);
		// The second WeChat handler is switched to moments with setToCircle(true), so both the
		// chat variant and the moments variant are registered.
		wxcircleHandler.setToCircle(true);
		mController.getConfig().setSsoHandler(wxcircleHandler);
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ShJiaHome.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		mController.getConfig().setSsoHandler(qqSsoHandler);
		// 分享面板中去掉QQ空间和腾讯微博
		mController.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Fetches the detail for id together with the current user's id. It runs at startup and again
	 * after each successful like or favourite toggle, so the whole page is rebuilt from fresh
	 * server data.
	 */
	private void initData(){
		if(loading==null)
			loading = new Loading(this);
		loading.show(extra, "加载中...");
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// A response without data is ignored. A nonzero code shows the server message, and
				// the page keeps whatever it showed before.
				if (msg.getData() != null) {
					if (msg.getCode() == 0) {
						readData(msg.getData());
					} else {
						Toast.makeText(ShJiaHome.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				// The spinner is hidden after every response, including failures.
				if(loading!=null)
					loading.hide();
			}
		}.setUrl("/homeController.do?getBusinessDetail").
			addParam("businessId", String.valueOf(id)).
			addParam("userId", AccountService.getUserId()).commit();
	}
	
	/**
	 * Returns false when parsing gives no store; the views then keep their previous contents and
	 * no message is shown.
	 */
	private Boolean readData(String data){
		storeDetail = coverFromJson(data);
		if(storeDetail==null)
			return false;
		if(!loadView())
			return false;
		return true;
	}
	
	/**
	 * Relies on storeDetail and sj having just been set by coverFromJson. It replaces the preview
	 * fragment and the intro layout rather than appending, so repeated reloads do not stack views.
	 */
	private Boolean loadView(){
		openFoodPre();
		String gg = sj.optJSONObject("businessInfo").optString("NOTICE");
		// A missing NOTICE gives an empty string, which hides the notice line; INVISIBLE keeps its
		// space in the layout.
		if(gg.isEmpty()){
			ggTextView.setVisibility(View.INVISIBLE);
		}
		else{
			ggTextView.setText("公告："+gg);
			ggTextView.setVisibility(View.VISIBLE);
		}
		loadIntro(sj);
		favButton.setSelected(storeDetail.getFavorite());
		// State "1" is the logged-in state, the same test that checkLogin uses.
		if("1".equals(AccountService.getState())){
			userLayout.setVisibility(View.VISIBLE);
			userName.setText(AccountService.getName());
			userAddress.setText(AccountService.getAddress());
			loadHeadImage(AccountService.getHeaderurl());
		}
		else{
			userLayout.setVisibility(View.GONE);
		}
		// dcButton follows NORDER, ydButton NRESERVE and wmButton NOUTORDER. Only the exact value
		// "0" disables a button; "1", or an empty string from a missing field, enables it.
		if(storeDetail.getBusiness().getNorder().equals("0")){
			dcButton.setEnabled(false);
		}
		else 
			dcButton.setEnabled(true);
		if(storeDetail.getBusiness().getNreserve().equals("0")){
			ydButton.setEnabled(false);
		}
		else
			ydButton.setEnabled(true);
		if(storeDetail.getBusiness().getNoutorder().equals("0")){
			wmButton.setEnabled(false);
		}
		else 
			wmButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Shows the avatar from the local image cache, keyed by headId. On a cache miss it downloads a
	 * copy sized for a 60dp square and loads again from the cache. A null or empty id leaves the
	 * view unchanged.
	 */
	private void loadHeadImage( final String headId){
		if(headId==null||headId.length()==0)
			return;
		if(!SystemUtil.loadBitmap(userHead, LocalPath.getLocalDir("/imgCache"), headId)){
			String pix;
			// The pixel size is 60dp times the screen density, truncated: density 2.0 gives
			// "120*120" and density 1.5 gives "90*90".
			float scale = getResources().getDisplayMetrics().density;  
			int height = (int)(60*scale);
			int width = (int)(60*scale);	
			pix = String.valueOf(width)+"*"+String.valueOf(height);
			new FileHttpPackage(){
				@Override
				public void onProgress(FileHttpMessage msg) {
				}
				
				@Override
				public void onResponse(FileHttpMessage msg) {
					// The download is saved in the same cache folder under headId, so reading the
					// cache again displays it; a failed download leaves the view as it was.
					if(msg.getCode()==0)
						SystemUtil.loadBitmap(userHead, LocalPath.getLocalDir("/imgCache"), headId);
				}
				
			}.setUrl("/homeController.do?getPicByIdAndDpi").
			  addParam("picId", headId).addParam("dpi", pix).
			  setLocalDir(LocalPath.getLocalDir("/imgCache/")).
			  setLocalName(headId).
			  commit();
		}
	}
	/**
	 * Root of the last parsed detail response, read by loadView and the intro layout. It is
	 * assigned before the success check, so it holds the latest response even when no store is
	 * produced.
	 */
	JSONObject sj;
	/**
	 * Returns null for empty input, when "success" is false or missing, or when any step throws.
	 * Otherwise it returns a StoreDetail filled with picture ids, business info, the like flag,
	 * four comment lists, the favourite flag and the like entries.
	 */
	private StoreDetail coverFromJson(String data) {
		if(data==null||data.length()==0)
			return null;
		StoreDetail store = null;
		try {
			sj = new JSONObject(data);
			if(sj.optBoolean("success")){
				store = new StoreDetail();
				JSONArray jPics = sj.optJSONArray("pics");
				if(jPics!=null){
					for(int i = 0;i<jPics.length();i++){
						store.addPicId(jPics.optString(i));
					}
				}
				// Kept as text only for forwarding; optString yields an empty string when the key
				// is absent.
				businessInfo = sj.optString("businessInfo");
				convertToBusiness(sj.optJSONObject("businessInfo"), store);
				store.setLaud(sj.optBoolean("isLaud"));
				// afterComment, newComment and editSelected share the user-comment format;
				// editComment uses the editor format.
				convertToNormalComment(sj.optJSONArray("afterComment"), store.getAfterComment());
				convertToNormalComment(sj.optJSONArray("newComment"), store.getNewComment());
				convertToNormalComment(sj.optJSONArray("editSelected"), store.getEditHover());
				convertToEditComment(sj.optJSONArray("editComment"), store.getEditComment());
				store.setFavorite(sj.optBoolean("isFavorite"));
				JSONArray jLauds = sj.optJSONArray("laudInfo");
				if(jLauds!=null){
					for(int i = 0;i<jLauds.length();i++){
						// A non-object entry gives null here, the following calls throw, and the
						// catch turns the whole result into null.
						JSONObject jObj = jLauds.optJSONObject(i);
						LaudInfo laudInfo = new LaudInfo();
						laudInfo.setUserId(jObj.optString("USER_ID"));
						laudInfo.setId(jObj.optString("ID"));
						store.addLaudInfo(laudInfo);
					}
				}
			}
		} catch (Exception e) {
			// Any exception throws away the partly filled store, so callers get either a complete
			// parse or nothing.
			store = null;
		}
		return store;
	}
	
	/**
	 * Appends editor comments to the given list in array order and keeps any earlier entries; a
	 * null or empty array adds nothing. Picture ids are read from the lowercase key "picids".
	 */
	private void convertToEditComment(JSONArray jCommentArray, ArrayList<Comment> comments){
		if(jCommentArray==null||jCommentArray.length()==0)
			return;
		for(int i = 0;i<jCommentArray.length();i++){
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
			if(jPicIds!=null){
				for(int j = 0;j<jPicIds.length();j++){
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
	 * Appends user comments in array order. Picture ids here come from "picIds" with a capital I,
	 * and the text comes from "commentContent".
	 */
	private void convertToNormalComment(JSONArray jCommentArray, ArrayList<Comment> comments){
		if(jCommentArray==null||jCommentArray.length()==0)
			return;
		for(int i = 0;i<jCommentArray.length();i++){
			JSONObject jComm = jCommentArray.optJSONObject(i);
			Comment comment = new Comment();
			comment.setId(jComm.optString("id"));
			comment.setEditTime(jComm.optString("editCommentTime"));
			JSONArray jPicIds = jComm.optJSONArray("picIds");
			if(jPicIds!=null){
				for(int j = 0;j<jPicIds.length();j++){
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
	 * Copies the upper-case server keys into a BusinessInfo and attaches it to store. Missing
	 * string fields become empty strings, and missing or non-numeric coordinates become 0. It also
	 * replaces the title text with the server's store name.
	 */
	private void convertToBusiness(JSONObject jBusiness, StoreDetail store){
		if(jBusiness==null||store==null)
			return;
		BusinessInfo business = new BusinessInfo();
		business.setId(jBusiness.optString("ID"));
		business.setCookLable(jBusiness.optString("COOK_LABEL"));
		business.setAdderss(jBusiness.optString("CADDRESS1"));
		business.setClongitude(jBusiness.optDouble("CLONGITUDE",0));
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
		business.setClatitude(jBusiness.optDouble("CLATITUDE",0));
		business.setCspecial(jBusiness.optString("CSPECIAL"));
		store.setBusiness(business);
		title.setText(business.getStoreName());
	}
	
	private void init(){
		FrameLayout preFrame = (FrameLayout) findViewById(R.id.pre_fragment);
		// The preview frame is half the screen width high, a 2:1 box; a 1080 px wide screen gives
		// 540 px.
		preFrame.getLayoutParams().height = XetApplication.getInstance().screenWidth/2;
		
		ggTextView = (TextView) findViewById(R.id.sj_home_gg);
		// The notice stays hidden until loadView finds a non-empty NOTICE.
		ggTextView.setVisibility(View.INVISIBLE);
		contentContainer = (LinearLayout) findViewById(R.id.content_fragment);

		title = (TextView) findViewById(R.id.title);
		title.setText(cName);
		extra = (RelativeLayout) findViewById(R.id.extra);
		userLayout =  (LinearLayout) findViewById(R.id.user_layout);
		userHead = (RoundImageView) findViewById(R.id.urser_head);
		userName = (TextView)findViewById(R.id.user_name);
		userAddress = (TextView)findViewById(R.id.user_address);
		// The user card stays hidden until loadView sees the logged-in state.
		userLayout.setVisibility(View.GONE);
		
		dcButton = (Button) findViewById(R.id.dot);
		ydButton = (Button) findViewById(R.id.order);
		wmButton = (Button) findViewById(R.id.sell);
		dcButton.setOnClickListener(dcClick);
		ydButton.setOnClickListener(ydClick);
		wmButton.setOnClickListener(wmClick);
		
		Button button = (Button) findViewById(R.id.back);
		button.setOnClickListener(onBack);
		favButton = (Button) findViewById(R.id.fav);
		favButton.setOnClickListener(onFav);
		shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(onShare);
		
		infoButton = (Button) findViewById(R.id.jj);
		infoButton.setOnClickListener(onInfo);
		infoButton.setSelected(true);
		discussionButton = (Button) findViewById(R.id.pl);
		discussionButton.setOnClickListener(onComm);
		nearButton = (Button) findViewById(R.id.fjtj);
		nearButton.setOnClickListener(onNear);
		Button cameraButton =  (Button) findViewById(R.id.camera);
		cameraButton.setOnClickListener(onCamera);
		EditText edit = (EditText) findViewById(R.id.edit);
		edit.setOnClickListener(onEdit);
		userHead.setOnClickListener(onHead);
	}
	
	LinearLayout contentContainer;
	Button dcButton,ydButton,wmButton;
	Button favButton,shareButton,infoButton,discussionButton,nearButton;
	TextView ggTextView;
	TextView title;
	RelativeLayout extra;
	LinearLayout userLayout;	
	RoundImageView userHead;
	TextView userName,userAddress;
	JsIntroductionFragment introduction;
	JsDisCussionFragment discussion;
	OnClickListener onBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Opens StoreDcHome with takeAway "0" and businessType 1, carrying a prefilled order template.
	 * Taps are ignored before the details load or when NORDER is "0". The intro layout also uses
	 * this listener as its menu click, so it gets the same checks.
	 */
	OnClickListener dcClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(storeDetail==null||storeDetail.getBusiness().getNorder().equals("0"))
				return;
			if(checkLogin(null, null)){
				String res = convertToDcJSon();
				Intent intent = new Intent(ShJiaHome.this,StoreDcHome.class);
				intent.putExtra("title", cName);
				intent.putExtra("takeAway", "0");
				intent.putExtra("businessId", storeDetail.getBusiness().getId());
				intent.putExtra("orderInfo", res);
				intent.putExtra("businessType", 1);
				intent.putExtra("businessInfo", businessInfo);
				ShJiaHome.this.startActivity(intent);
			}
		}
	};
	/**
	 * Builds the starting order: mostly empty strings and zero counts, with norderType "1", the
	 * current user id, this store's id and the shown title as businessName. It returns "" if
	 * building fails.
	 */
	public String convertToDcJSon(){
		String res ="";
		JSONObject jOrder = new JSONObject(); 
		try{
			jOrder.put("orderPay", 0);
			jOrder.put("orderDate", "");
			jOrder.put("mealsTime", "");
			jOrder.put("mealsDeskMoney", "");
			jOrder.put("orderPhone", "");
			jOrder.put("norderType", "1");
			jOrder.put("orderComment", "");
			jOrder.put("userId", AccountService.getUserId());
			jOrder.put("orderStatus", "1");
			jOrder.put("businessId", id);
			jOrder.put("mealsDeskName", "");
			jOrder.put("outerAddressId", "");
			jOrder.put("outerComeEndTime", "");
			jOrder.put("orderPaytype", "1");
			jOrder.put("businessName", title.getText().toString());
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
		}
		catch(Exception e){}
		return res;
	}
	/**
	 * Opens the reservation screen. NRESERVE is not checked again here; only the disabled state
	 * set in loadView blocks the tap.
	 */
	OnClickListener ydClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(storeDetail==null)
				return;
			if(checkLogin(null, null)){
				Intent intent = new Intent(ShJiaHome.this,StoreYdHome.class);
				intent.putExtra("title", cName);
				intent.putExtra("businessId", storeDetail.getBusiness().getId());
				intent.putExtra("businessInfo", businessInfo);
				ShJiaHome.this.startActivity(intent);
			}
		}
	};
	/**
	 * Same flow as dcClick but with takeAway "1", businessType 2 and the takeaway template.
	 * NOUTORDER is only enforced through the button state set in loadView.
	 */
	OnClickListener wmClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(storeDetail==null)
				return;
			if(checkLogin(null, null)){
				String res = convertToWmJSon();
				Intent intent = new Intent(ShJiaHome.this,StoreDcHome.class);
				intent.putExtra("title", cName);
				intent.putExtra("takeAway", "1");
				intent.putExtra("businessId", storeDetail.getBusiness().getId());
				intent.putExtra("orderInfo", res);
				intent.putExtra("businessType", 2);
				intent.putExtra("businessInfo", businessInfo);
				ShJiaHome.this.startActivity(intent);
			}
		}
	};
	
	/**
	 * Differs from convertToDcJSon only in norderType "2".
	 */
	private String convertToWmJSon(){
		String res ="";
		JSONObject jOrder = new JSONObject(); 
		try{
			jOrder.put("orderPay", 0);
			jOrder.put("orderDate", "");
			jOrder.put("mealsTime", "");
			jOrder.put("mealsDeskMoney", "");
			jOrder.put("orderPhone", "");
			jOrder.put("norderType", "2");
			jOrder.put("orderComment", "");
			jOrder.put("userId", AccountService.getUserId());
			jOrder.put("orderStatus", "1");
			jOrder.put("businessId", id);
			jOrder.put("mealsDeskName", "");
			jOrder.put("outerAddressId", "");
			jOrder.put("outerComeEndTime", "");
			jOrder.put("orderPaytype", "1");
			jOrder.put("businessName", title.getText().toString());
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
		}
		catch(Exception e){}
		return res;
	}
	
	/**
	 * Returns true when the account state is "1". Otherwise it hands nextClass and bundle to
	 * SystemUtil.openLogin and returns false so the caller stops; callers with no follow-up screen
	 * pass null for both.
	 */
	public Boolean checkLogin(Class<?> nextClass, Bundle bundle) {
		if ("1".equals(AccountService.getState()))
			return true;
		else
			SystemUtil.openLogin(this,"0",nextClass,bundle);
		return false;
	}
	OnClickListener onFav = new OnClickListener(){

		@Override
		public void onClick(View v) {
			favShiJia();
		}};
		/**
		 * WeChat app id used by every WeChat handler in this class.
		 */
		static final String wxAppID = "YOUR_WX_APP_ID";
	/**
	 * Each load replaces the content area with a new IntroLayout filled from storeDetail and the
	 * raw root object.
	 */
	private void loadIntro(JSONObject sj){
		contentContainer.removeAllViews();
		IntroLayout introLayout = new IntroLayout(this);
		introLayout.onMenuClick = dcClick;
		introLayout.updateData(storeDetail, sj);
		contentContainer.addView(introLayout);
	}
	
	private void changePage(int index){
		
	}
	
	OnClickListener onInfo = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changePage(1);
		}
	};
	
	/**
	 * Opens the merchant card screen with the intent's id and name, with no login check and no
	 * wait for the details to load.
	 */
	OnClickListener onComm = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShJiaHome.this,CardMerchantActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("name", cName);
			ShJiaHome.this.startActivity(intent);
		}
	};
	/**
	 * Opens OrderMake in nearby mode at this store's coordinates, which are 0 when the server left
	 * them out.
	 */
	OnClickListener onNear = new OnClickListener() {
		public void onClick(View v) {
			if(storeDetail==null)
				return;
			Intent intent = new Intent(v.getContext(), OrderMake.class);
			intent.putExtra("isNear", true);
			intent.putExtra("latitude", storeDetail.getBusiness().getClatitude());
			intent.putExtra("longitude", storeDetail.getBusiness().getClongitude());
			v.getContext().startActivity(intent);
		};
	};
	/**
	 * The bundle is passed both to login and to CommentEditHome. The only difference from onEdit
	 * is inputType "2" instead of "1".
	 */
	OnClickListener onCamera = new OnClickListener() {

		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("businessId", id);
			bundle.putString("businessType", "1");
			bundle.putString("commentType", "0");
			bundle.putString("inputType", "2");
			if (checkLogin(CommentEditHome.class, bundle)) {
				Intent intent = new Intent(ShJiaHome.this,CommentEditHome.class);
				intent.putExtra("bundle", bundle);
				ShJiaHome.this.startActivity(intent);
			}
		};
	};
	OnClickListener onEdit = new OnClickListener() {

		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("businessId", id);
			bundle.putString("businessType", "1");
			bundle.putString("commentType", "0");
			bundle.putString("inputType", "1");
			if (checkLogin(CommentEditHome.class, bundle)) {
				Intent intent = new Intent(ShJiaHome.this,CommentEditHome.class);
				intent.putExtra("bundle", bundle);
				ShJiaHome.this.startActivity(intent);
			}
		};
	};
	
	Boolean isSharing = false;
	/**
	 * Rebuilds the whole share setup on every tap. Every platform handler points at the same link,
	 * made from the API host plus this store's businessId.
	 */
	OnClickListener onShare = new OnClickListener() {

		public void onClick(View v) {
			if(storeDetail==null)
				return;
			mController = UMServiceFactory
					.getUMSocialService("com.umeng.share");
			mController.getConfig().enableSIMCheck(false);
			SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
			sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="
					+ storeDetail.getBusiness().getId());
			mController.getConfig().setSsoHandler(sinaSsoHandler);

			UMWXHandler umwxHandler = new UMWXHandler(ShJiaHome.this,wxAppID);
			umwxHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="
					+ storeDetail.getBusiness().getId());
			mController.getConfig().setSsoHandler(umwxHandler);
			
			UMWXHandler wxcircleHandler = new UMWXHandler(ShJiaHome.this,wxAppID);
			wxcircleHandler.setToCircle(true);
			wxcircleHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="
					+ storeDetail.getBusiness().getId());
			// Moments gets a title of "<store name>:<link>", the same text as the share content
			// below.
			wxcircleHandler.setTitle(storeDetail.getBusiness().getStoreName()+":"+AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="
					+ storeDetail.getBusiness().getId());
			mController.getConfig().setSsoHandler(wxcircleHandler);
			
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ShJiaHome.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="
					+ storeDetail.getBusiness().getId());
			mController.getConfig().setSsoHandler(qqSsoHandler);
			// 分享面板中去掉QQ空间和腾讯微博
			mController.getConfig().removePlatform(SHARE_MEDIA.QZONE,
					SHARE_MEDIA.TENCENT);
			

			// With host H and store id 42, the share text is
			// "<name>:H/shareSubject.do?shareBusiness&businessId=42".
			mController.setShareContent(storeDetail.getBusiness().getStoreName()+":"+AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="
					+ storeDetail.getBusiness().getId());

			mController.setShareMedia(new UMImage(ShJiaHome.this,
					R.drawable.ic_launcher));

			mController.openShare(ShJiaHome.this,
					new SnsPostListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
							// Any completion sets isSharing and closes the board, because eCode is
							// not checked.
							isSharing = true;
							mController.dismissShareBoard();
						}
					});
		}
	};

	/**
	 * Opens the current user's own profile page with their user id and avatar id.
	 */
	OnClickListener onHead = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			intent = new Intent(v.getContext(), PersonOtherHome.class);
			intent.putExtra("userId", AccountService.getUserId());
			intent.putExtra("headId", AccountService.getHeaderurl());
			v.getContext().startActivity(intent);
		}
	};
	
	/**
	 * Toggles the like through optBusinessLaud: value "1" when the store is not yet liked, "0"
	 * when it is. On success it reloads the page so the new state and count come from the server.
	 * The preview fragment calls it.
	 */
	private void laudShiJia(){
		if(storeDetail==null)
			return;
		String lauded = "0";
		if(!storeDetail.getLaud())
			lauded = "1";
		if(checkLogin(null, null)){
			if(loading==null)
				loading = new Loading(this);
			loading.show(extra, "加载中...");
			new AsyHttpReqPackage() {
				@Override
				public void onResponse(AsyHttpMessage msg) {
					// The spinner is hidden before the result is checked; on success initData
					// shows it again for the reload.
					if(loading!=null)
						loading.hide();
					if (msg.getData() != null) {
						if (msg.getCode() == 0) {
							initData();
						} else {
							Toast.makeText(ShJiaHome.this, msg.getMsg(), 1000).show();
						}
					}
				}
			}.setUrl("/homeController.do?optBusinessLaud").
			addParam("businessId", storeDetail.getBusiness().getId()).
			addParam("userId",AccountService.getUserId()).
			addParam("value", lauded).
			addParam("type", "2").commit();
		}
	}
	
	/**
	 * Same toggle against optUserFavorite, based on the favourite flag. Login is checked before
	 * storeDetail, so a tap while logged out opens login even before the details have loaded.
	 */
	private void favShiJia(){
		if(checkLogin(null, null)){
			if(storeDetail==null)
				return;
			String lauded = "0";
			if(!storeDetail.getFavorite())
				lauded = "1";
			if(loading==null)
				loading = new Loading(this);
			loading.show(extra, "加载中...");
			new AsyHttpReqPackage() {
				@Override
				public void onResponse(AsyHttpMessage msg) {
					if(loading!=null)
						loading.hide();
					if (msg.getData() != null) {
						if (msg.getCode() == 0) {
							initData();
						} else {
							Toast.makeText(ShJiaHome.this, msg.getMsg(), 1000).show();
						}
					}
				}
			}.setUrl("/homeController.do?optUserFavorite").
			addParam("businessId", storeDetail.getBusiness().getId()).
			addParam("userId",AccountService.getUserId()).
			addParam("value", lauded).
			addParam("type", "2").commit();
		}
		
	}
	
	/**
	 * Puts a new FoodPreview built from the current storeDetail into the preview frame and routes
	 * its like callback to this activity's laudShiJia.
	 */
	private void openFoodPre(){
		changeFragment(new FoodPreview(storeDetail){

			@Override
			public void laudShiJia() {
				ShJiaHome.this.laudShiJia();
			}},R.id.pre_fragment);
	}
	
	/**
	 * Replaces whatever fragment is in container id. It does nothing once the activity is
	 * finishing, and commitAllowingStateLoss lets a response that arrives after the state is saved
	 * still commit instead of throwing.
	 */
	private void changeFragment(final Fragment targetFragment,int id){
		if (!isFinishing()) {
			getSupportFragmentManager().beginTransaction().replace(id, targetFragment,"fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();	
		}
	}
}
