/*
 * Shows one merchant row parsed from a JSON object with uppercase keys: the name, the type,
 * comment and like counts, and a rounded preview picture. Tapping the row opens the merchant's
 * home. The constructor order matters: init inflates the layout and finds the views, initData
 * fills the fields, and showContent pushes the text into the views. loadImage then uses picId the
 * same way Food does, checking the goodsCache directory first and downloading a 110 by 90 dp copy
 * on a miss. The public setters are the same ones showContent uses, so callers can update a row
 * after it is built.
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
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.sj.ShJiaHome;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo extends LinearLayout{
  TextView goodsName,goodsType,goodsCommCount,goodsLikeCount;
  RoundedImageView goodsPre;
  ImageView goodsCommIcon,goodsLikeIcon;
  private String picId;
  private int comm_amount;
  private int like_amount;
  private String typeName;
  private String businessId;
  private String cName;
  private String ccooking_style;
  String contentData ;

  /**
   * Before initData has parsed anything, the names are null and the counts are 0, so an empty or
   * unparsable row shows blank text and zero counts.
   */
  private void showContent(){
    setGoodsName(cName);
    setGoodsType(typeName);
    setCommCount(comm_amount);
    setLikeCount(like_amount);
  }

  /**
   * showContent and loadImage both read fields that initData sets, so they must run after it.
   */
  public GoodsInfo(Context context,String pContentData) {
    super(context);
    contentData=pContentData;
    init();
    initData();
    showContent();
    loadImage();
  }
  private void init(){
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.mall_goods_info_view, this);
    goodsPre=(RoundedImageView) findViewById(R.id.good_pre);
    goodsName=(TextView) findViewById(R.id.name);
    goodsType=(TextView) findViewById(R.id.good_type);
    goodsCommIcon=(ImageView) findViewById(R.id.comm_icon);
    goodsCommCount=(TextView) findViewById(R.id.comm_count);
    goodsLikeIcon=(ImageView) findViewById(R.id.like_icon);
    goodsLikeCount=(TextView) findViewById(R.id.like_count);
    setOnClickListener(onViewClick);
  }

  OnClickListener onViewClick=new OnClickListener() {
    public void onClick(View v) {
      // Passes the entry's "ID" value and its name. Both are null if the content never parsed.
      Intent intent = new Intent(getContext(), ShJiaHome.class);// 打开商家home
      intent.putExtra("id", businessId);
      intent.putExtra("name", cName);
      getContext().startActivity(intent);
    }
  };
  private void initData(){
    if(contentData!=null&&contentData.length()!=0){
      try {
        JSONObject jData=new JSONObject(contentData);
        typeName=jData.optString("TYPENAME");
        picId=jData.optString("PICID");
        cName=jData.optString("CNAME");
        // optInt gives 0 when a count key is missing or not numeric, so the row shows 0 with the
        // icon unselected.
        comm_amount=jData.optInt("NASSESSMENT_AMOUNT");
        like_amount=jData.optInt("NLAUD_AMOUNT");
        businessId=jData.optString("ID");
        ccooking_style=jData.optString("CCOOKING_STYLE");

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
  private void loadImage(){
    if (picId != null && picId.length() != 0) {
      if (!(SystemUtil.loadBitmap(goodsPre,LocalPath.getLocalDir("/goodsCache"),picId))) 
      {
        // 下载图片
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        float value=getResources().getDisplayMetrics().density;
        // The preview is 110 by 90 dp. At density 2.0 the dpi parameter becomes "220*180".
        int pHeight=(int) (90*value); //dp转换为px
        int pWidth=(int) (110*value);

        // 本地没有缓存，先下载
        String pix = String.valueOf(pWidth) + "*" + String.valueOf(pHeight);
        // The download is stored under goodsCache with picId as the file name, the same path
        // loadBitmap reads when onResponse reports code 0.
        new FileHttpPackage() {

          @Override
          public void onResponse(FileHttpMessage msg) {
            if (msg.getCode() == 0) {
              SystemUtil.loadBitmap(goodsPre,LocalPath.getLocalDir("/goodsCache"),picId);
            }
          }

          @Override
          public void onProgress(FileHttpMessage msg) {

          }
        }.setUrl("/homeController.do?getPicByIdAndDpi")
        .addParam("picId", picId)
        .addParam("dpi",pix).setLocalDir(LocalPath.getLocalDir("/goodsCache/")).setLocalName((picId)).commit();
      }
    }
  }

  public void setCommCount(int count) {
    // The icon's selected state marks a nonzero count. Zero or a negative count leaves it
    // unselected, but the number is still shown.
    if(count > 0) {
      goodsCommIcon.setSelected(true);
    } else {
      goodsCommIcon.setSelected(false);
    }
    goodsCommCount.setText(String.valueOf(count));
  }

  public void setLikeCount(int count) {
    if(count > 0) {
      goodsLikeIcon.setSelected(true);
    } else {
      goodsLikeIcon.setSelected(false);
    }
    goodsLikeCount.setText(String.valueOf(count));
  }
  public void setGoodsName(String pName) {
    goodsName.setText(pName);
  }
  public void setGoodsType(String pType) {
    goodsType.setText(pType);
  }
  /**
   * Takes a drawable resource id and replaces whatever preview loadImage showed.
   */
  public void setGoodsPre(int pGpId) {
    goodsPre.setImageDrawable(getContext().getResources().getDrawable(pGpId));
  }
}
