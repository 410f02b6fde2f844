/*
 * A user card built from a JSON object string. The constructor parses the nickname, follower
 * count, head image id and user id, fills the text, then shows the head image from imgCache or
 * downloads it there. A click opens PersonOtherHome with the parsed user and head ids.
 */
package com.ixdemex.view.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.json.JSONException;
import org.json.JSONObject;

public class Daren extends LinearLayout{
	
	private TextView nameText;
	private TextView careCountText;
	private ImageView headImg;
	
	private String headId;
	private String nickName;
	private String userId;
	private String careCount;
	private String contentData;
	
	OnClickListener onClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads userId and headId at click time, so the values are the ones initData parsed.
			Intent intent=new Intent(getContext(),PersonOtherHome.class);
			intent.putExtra("userId", userId);
			intent.putExtra("headId",headId);
			getContext().startActivity(intent);
		}
	};
	
	public Daren(Context context,String data) {
		super(context);
		contentData=data;
		init();
		initData();
		showContent();
		loadImage();
		this.setOnClickListener(onClick);
	}

	private void init() {
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mall_daren_info_view, this);
		headImg=(ImageView) findViewById(R.id.head);
		nameText=(TextView) findViewById(R.id.name);
		careCountText=(TextView) findViewById(R.id.like_count);
	}

	private void initData() { 

		// Null or empty data skips parsing, so headId stays null and no image is loaded.
		if(contentData==null||contentData.length()==0)return;
		
		try {
			JSONObject jObj=new JSONObject(contentData);
			careCount=jObj.optString("followCount");
			headId=jObj.optString("headId");
			userId=jObj.optString("id");
			nickName=jObj.optString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 加载图片
	 */
	private void loadImage(){
		if(headId==null||headId.length()==0)return;
		//显示图片
		if(!SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), headId)){
			DisplayMetrics dm = new DisplayMetrics();
	    	((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	
	    	// Requests a 60 dp square in pixels; for example, a density of 2.0 gives 120*120.
	    	float scale=getResources().getDisplayMetrics().density;
	    	int height=(int) (60*scale);
	    	int width=(int) (60*scale);
			String pix=String.valueOf(width)+"*"+String.valueOf(height);
			new FileHttpPackage(){
			
				@Override
				public void onProgress(FileHttpMessage msg) {
					
				}
			
				@Override
				public void onResponse(FileHttpMessage msg) {
					// On code 0 the cache lookup is repeated to show the downloaded file.
					if(msg.getCode()==0){
						SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), headId);
					}
				}
			}.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", headId).addParam("dpi", pix)
			 .setLocalDir(LocalPath.getLocalDir("/imgCache/")).setLocalName(headId)
			 .commit();
		}
	}
	
	private void showContent() {
		this.nameText.setText(nickName);
		// Appends a fixed label after the follower count.
		this.careCountText.setText(careCount+"人关注");
	}
}
