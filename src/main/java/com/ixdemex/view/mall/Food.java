/*
 * Shows one category page inside a pager: it parses a single JSON object, displays the category's
 * picture, and opens that category's goods list when tapped. The constructor runs the steps in a
 * fixed order. init inflates the layout and finds foodImg, initData fills the fields from the
 * JSON, and loadImage then needs both foodImg and picId. loadImage first tries the local FoodCache
 * directory and only downloads a screen-sized copy on a miss, then reloads it from the same cache
 * once the download reports success.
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

import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.sc.SpHome;

import org.json.JSONException;
import org.json.JSONObject;

public class Food extends LinearLayout {
  private String contentData ;
  private ImageView foodImg;
  /**商品主键id*/
  private String id;
  /** 父分类id */
  private String parentId;
  /**图片Url*/
  private String picUrl;
  /**备注*/
  private String remark;
  /**寄语*/
  private String description;
  /**名称*/
  private String name;
  /**图片id*/
  private String picId;
  /**全称*/
  private String fullName;
  /**上级名称*/
  private String parentName;

  /**
   * The call order matters: loadImage reads foodImg, which init sets, and picId, which initData
   * sets, so it must come last.
   */
  public Food(Context context,String pContentData) {
    super(context);
    this.contentData=pContentData;
    init();
    initData();
    loadImage();
    setOnClickListener(onFood);
  }

  /**
   * 点击打开栏目
   */
  OnClickListener onFood=new OnClickListener() {
    // Sends SpHome the parsed id and name, along with the two request paths and the parameter name
    // typeId. When the content was empty or failed to parse, both id and name are still null here.
    public void onClick(View v) {
      Intent intent = new Intent(getContext(),SpHome.class);
      intent.putExtra("id", id);
      intent.putExtra("title", name);
      intent.putExtra("url", "mallInfoController.do?getGoodsByType");
      intent.putExtra("idName", "typeId");
      intent.putExtra("countUrl", "mallInfoController.do?getGoodsCountByType");
      getContext().startActivity(intent);
    }
  };

  private void init(){
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.mall_advert_view, this);
    foodImg=(ImageView) findViewById(R.id.default_advert);
  }
  private void initData(){
    // optString gives an empty string for a missing key, so a missing picId fails loadImage's
    // length check just like a null one.
    if(contentData!=null&&contentData.length()!=0){
      try {
        JSONObject jData=new JSONObject(contentData);
        id=jData.optString("id");
        parentId=jData.optString("parentId");
        picUrl=jData.optString("picUrl");
        remark=jData.optString("remark");
        description=jData.optString("description");
        name=jData.optString("name");
        picId=jData.optString("picId");
        fullName=jData.optString("fullName");
        parentName=jData.optString("parentName");
      } catch (JSONException e) {
        // The JSONObject constructor throws before any field is assigned, so malformed content
        // leaves every field null and no picture is loaded.
        e.printStackTrace();
      }
    }
  }
  private void loadImage() {
    if (picId != null && picId.length() != 0) {
      // When the cached bitmap loads, the view is done and no request is made.
      if (!(SystemUtil.loadBitmap(foodImg,LocalPath.getLocalDir("/FoodCache"),picId))) 
      {
        // 下载图片
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 设定宽度为屏幕宽度
        float value = getResources().getDisplayMetrics().density;
        // Converts 160 dp to pixels for the height, while the width is the full screen width. For
        // example, density 2.0 on a 1080-pixel-wide screen gives the dpi parameter "1080*320".
        int pHeight = (int) (160 * value); // dp转换为px
        int pWidth = dm.widthPixels;

        // 本地没有缓存，先下载
        String pix = String.valueOf(pWidth) + "*" + String.valueOf(pHeight);
        // The file is saved under the same FoodCache directory and the same picId name that
        // loadBitmap reads. That is what lets the reload in onResponse find it.
        new FileHttpPackage() {

          @Override
          public void onResponse(FileHttpMessage msg) {
            // Only code 0 triggers the reload. Any other code leaves the image view as the layout
            // inflated it.
            if (msg.getCode() == 0) {
              SystemUtil.loadBitmap(foodImg,LocalPath.getLocalDir("/FoodCache"),picId);
            }
          }

          @Override
          public void onProgress(FileHttpMessage msg) {

          }
        }.setUrl("/homeController.do?getPicByIdAndDpi")
        .addParam("picId", picId)
        .addParam("dpi",pix).setLocalDir(LocalPath.getLocalDir("/FoodCache/")).setLocalName((picId)).commit();
      }
    }
  }

}
