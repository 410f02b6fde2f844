/*
 * Builds one comment row from a comment JSON object by inflating a layout into itself and filling
 * in the author name, time, text, an optional address and optional pictures. The constructors
 * store the JSON and flags, then init() reads the fields and sets up the views, then loadImage()
 * shows the author's avatar. The avatar is loaded from the on-disk comment image cache, or else
 * downloaded at a density-scaled size into that cache and loaded again when the download succeeds.
 * Tapping the avatar opens the author's profile using the ids read in init().
 */
package com.ixdemex.view.mall.sc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.sj.CommPic;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 功能描述：产品详情下的评论 
 */  
public class SpCommCellView extends LinearLayout {
    /*类变量*/
	String headId; //头像路径
	ImageView headImg; //头像资源	
	String personId; //用户的id
	String personName; //用户的名字
	JSONObject mJComment;
	Boolean editor;
	Boolean split;
	Button soundButton;
	/**
	 * Reads personId and headId when clicked, so it relies on init() having set them; a missing
	 * key gives an empty string, not null, because optString is used.
	 */
	View.OnClickListener onHead = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent(v.getContext(), PersonOtherHome.class);
			 intent.putExtra("userId", personId);
			 intent.putExtra("headId",headId);
			 v.getContext().startActivity(intent);
		}
	};
	
	/*接口：构造函数*/
	public SpCommCellView(Context context , JSONObject jComment , Boolean editor , Boolean split ) {
		super(context);
		this.mJComment = jComment;
		this.editor = editor;
		this.split = split ; 
		// init() must run after the fields are set, because it reads mJComment and split.
		init();		
	}
	
	/**
	 * Same as the four-argument constructor with editor fixed to false; split sets whether the
	 * divider image is shown.
	 */
	public SpCommCellView(Context context , JSONObject jComment , Boolean split ) {
		super(context);
		this.mJComment = jComment;
		this.editor = false;
		this.split = split ; 
		init();		
	}
	/*私有接口：初始化界面*/
	private void init() {
		// optString returns "" for a missing key, so headId is never null here, and loadImage's
		// empty check is what skips the download.
		headId = mJComment.optString("userHeadId");
		personId = mJComment.optString("userId");
		personName = mJComment.optString("nickName");
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's children here, which is why
		// the findViewById calls below find them.
		inflater.inflate(R.layout.sj_comm_intr_layout, this);
		headImg = (ImageView) findViewById(R.id.user_head);
		TextView userName = (TextView) findViewById(R.id.user_name);
		userName.setText(mJComment.optString("nickName"));
		TextView time = (TextView) findViewById(R.id.time);
		time.setText(mJComment.optString("commentTime"));
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(mJComment.optString("commentContent"));
		//到用户详情
		headImg.setOnClickListener(onHead);
		
		//地址
		String address = mJComment.optString("commentAddress");
		// optString never yields null, so in practice an empty or missing address hides both the
		// icon and the text.
		if (address == null || address.length() == 0) {
			findViewById(R.id.address_icon).setVisibility(View.GONE);
			findViewById(R.id.address_name).setVisibility(View.GONE);
		} else {
			findViewById(R.id.address_icon).setVisibility(View.VISIBLE);
			findViewById(R.id.address_name).setVisibility(View.VISIBLE);
			TextView addTextView = (TextView) findViewById(R.id.address_name);
			addTextView.setText(address);
		}
		//添加图片
		LinearLayout picLayout = (LinearLayout) findViewById(R.id.pic_layout);
		JSONArray jPicArray = mJComment.optJSONArray("picIds");
		// optJSONArray gives null when the key is missing or not an array; otherwise one CommPic
		// is added per entry, each built from the entry read as a string.
		if (jPicArray != null && jPicArray.length() >= 1) {
			picLayout.setVisibility(View.VISIBLE);
			for (int i = 0 ; i < jPicArray.length(); ++ i) {
				picLayout.addView(new CommPic(getContext(),jPicArray.optString(i)));
			}
		} else {
			picLayout.setVisibility(View.GONE);
		}


		//录音处理,该不可见
		soundButton  = (Button) findViewById(R.id.sound);
		soundButton.setVisibility(View.GONE);
		ImageView  splitImg = (ImageView) findViewById(R.id.split);
		// split must not be null here, since comparing it with true unboxes it.
		if (split == true) {
			splitImg.setVisibility(View.VISIBLE);
		} else {
			splitImg.setVisibility(View.GONE);
		}
		loadImage();
	}
	/*加载用户头像*/
	private void loadImage() {
		if (headId != null && headId.length() != 0) {

			// When loadBitmap returns false, the avatar is requested from the server and saved
			// under headId in the same cache directory.
			if(!SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/CommentimgCache"), headId)) {
				// The view's context must be an Activity, because the next line casts it to reach
				// the window manager.
				DisplayMetrics dm = new DisplayMetrics();
		        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm); //获得屏幕分辩率
		        float density = getResources().getDisplayMetrics().density;
		        // 28 dp converted to pixels; with density 2.0 both sides are 56 and pix becomes
		        // "56*56", sent as the dpi parameter.
		        int headerHeight = (int)(28 * density);
				int headerWidth = (int)(28 * density);
				final String pix = String.valueOf(headerWidth) + "*" + String.valueOf(headerHeight);
				new FileHttpPackage() {
					@Override
					public void onProgress(FileHttpMessage httpMessage) {
					}
					@Override
					public void onResponse(FileHttpMessage httpMessage) {
						// A code of 0 is taken as success and the saved file is loaded into
						// headImg; any other code leaves the avatar as it is.
						if (httpMessage.getCode() == 0) {
							SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/CommentimgCache"), headId);
						}
					}
				}
				.setUrl("/homeController.do?getPicByIdAndDpi")
				.addParam("picId", headId)
				.addParam("dpi", pix)
				.setLocalDir(LocalPath.getLocalDir("/CommentimgCache/"))
				.setLocalName(headId)
				.commit();				
			}
		}	
	}
}
