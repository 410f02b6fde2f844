/*
 * One advertisement banner built from a JSON object string. The constructor parses the fields
 * once, then shows the image from the local AdvertCache directory, or downloads it there and shows
 * it on success. A click opens a screen chosen by advType and passes target fields read straight
 * from the stored JSON. The constructor's order matters: views must exist before the image is set,
 * and parsing must fill imgId before loadImage runs.
 */
package com.ixdemex.view.mall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.found.action.ActionDetail;
import com.ixdemex.view.mall.rank.RankActivity;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sc.SpHome;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import org.json.JSONException;
import org.json.JSONObject;

public class Advert extends LinearLayout{
	
	private ImageView advertImg;
	private String type;
	private String url;
	private String contentData;
	
	private String imgId;
	private String imgUrl;
	private String id;
	
	private int sort;
	
	private String categoryId;//分类ID
	private String businessId;//商圈ID
	private String categoryName;
	private String businessName;
	/**
	 * Parsed advert object, kept for the click handler, which reads target fields that are not
	 * copied into the fields above.
	 */
	private JSONObject jData;
	
	
	
	
	public Advert(Context context,String data) {
		super(context);
		contentData=data;

		init();
		initData();
		loadImage();
	}

	private void init() {
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mall_advert_view, this);
		advertImg=(ImageView) findViewById(R.id.default_advert);
	
		//绑定点击事件
		setOnClickListener(onViewClick);
	}
	
	private void initData() {
		// Null or empty data skips parsing, so every field stays null, no image loads and clicks
		// are ignored.
		if(contentData==null||contentData.length()==0)return;
		
		try {
			jData=new JSONObject(contentData);
			// optString yields an empty string for a missing key; the length check in loadImage
			// treats an empty imgId the same as null.
			type=jData.optString("advType");
			url=jData.optString("advUrl");
			imgId=jData.optString("picId");
			imgUrl=jData.optString("imgUrl");
			id=jData.optString("id");
			categoryName=jData.optString("categoryName");
			businessName=jData.optString("businessName");
			sort=jData.optInt("sort");
			categoryId=jData.optString("categoryId");
			businessId=jData.optString("businessId");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Replaces the banner image with a drawable resource and returns this so calls can be chained.
	 */
	public Advert setIcon(int id){
		advertImg.setImageDrawable(this.getResources().getDrawable(id));
		return this;
	}
	
	
	/**
	 * 加载图片
	 */
	private void loadImage(){
		if(imgId==null||imgId.length()==0)return;
		//显示图片
		if(!SystemUtil.loadBitmap(advertImg, LocalPath.getLocalDir("/AdvertCache"), imgId)){
			int screenWidth=XetApplication.getInstance().screenWidth;
			int imgWidth=screenWidth;
			// Integer math: on a 1080-pixel-wide screen the height is 1080*207/414 = 540.
			int imgHeight=imgWidth*207/414;

			new FileHttpPackage(){

				@Override
				public void onProgress(FileHttpMessage msg) {

				}

				@Override
				public void onResponse(FileHttpMessage msg) {
					// On code 0 the same cache lookup is repeated to show the downloaded file.
					if(msg.getCode()==0){
						SystemUtil.loadBitmap(advertImg, LocalPath.getLocalDir("/AdvertCache"), imgId);
					}
				}

			}.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", imgId).addParam("dpi", String.valueOf(imgWidth)+"*"+String.valueOf(imgHeight))
			 .setLocalDir(LocalPath.getLocalDir("/AdvertCache/")).setLocalName(imgId)
			 .commit();
		}
	}
	
	OnClickListener onViewClick=new OnClickListener(){

		@Override
		public void onClick(View v) {
				// Both are needed: type selects the branch and jData supplies the target fields.
				if(type==null||jData==null)return;
				//如果是网址
					if(type.equals("0")){
						Intent intent=new Intent(Advert.this.getContext(),WebActivity.class);
						intent.putExtra("url", url);
						Advert.this.getContext().startActivity(intent);
					}
					//如果是活动
					else if(type.equals("1")){
							TagIntroduction tag=new TagIntroduction();
							tag.picId=jData.optString("actPicId");
							tag.tagName=jData.optString("targetName");
							tag.description=jData.optString("actDescription");
							tag.tagCount=jData.optString("actCount");
							tag.canJoin=jData.optBoolean("canJoin");
							tag.id=jData.optString("targetId");
						Intent intent=new Intent(Advert.this.getContext(),ActionDetail.class);
						intent.putExtra("action", tag);
						Advert.this.getContext().startActivity(intent);
					}
					//如果是商家商品分类
					else if(type.equals("2")){
						Intent intent=new Intent(Advert.this.getContext(),SpHome.class);
						intent.putExtra("id", jData.optString("targetId"));
						intent.putExtra("title", jData.optString("targetName"));
						intent.putExtra("url", "mallInfoController.do?getGoodsByType");
						intent.putExtra("idName", "typeId");
						intent.putExtra("countUrl", "mallInfoController.do?getGoodsCountByType");
						Advert.this.getContext().startActivity(intent);
					}
					//如果是商品详情
					else if(type.equals("3")){
						Intent intent=new Intent(Advert.this.getContext(),SpDetail.class);
						intent.putExtra("goodsId", jData.optString("targetId"));
						Advert.this.getContext().startActivity(intent);
					}
					//如果是商家详情
					else if(type.equals("4")){
						Intent intent=new Intent(Advert.this.getContext(),ShJiaHome.class);
						intent.putExtra("id", jData.optString("targetId"));
						intent.putExtra("name", jData.optString("targetName"));
						Advert.this.getContext().startActivity(intent);
					}
					//排行榜
					else if(type.equals("5")){
						// listType 3 opens advUrl in WebActivity instead of the ranking screen.
						if(jData.optInt("listType")==3){
							Intent intent=new Intent(Advert.this.getContext(),WebActivity.class);
							intent.putExtra("url", jData.optString("advUrl"));
							Advert.this.getContext().startActivity(intent);
						}
						else{
							Intent intent=new Intent(Advert.this.getContext(),RankActivity.class);
							intent.putExtra("id", jData.optString("targetId"));
							intent.putExtra("type", jData.optInt("listType"));
							Advert.this.getContext().startActivity(intent);
						}			
					}
					else if(type.equals("6")){
						Intent intent = new Intent(v.getContext(),
								ThumbDetailEdit.class);
						intent.putExtra("thumbId", jData.optString("targetId"));
						intent.putExtra("openInput", false);
						v.getContext().startActivity(intent);
					}
		}
	};
	
}
