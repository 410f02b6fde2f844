/*
 * Turns a JSON array of category objects into a swipeable pager of Food pages, with one indicator
 * dot per page. A default image is shown when the array yields no pages. Food pages and indicator
 * dots are added in the same loop iteration, so page i and indicator child i share an index. Both
 * the page-change listener and the initial selection rely on that match.
 */
package com.ixdemex.view.mall;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodManager extends LinearLayout implements MallHomeCell {

  LinearLayout indicator;
  ArrayList<Food>foods;
  FoodAdapter adapter;
  ViewPager pager;
  ImageView defaultImg;
  /**
   * Holds the one indicator currently marked selected, so the next change can clear it.
   */
  View currentSelIndicator = null;
  private String contentData ;
  TextView typeText;

  public FoodManager(Context context,String pContentData){
    super(context);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.mall_food_home_view, this);
    LayoutInflater.from(context);
    contentData=pContentData;
    init();
  }

  private void init(){
    foods = new ArrayList<Food>();
    pager = (ViewPager) findViewById(R.id.pager);
    indicator = (LinearLayout) findViewById(R.id.indicator);
    defaultImg = (ImageView)findViewById(R.id.default_advert);
    typeText=  (TextView)findViewById(R.id.type);
    // Fills foods before the adapter is attached, so the pager gets the full page count without
    // any change notification.
    initData();
    adapter = new FoodAdapter(foods);
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(onPageChange);
    if(foods.size()==0){
      defaultImg.setVisibility(View.VISIBLE);
    }else{
      defaultImg.setVisibility(View.GONE);
      pager.setCurrentItem(0);
      // The pager starts on page 0, so the first dot is highlighted by hand. No page-change event
      // fires for that first page.
      changeCurrentIndicator(indicator.getChildAt(0));
    }
  }
  private void initData(){
    // "[]" is the shortest array text, so any input shorter than two characters is treated as
    // having no items.
    if(contentData!=null&&contentData.length()>=2){

      LayoutInflater inflater = LayoutInflater.from(getContext());
      JSONArray jArray;
      try {
        jArray = new JSONArray(contentData);

        for(int i=0; i<jArray.length(); i++) {
          // The dot is added in the same iteration as its Food, which keeps the indicator index
          // aligned with the page index.
          View v =inflater.inflate(R.layout.advert_indicator_layout, null);
          JSONObject jobj = jArray.optJSONObject(i);
          foods.add(new Food(getContext(), jobj.toString()));
          indicator.addView(v);
        }
      } catch (JSONException e) {
        // The JSONArray constructor is the only call here that throws, so a parse failure leaves
        // foods empty and init shows the default image.
        e.printStackTrace();
      }
    }
  }
  /**
   * 滑动事件处理
   */
  ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

    // Relies on indicator child i belonging to page i.
    public void onPageSelected(int position) {
      changeCurrentIndicator(indicator.getChildAt(position));
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageScrollStateChanged(int state) {

    }
  };
  /**
   * Hands the pager the Food views already built in initData instead of creating new ones. The
   * object returned for each position is the view itself.
   */
  private class FoodAdapter extends PagerAdapter{
    private List<Food> mLists;

    public FoodAdapter(List<Food> pLists) {
      super();
      mLists = pLists;
    }

    @Override
    public int getCount() {
      return mLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Matches by identity because instantiateItem returns the page view as its key object.
      return view==object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

      ((ViewPager) container).removeView(mLists.get(position));

    }

    @Override
    public Object instantiateItem(View container, int position) {

      ((ViewPager) container).addView(mLists.get(position));

      return mLists.get(position);

    }
  }

  /**
   * Does nothing. Content is taken only from the constructor.
   */
  public void setContent(String contentData) {

  }

  /**
   * Returns this so the call can be chained after construction.
   */
  public MallHomeCell setType(String type) {
    typeText.setText(type);
    return this;
  }

  /**
   * Deselects the previous dot before selecting the new one, so only one dot shows as selected.
   */
  private void changeCurrentIndicator(View v) {
    if(currentSelIndicator != null) {
      currentSelIndicator.setSelected(false);
      currentSelIndicator = null;
    }
    currentSelIndicator = v;
    currentSelIndicator.setSelected(true);
  }
}
