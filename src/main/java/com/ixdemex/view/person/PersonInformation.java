/*
 * Holds one user record from the friends list, along with its row binding and follow toggle.
 * setView draws the name, address, counts and button from the fields. A follow tap flips the state
 * at once through changeAttend and disables the button, then posts the request; changeFollow sets
 * the final state from the reply and re-enables the button. Each state change calls
 * mAdapter.notifyDataSetChanged, so rows are redrawn from these fields rather than edited in
 * place.
 */
package com.ixdemex.view.person;

import android.content.Intent;
import android.view.View;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.json.JSONObject;

public class PersonInformation {

	public String nloginType;
	public String ncredit;
	public String clongitude;
	public String loginWeibo;
	public String cuserDesc;
	public String ncareCount;
	public String ncreditFreeze;
	public String cuserLocation;
	public String id;
	public String caddress5;
	public String loginPhone;
	public String selectaddresid;
	public String caddress3;
	public String caddress4;
	public String caddress2;
	public String imgPath;
	public String nuserType;
	public String nsex;
	public String createDate;
	public String signature;
	public String ncreditReward;
	public String cphoneCode;
	public String caddress;
	public String nfriendsCount;
	public String status;
	public String nshowLocation;
	public String updateDate;
	public String nfootCount;
	public String loginWeixin;
	public String cimageUrl;
	public String cuserAddress;
	public String clatitude;
	public String ncreditPay;
	public String cnickname;
	public int subjectsCount;
	public Boolean followed;
	public int caresCount;
	public String cpassword;
	/**
	 * True for rows in the signed-in user's own friends list, where the follow button is hidden.
	 */
	Boolean myFriends = false;
	/**
	 * Kept in the model so a redraw during a pending follow request keeps the button disabled.
	 */
	Boolean attendButtonState = true;
	/**
	 * The holder most recently bound to this record. It may since have been rebound to another
	 * record.
	 */
	public PersonInfoCellView viewData;
	PersonInfoListAdapter mAdapter;
	
	public PersonInformation(Boolean myFriends, PersonInfoListAdapter adapter){
		this.myFriends = myFriends;
		this.mAdapter = adapter;
	}
	
	public void setView(PersonInfoCellView viewData){
		viewData.setInformation(this);
		viewData.userNameText.setText(cnickname);
		if(caddress == null || caddress.length() == 0){
			viewData.addressLayout.setVisibility(View.GONE);
		}else{
			viewData.addressLayout.setVisibility(View.VISIBLE);
			viewData.addressText.setText(caddress);
		}
		
		viewData.attendCount.setText(String.valueOf(caresCount) + "个关注");
		viewData.thumbCount.setText(String.valueOf(subjectsCount) + "个主题");
		viewData.headImg.setOnClickListener(onImgClick);
		// The button is hidden on the user's own friends list and on the user's own row. id comes
		// from optString, so it is non-null for records built by PersonFriend.
		if(myFriends || id.equals(AccountService.getUserId())){
			viewData.attendButton.setVisibility(View.GONE);
		}else{
			viewData.attendButton.setVisibility(View.VISIBLE);
		}
		// followed is unboxed here, so it must be set before binding. PersonFriend fills it from
		// optBoolean.
		if(followed){
			viewData.attendButton.setText("已关注");
		}else{
			viewData.attendButton.setText("关注");
		}
		viewData.attendButton.setSelected(followed);
		viewData.attendButton.setEnabled(attendButtonState);
		viewData.attendButton.setOnClickListener(onAttend);
		loadImage();
	}
	
	/**
	 * Changes the count only when the state actually flips and floors it at 0. For example, with
	 * caresCount 5 and followed false, changeAttend(true, false) gives followed true, caresCount 6
	 * and a disabled button. A call with an unchanged state only updates the button's enabled
	 * flag.
	 */
	private void changeAttend(Boolean attend, Boolean buttonEnable){
		attendButtonState = buttonEnable;
		if(followed != attend){
			followed = attend;
			if(followed){
				caresCount++;
			}else{
				caresCount--;
				if(caresCount < 0){
					caresCount = 0;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	View.OnClickListener onAttend = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(checkLogin()){
				attendUser();
			}
		}
	};
	
	/**
	 * attend is worked out before the optimistic flip: 1 asks the server to follow and 0 to
	 * unfollow.
	 */
	private void attendUser(){
		int attend = 0;
		if(!followed){
			attend = 1;
		}
		changeAttend(!followed, false);
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if(msg.getData()!=null){
					changeFollow(msg.getData());
				}else{
					// By this point followed has already been flipped, so !followed restores the
					// value from before the tap and re-enables the button.
					changeAttend(!followed, true);
				}
			}
		}.setUrl("/socialContactController.do?followUserByid")
		 .addParam("userId", id)
		 .addParam("myId", AccountService.getUserId())
		 .addParam("isfollow", String.valueOf(attend))
		 .commit();
	}
	
	/**
	 * On "success" the server's "isfollow" value decides the final state, and a missing key counts
	 * as false. An empty body, a false "success" or a parse error undoes the optimistic flip.
	 */
	private void changeFollow(String data){
		if(data == null||data.length() == 0){
			changeAttend(!followed?true:false, true);
			return;
		}
		try{
			JSONObject json = new JSONObject(data);
			if(json.optBoolean("success")){
				if(!json.optBoolean("isfollow")){
					changeAttend(false, true);
				}else{
					changeAttend(true, true);
				}
			}else{
				changeAttend(!followed, true);
			}
		}catch(Exception e){
			changeAttend(!followed?true:false, true);
		}
	}
	
	/**
	 * Only the state "1" counts as logged in. Otherwise the login screen opens from the button's
	 * context, so viewData must already be bound.
	 */
	private Boolean checkLogin(){
    	Boolean result ;
        String state = AccountService.getState();
        if("1".equals(state)){
        	result = true;
        }else{
        	SystemUtil.openLogin(viewData.attendButton.getContext(),"0",null,null);
        	result =false;
        }
        return result; 
    }
	
	/**
	 * Opens the tapped user's home, passing cimageUrl under "headId".
	 */
	View.OnClickListener onImgClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), PersonOtherHome.class);
			intent.putExtra("userId", id);
			intent.putExtra("headId", cimageUrl);
			v.getContext().startActivity(intent);
		}
	};
	
	/**
	 * Shows the default head first, then the cached bitmap from imgCache keyed by cimageUrl. On a
	 * miss it requests a 60dp square, e.g. "180*180" at density 3.0. The downloaded file is drawn
	 * only if the holder still shows a record with this id.
	 */
	private void loadImage(){
		viewData.headImg.setImageDrawable(viewData.headImg.getResources().getDrawable(R.drawable.an_user_head));
		if(cimageUrl != null && cimageUrl.length() != 0){
			if(!SystemUtil.loadBitmap(viewData.headImg, LocalPath.getLocalDir("/imgCache"), cimageUrl)){
				float density = viewData.headImg.getContext().getResources().getDisplayMetrics().density;
				int Height = (int) (60 * density);
				int width = (int) (60 * density);
				final String pix = String.valueOf(width)+"*"+String.valueOf(Height);
				new FileHttpPackage() {
					
					@Override
					public void onResponse(FileHttpMessage msg) {
						if(msg.getCode() == 0){
							if(id.equals(viewData.mInformation.id)){
								SystemUtil.loadBitmap(viewData.headImg, LocalPath.getLocalDir("/imgCache"), cimageUrl);
							}
						}
					}
					
					@Override
					public void onProgress(FileHttpMessage msg) {
						
					}
				}.setUrl("/homeController.do?getPicByIdAndDpi")
				 .addParam("picId", cimageUrl)
				 .addParam("dpi", pix)
				 .setLocalDir(LocalPath.getLocalDir("/imgCache/"))
				 .setLocalName(cimageUrl)
				 .commit();
			}
		}
	}
}
