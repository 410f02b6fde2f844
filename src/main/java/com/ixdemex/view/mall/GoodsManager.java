/*
 * Lists one GoodsInfo row for each object in a JSON array, inside the layout's content container,
 * under a type label. Rows are built once, from constructor data.
 */
package com.ixdemex.view.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManager extends LinearLayout implements MallHomeCell {

  private LinearLayout contentLayout;
  private String contentData ;
  private TextView typeText;
  public GoodsManager(Context context,String pContentData){
    super(context);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.mall_goods_home_view, this);
    LayoutInflater.from(context);
    contentData=pContentData;
    init();
  }

  private void init(){

    typeText=  (TextView) findViewById(R.id.type);
    contentLayout=(LinearLayout) findViewById(R.id.content_layout);
    initData();
  }
  private void initData(){
    // Clears any existing rows first, so building again does not duplicate them.
    contentLayout.removeAllViews();
    // Input shorter than "[]" is treated as having no rows. A parse failure also leaves the
    // container empty.
    if(contentData!=null&&contentData.length()>=2){

      JSONArray jArray;
      try {
        jArray = new JSONArray(contentData);
        for(int i=0; i<jArray.length(); i++) {
          JSONObject jobj = jArray.optJSONObject(i);
          GoodsInfo info=new GoodsInfo(getContext(), jobj.toString());
          contentLayout.addView(info);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Does nothing. Content is taken only from the constructor.
   */
  public void setContent(String contentData) {

  }

  /**
   * Returns this so the call can be chained.
   */
  public MallHomeCell setType(String type) {
    typeText.setText(type);
    return this;
  }
}
