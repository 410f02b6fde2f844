/*
 * Builds the mall home screen: it inflates the layout, wires the search, QR-code, city and notice
 * buttons, then fetches the homepage data and stacks one view per section into a single content
 * layout shown as the one row of a pull-to-refresh list. initMallData posts the request, and its
 * response clears mContentLayout and malls. loadData then adds an AdvertManager, two
 * GoodsManagers, a RankManager, a FoodManager2 and a DarenManager, each built from a JSON array.
 * When nothing was added, one empty AdvertManager is shown instead. The notice badge follows the
 * push count kept in XetApplication and is refreshed on each broadcast received through
 * registerReceiverOther.
 */
package com.ixdemex.view.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.common.ui.popup.SelectView;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.CustomListView;
import com.ixdemex.utils.ResideMenu;
import com.ixdemex.view.hall.HallFragment;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.notice.NoticeActivity;
import com.ixdemex.view.mall.order.ErcodeScanActivity;
import com.ixdemex.view.search.GolSearchHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a HallHome host: onCreateView and init cast getActivity() to HallHome, so any other
 * activity throws ClassCastException.
 */
public class MallHome extends HallFragment {
	
	/**
	 * Created lazily on the first non-refresh load and reused afterwards; hidden after every
	 * response.
	 */
	Loading loading = null;

	//当前内容变量
	private RelativeLayout rootView;
	private RelativeLayout loadLayout;
	/**
	 * mContentLayout lives inside mBodyLayout and receives every section view, so clearing it
	 * removes the whole page content.
	 */
	LinearLayout mContentLayout = null;
	/**
	 * Inflated once in init and returned by the adapter as its single row.
	 */
	View mBodyLayout = null;
	
	/**
	 * Section views in the order they were added to mContentLayout; cleared together with it on
	 * each response, and its size decides whether the fallback advert is added.
	 */
	ArrayList<MallHomeCell> malls;
	MallHomeAdapter adapter;
	
	/**
	 * Shows the current city name; set in init and again in updateLocation.
	 */
	Button locationButton;
	TextView badgeNotice;
	
	public MallHome() {
		
	}
	
	/** 控件定义 */
 
	private CustomListView scroll; // 列表
	/**
	 * The host activity, set in init; used as the Context for section views, toasts and the
	 * loading indicator.
	 */
	private HallHome hallHome;
	
    private ResideMenu resideMenu;
    private LocationManagerProxy mLocationManagerProxy;
    
    @Override
    public void onWindowFocusChanged() {
    }

    @Override
    public void notifyMsg() {
    }

    @Override
    public void notifyUpdate() {
    	// hallHome is assigned only in init, so this must not run before onCreateView.
    	hallHome.updateSoft();
    }
	   
    /***********************************************************
     * startActivity
     ***********************************************************/
    View.OnClickListener onCode = new View.OnClickListener() {//二维码事件监听
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),ErcodeScanActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener onMenu = new View.OnClickListener() {//菜单事件监听
		@Override
		public void onClick(View v) {
			if (resideMenu.isOpened()) resideMenu.closeMenu();
			else resideMenu.openMenu();
		}
	}; 
    View.OnClickListener onSearch = new View.OnClickListener() {//搜索事件监听
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(),GolSearchHome.class);
          intent.putExtra("page", 1);
          startActivity(intent);
        }
    };
    
    /***********************************************************
     * OnRefreshListener
     ***********************************************************/
    CustomListView.OnRefreshListener onRefresh = new CustomListView.OnRefreshListener() { // 刷新事件监听
        @Override
        public void onRefresh() {
        	// Reloads with refresh true, which skips the loading indicator; the response calls
        	// scroll.onRefreshComplete to end the refresh.
        	initMallData(true);
        }
    };

    /***********************************************************
     * 入口
     ***********************************************************/
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		rootView = (RelativeLayout) inflater.inflate(
				R.layout.mall_home_fragment, container, false);

		HallHome hallHomeActivity = (HallHome)getActivity();
		// The host activity's own loading view is hidden once this fragment starts building its
		// view.
		hallHomeActivity.hiddenLoading();
		
        init();

		return rootView;
	}
	
    /***********************************************************
     * init: 初始化布局
     ***********************************************************/
    private void init() {
    	badgeNotice = (TextView) rootView.findViewById(R.id.mall_notice_badge);
    	// A new receiver is registered each time init runs, and every broadcast re-reads the push
    	// count into the badge.
    	XetApplication.getInstance().registerReceiverOther(new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			updateBadge();
    		}
    	});
    	// Shows the current count at once instead of waiting for the first broadcast.
    	updateBadge();
    	
    	hallHome = (HallHome) getActivity();
    	resideMenu = hallHome.getResideMenu();
    	
   		// Inflated with no parent because it becomes the row the adapter returns, so section views
   		// go into mContentLayout rather than into the list.
   		mBodyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.mall_home_cell, null);
		mContentLayout = (LinearLayout)mBodyLayout.findViewById(R.id.scroll_layout);
   		
    	loadLayout = (RelativeLayout) rootView.findViewById(R.id.load_layout);

    	ImageView img = (ImageView) rootView.findViewById(R.id.mall_search);//搜索图标
    	img.setOnClickListener(onSearch);
    	
        scroll = (CustomListView) rootView.findViewById(R.id.scroll);
        scroll.setOnRefreshListener(onRefresh);
        scroll.setDividerHeight(0);
        
        resideMenu.addIgnoredView(scroll);
     
        /* 设置按钮的点击事件 */
        rootView.findViewById(R.id.mall_code).setOnClickListener(onCode);
        
        locationButton = (Button) rootView.findViewById(R.id.mall_location);
        locationButton.setText(XetApplication.getInstance().curCityName);
        locationButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			XetApplication app = XetApplication.getInstance();

    			SelectView selectView = new SelectView(getLayoutInflater(null), ((HallHome)getActivity()).getContentView()) {
					@Override
					protected void onOk(ArrayList selList) {
						if (selList.size() > 0) {
			    			XetApplication app = XetApplication.getInstance();
			    			JSONObject item = (JSONObject) selList.get(0);
			    			String name = listView.getItemTitle(item);
			    			String code = listView.getItemDataString(item);
			    			// "-1" is the data of the auto-location entry added below. Choosing it
			    			// turns auto-location on and switches to the auto-detected city only
			    			// if it differs: when autoCityCode differs from curCityCode,
			    			// changeCurCity(autoCityName, autoCityCode) runs; when they are equal,
			    			// only the flag changes.
			    			if (code.equals("-1")) {
				    			app.setIsAutoLocation(true);
				    			if (!app.autoCityCode.equals(app.curCityCode)){
					    			app.changeCurCity(app.autoCityName, app.autoCityCode);
					    		}
				    		} else {
				    			// Any other city turns auto-location off and changes city only
				    			// when its code differs, so picking the current city again calls
				    			// no changeCurCity.
				    			app.setIsAutoLocation(false);
				    			if (!code.equals(app.curCityCode)){
					    			app.changeCurCity(name, code);
					    		}
				    		}
						}
					}
				};
				// Rows use areaName as the title and id as the data string, and that id is the
				// code compared in onOk.
				selectView.listView.setTitleKey("areaName");
				selectView.listView.setDataKey("id");
				
    			// The auto-location entry goes first with data "-1", followed by a caption and the
    			// app's city list.
    			selectView.listView.addItem("定位当前位置", null, "-1");
    			selectView.listView.addCaption("热门城市");
    			selectView.listView.addData(app.cityList);
    			// Preselects "-1" while auto-location is on, and the current city code otherwise,
    			// so the picker opens on the active choice.
    			selectView.listView.setSelectedData(app.isAutoLocation?"-1":app.curCityCode);
				selectView.setTitle("切换城市");
				selectView.setBackTitle("取消");
				selectView.setOkTitle("完成");
				selectView.setIsReadonly(false);
				selectView.open();
    		}
        	
        });
        
        rootView.findViewById(R.id.mall_notice).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The unread push count is cleared before the notice screen opens.
    			XetApplication.getInstance().clearPushOtherCount();
    			Intent intent = new Intent(getActivity(), NoticeActivity.class);
    			startActivity(intent);
    		}
        	
        });
        
        // Lists and adapter are created before the first load because the response uses malls,
        // adapter and scroll.
        malls = new ArrayList<MallHomeCell>();
        adapter = new MallHomeAdapter();
        scroll.setAdapter(adapter);
        
        initMallData(false);
    }

	/**
	 * Shows curCityName and reloads with the loading indicator; locationButton is set in init, so
	 * the view must already exist.
	 */
	public void updateLocation(){
		locationButton.setText(XetApplication.getInstance().curCityName);
		initMallData(false);
	};
	
	private void updateBadge() {
		// Example: a count of 3 shows "3"; zero or a negative count hides the badge, and INVISIBLE
		// keeps its layout space.
		int other = XetApplication.getInstance().getPushOtherCount();
		if (other > 0) {
			badgeNotice.setText(String.valueOf(other));
			badgeNotice.setVisibility(View.VISIBLE);
		} else {
			badgeNotice.setVisibility(View.INVISIBLE);
		}
	}
    
    /**
     * refresh false shows the loading indicator over loadLayout. Either way the response hides the
     * indicator if one exists and ends the list refresh.
     */
    private void initMallData(Boolean refresh) {
    	if (!refresh) {
    		if (loading == null) loading = new Loading(hallHome);
    		loading.show(loadLayout, "加载中...");
    	}
		
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				// Old content is dropped before parsing, so a failed or empty response leaves only
				// the fallback.
				mContentLayout.removeAllViews();
				malls.clear();
				
				// Data with code 0 is parsed, a nonzero code shows the server message as a toast,
				// and null data shows nothing.
				if (msg.getData() != null) {
					if (msg.getCode() == 0) {
						loadData(msg.getData());
					} else {
						Toast.makeText(hallHome, msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				
				// When nothing was added (null data, an error code, success false or a parse
				// error), one AdvertManager with null data fills the page.
				if (malls.size() == 0) {
					AdvertManager am = new AdvertManager(hallHome, null);
					mContentLayout.addView(am);
					malls.add(am);
				}
				// The adapter still reports one row; notifying makes the list redraw the row that
				// holds mContentLayout.
				adapter.notifyDataSetChanged();
				scroll.onRefreshComplete();
				
				if (loading != null) loading.hide();
			}
		}.setUrl("/v2/client.do?homepage").commit();
    }
    
	private void loadData(String data) {
		// Empty input returns early. Sections are added only when the top-level success flag is
		// true; otherwise nothing is added and the caller's fallback applies.
		if (data == null || data.length() == 0 ) return;
		JSONObject jData;
		try {
			jData = new JSONObject(data);
			
			if (jData.optBoolean("success")){
				// Sections are added in a fixed order, each to both mContentLayout and malls, and
				// each gets the JSON array string stored under its key.
				AdvertManager am = new AdvertManager(hallHome, arrayString(jData, "homeAdv"));
				mContentLayout.addView(am);
				malls.add(am);
				am.adjustImageSize();
			
				GoodsManager gm = new GoodsManager(hallHome, arrayString(jData, "editorRecommend"));
				gm.setType("美食推荐");
				mContentLayout.addView(gm);
				malls.add(gm);
				
				RankManager rm = new RankManager(hallHome, arrayString(jData, "listInfo"));
				mContentLayout.addView(rm);
				malls.add(rm);
				
				GoodsManager gm1 = new GoodsManager(hallHome, arrayString(jData, "newestRecommend"));
				gm1.setType("最新推荐");
				mContentLayout.addView(gm1);
				malls.add(gm1);
				
				FoodManager2 fm2 = new FoodManager2(hallHome, arrayString(jData, "mallAdv"));
				mContentLayout.addView(fm2);
				malls.add(fm2);
				
				DarenManager dm = new DarenManager(hallHome, arrayString(jData, "famousPerson"));
				dm.setType("美食达人");
				mContentLayout.addView(dm);
				malls.add(dm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or non-array key becomes "[]", so every section receives a valid array string.
	 * Example: {"homeAdv":null} yields "[]".
	 */
	private static String arrayString(JSONObject obj, String key) {
		JSONArray array = obj.optJSONArray(key);
		return array == null ? "[]" : array.toString();
	}
	
    /**
     * Always reports one row because lists holds one entry; getView returns mBodyLayout when no
     * view is recycled, so the whole page is that single row.
     */
    private class MallHomeAdapter extends BaseAdapter {
    	private Context mContext;
        private ArrayList<String> lists = new ArrayList<String>();

        public MallHomeAdapter() {
            lists.add("ddd");
        }
        
        @Override
        public int getCount() {
          return lists.size();
        }

        @Override
        public Object getItem(int i) {
          return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
          return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
          // A recycled view is returned unchanged; since mBodyLayout is the only view ever
          // returned, the row keeps showing the current sections.
          return view == null ? mBodyLayout : view;
        }
    }
}
