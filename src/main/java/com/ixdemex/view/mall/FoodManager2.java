/*
 * Shows a five-tile promotional grid built from a JSON array, with each tile's size worked out
 * from the screen width and density held by XetApplication. The constructor parses the array,
 * wires the "more" button to HallHome.showSC, and calls init. init sizes every tile and binds
 * array entries 0 to 4 to tiles 1 to 5 by storing each entry as the tile's tag. The shared click
 * listener reads that tag back to decide whether to open a web page, a category goods list, or a
 * goods detail.
 */
package com.ixdemex.view.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sc.SpHome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodManager2 extends LinearLayout implements MallHomeCell {

  /**
   * Starts as an empty array, so when parsing fails every tile falls into its empty-slot branch.
   */
  JSONArray foods = new JSONArray();
  ImageView img1, img2, img3, img4, img5;

  public FoodManager2(final HallHome context, String pContentData) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_mall_sc_food, this);
    try {
      foods = new JSONArray(pContentData);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    findViewById(R.id.mall_sc_food_more).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The HallHome passed to the constructor is captured here, so the "more" button acts on
        // that screen.
        context.showSC();
      }
    });
    init();
  }

  private void init() {

    img1 = (ImageView)findViewById(R.id.mall_sc_food_img1);
    img2 = (ImageView)findViewById(R.id.mall_sc_food_img2);
    img3 = (ImageView)findViewById(R.id.mall_sc_food_img3);
    img4 = (ImageView)findViewById(R.id.mall_sc_food_img4);
    img5 = (ImageView)findViewById(R.id.mall_sc_food_img5);

    img1.setOnClickListener(openAdv);
    img2.setOnClickListener(openAdv);
    img3.setOnClickListener(openAdv);
    img4.setOnClickListener(openAdv);
    img5.setOnClickListener(openAdv);

    // 通过控件设定图片大小
    float dp16 = XetApplication.getInstance().screenDensity * 16;
    // w is one tile unit: the screen width minus 32 dp of margins and 2 dp of gaps, split three
    // ways. For example, width 1080 at density 3 gives dp16 = 48 and w = (1080 - 96 - 6) / 3 =
    // 326.
    int w = (int) (XetApplication.getInstance().screenWidth - 2 * dp16 - 2 * XetApplication.getInstance().screenDensity) / 3;
    // Two units plus the 1 dp gap between them, so 655 in the example above.
    int w2 = (int) (2 * w + XetApplication.getInstance().screenDensity);

    // The first tile is the wide one: w2 plus 16 dp, which is 703 by 326 in the example.
    img1.getLayoutParams().width = (int) (w2 + dp16);
    img1.getLayoutParams().height = w;

    // A missing entry gets a null tag, a cleared bitmap and a white background. A null tag makes
    // the click listener ignore the tile.
    if (foods.length() > 0) {
      JSONObject d = foods.optJSONObject(0);
      img1.setTag(d);
      // Every tile requests its picture at w2 by w, whatever the tile's own width.
      XetApplication.getInstance().loadImage(img1, d.optString("picId"), w2, w);
    } else {
      img1.setTag(null);
      img1.setImageBitmap(null);
      img1.setBackgroundColor(Color.WHITE);
    }

    img2.getLayoutParams().width = (int) (w + dp16);
    img2.getLayoutParams().height = w;
    if (foods.length() > 1) {
      JSONObject d = foods.optJSONObject(1);
      img2.setTag(d);
      XetApplication.getInstance().loadImage(img2, d.optString("picId"), w2, w);
    } else {
      img2.setTag(null);
      img2.setImageBitmap(null);
      img2.setBackgroundColor(Color.WHITE);
    }

    img3.getLayoutParams().width = (int) (w + dp16);
    img3.getLayoutParams().height = w;
    if (foods.length() > 2) {
      JSONObject d = foods.optJSONObject(2);
      img3.setTag(d);
      XetApplication.getInstance().loadImage(img3, d.optString("picId"), w2, w);
    } else {
      img3.setTag(null);
      img3.setImageBitmap(null);
      img3.setBackgroundColor(Color.WHITE);
    }

    // Only the fourth tile is exactly one unit wide, without the extra 16 dp.
    img4.getLayoutParams().width = w;
    img4.getLayoutParams().height = w;
    if (foods.length() > 3) {
      JSONObject d = foods.optJSONObject(3);
      img4.setTag(d);
      XetApplication.getInstance().loadImage(img4, d.optString("picId"), w2, w);
    } else {
      img4.setTag(null);
      img4.setImageBitmap(null);
      img4.setBackgroundColor(Color.WHITE);
    }

    img5.getLayoutParams().width = (int) (w + dp16);
    img5.getLayoutParams().height = w;
    if (foods.length() > 4) {
      JSONObject d = foods.optJSONObject(4);
      img5.setTag(d);
      XetApplication.getInstance().loadImage(img5, d.optString("picId"), w2, w);
    } else {
      img5.setTag(null);
      img5.setImageBitmap(null);
      img5.setBackgroundColor(Color.WHITE);
    }
  }

  /**
   * 打开广告
   */
  private OnClickListener openAdv = new OnClickListener() {

    @Override
    public void onClick(View v) {
      // The tag is the JSONObject set in init, or null for an empty slot.
      JSONObject data = (JSONObject) v.getTag();
      if (data != null) {
        // A missing advType reads as 0 and takes the external web branch. Values other than 0, 1
        // or 2 do nothing.
        int type = data.optInt("advType");
        if (type == 0) {
          // 外部广告
          Intent webIntent = new Intent(getContext(), WebActivity.class);
          webIntent.putExtra("url", data.optString("url"));
          getContext().startActivity(webIntent);
        } else if (type == 1) {
          // 优选栏目
          Intent intent = new Intent(getContext(), SpHome.class);
          // targetId is sent under "id" with idName typeId, matching the extras Food sends for a
          // category.
          intent.putExtra("id", data.optString("targetId"));
          intent.putExtra("title", data.optString("targetName"));
          intent.putExtra("url", "mallInfoController.do?getGoodsByType");
          intent.putExtra("idName", "typeId");
          intent.putExtra("countUrl", "mallInfoController.do?getGoodsCountByType");
          getContext().startActivity(intent);
        } else if (type == 2) {
          // 优选商品
          Intent intent = new Intent(getContext(), SpDetail.class);
          // For a single goods item, targetId is passed as goodsId instead.
          intent.putExtra("goodsId", data.optString("targetId"));
          getContext().startActivity(intent);
        }
      }
    }
  };

  @Override
  public void setContent(String contentData) { 

  }

  @Override
  public MallHomeCell setType(String type) { 
    return this;
  }

}
