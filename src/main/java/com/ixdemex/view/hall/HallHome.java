/*
 * Builds the app's main screen: a four-tab pager below a left slide-out menu, with badge counts,
 * location tracking and an in-app update flow. onCreate wires everything in order: it starts
 * location, builds the side menu, hooks the badge receivers, fills the pager, announces itself
 * through a broadcast, and then checks for a new version. Tab buttons switch the pager, while
 * side-menu items either open an Activity or swap a fragment into a separate container that
 * overlays the pager. Choosing a tab or a menu item toggles which of the two views is visible. The
 * update path goes from checkUpdate through updateVersion and updateSoft to installApk, and
 * CompleteReceiver installs the downloaded APK once DownloadManager reports completion.
 */
package com.ixdemex.view.hall;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.common.OnCallBack;
import com.ixdemex.common.ui.custom.CustomViewPager;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.BorderData;
import com.ixdemex.update.Version;
import com.ixdemex.utils.ResideMenu;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.circle.CircleHome;
import com.ixdemex.view.circle2.CircleHome2;
import com.ixdemex.view.firend.FriendHome;
import com.ixdemex.view.found.FoundHome;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.mall.MallHome;
import com.ixdemex.view.mall.sc.ScHome;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallHome extends XetBaseActivity {

	//viewPage
	private FrameLayout frameLayout;
	/**
	 * Shows the four tab fragments; paging by swipe is turned off in onCreate, so only the tab
	 * buttons change the page.
	 */
	private CustomViewPager viewPager;
	private FragmentAdapter fragmentAdapter;
	//按钮项
	private ScHome scHome;
	/**
	 * Badge over the first tab; updateBadge fills it from the application's "other" push count.
	 */
	TextView zhsBadge;
	/**
	 * Badge over the third tab; updateBadge fills it from the application's message push count.
	 */
	TextView qzBadge;
	
	
	// 返回键
	private long exitTime = 0;
	
	// 当前碎片
	private MenuItem curMenuItem = null;
	/**
	 * Holds this activity so checkLogin can pass it to SystemUtil.openLogin.
	 */
	private HallHome hallContext;
	/**
	 * Maps each side-menu key ("info", "mall", "circle", "found", "friend") to its item; filled by
	 * setUpMenu and read by changeSelected.
	 */
	private HashMap<String, MenuItem> menuItems;
	/**
	 * Pager pages in tab order: index 0 MallHome, 1 ScHome, 2 CircleHome2, 3 PersonMeHome; the
	 * update-city callback relies on index 0.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Tab buttons in the same order as fragments; each button's tag must be the numeric string of
	 * its page index.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	/**
	 * Starts at -1 so the first showFragment(0) call always switches the page and sets the button
	 * selection.
	 */
	private int curKey = -1;

    private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Serves the shared fragments list to the pager, so position n shows fragments.get(n) and the
	 * count equals the list size.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        mNeedUpdateSoft = false;
        // 初始化定位
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.setGpsEnable(true);
        // Registers one listener for location updates; the -1 and 15 arguments are passed to the
        // location library as given.
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // An error code of 0 means a usable fix; any other fix is ignored
                        // entirely.
                        if ( aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0 ){
                            SystemUtil.setLatitude(aMapLocation.getLatitude(),aMapLocation.getStreet());
                            SystemUtil.setLongitude(aMapLocation.getLongitude(),aMapLocation.getStreet());
                            Log.e("eeee",
                                    "getAddress:" + aMapLocation.getAddress()
                                            + "   getStreet:"
                                            + aMapLocation.getStreet()
                                            + "   getCity:"
                                            + aMapLocation.getCity()
                                            + "   getDistrict:"
                                            + aMapLocation.getDistrict()
                                            + "   getFloor:"
                                            + aMapLocation.getFloor()
                                            + "   getProvince:"
                                            + aMapLocation.getProvince()
                                            + "   getProvider:"
                                            + aMapLocation.getProvider());

                            XetApplication app = XetApplication.getInstance();
                            Log.d("auto_location", String.format("%s -> %s", app.autoCityName, aMapLocation.getCity()) );
                            app.lat = aMapLocation.getLatitude();
                            app.lon = aMapLocation.getLongitude();
                            // Looks up the city code for the reported city name; an empty code
                            // means the city is unknown, and nothing changes.
                            String code = app.getCityCode(aMapLocation.getCity(), null);
                            // Acts only on a known city that differs from the stored automatic
                            // city; repeated fixes in the same city do nothing.
                            if ( !code.isEmpty() && !app.autoCityCode.equals(code) ){
                                String lastCityName = app.autoCityName;
                                String lastCityCode = app.autoCityCode;
                                // Stores the new automatic city before the prompt is shown, so the
                                // dialog text and the switch button both read the new values.
                                app.setAutoCityName(aMapLocation.getCity(), code );
                                if (app.isAutoLocation) {
                                    new AlertDialog.Builder(HallHome.this)
                                            .setTitle("")
                                            .setMessage(String.format("您已达到新的城市%s，是否立即切换", app.autoCityName))
                                            .setPositiveButton("取消", null)
                                            .setNegativeButton("切换", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    XetApplication app = XetApplication.getInstance();
                                                    app.changeCurCity(app.autoCityName, app.autoCityCode);
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onLocationChanged(Location location) {

                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {

                    }

                    @Override
                    public void onProviderDisabled(String s) {

                    }
                });

        // 城市变化时刷新商城页的定位
        XetApplication.getInstance().callBackUpdateCity = new OnCallBack(){
            @Override
            public void callback(Object p1, Object p2) {
                // Index 0 is MallHome because onCreate adds it to fragments first; changing the
                // tab order would break this cast.
                MallHome mallHome = (MallHome)fragments.get(0);
                mallHome.updateLocation();
            }
        };

		hallContext = this;

		menuItems = new HashMap<String, MenuItem>();
		setUpMenu();
		
		zhsBadge = (TextView)findViewById(R.id.main_tab_badge_zhs);
		qzBadge = (TextView)findViewById(R.id.main_tab_badge_qz);
		
		// Both receivers recompute both badges, so either kind of push refreshes the two counts.
		XetApplication.getInstance().registerReceiverMessage(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateBadge();
			}
		});
		XetApplication.getInstance().registerReceiverOther(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateBadge();
			}
		});
		// Runs once right away so counts that already exist show before any broadcast arrives.
		updateBadge();
		
		fragments.add(new MallHome());
		scHome = new ScHome();
		fragments.add(scHome);
		fragments.add(new CircleHome2());
		fragments.add(new PersonMeHome());
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		frameLayout = (FrameLayout) findViewById(R.id.main_fragment);
		viewPager = (CustomViewPager) findViewById(R.id.main_pager);
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(fragmentAdapter);
		
		buttons.add((Button) findViewById(R.id.main_tab_zhs));
		buttons.add((Button) findViewById(R.id.main_tab_sc));
		buttons.add((Button) findViewById(R.id.main_tab_qz));
		buttons.add((Button) findViewById(R.id.main_tab_wo));
		for (Button b : buttons) {
			b.setOnClickListener(tabClick);
		}
		// Must come after the buttons are collected, because showFragment marks the selected
		// button by walking that list.
		showFragment(0);
		
		findViewById(R.id.main_tab_pz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNewZhuTi();
			}
		});
		
		// Receives broadcasts whose action is this class's name, the same string sent in the
		// BorderData below.
		msgBroadcast = new MsgBroadcast();  
        IntentFilter filter = new IntentFilter();  
        filter.addAction("com.ixdemex.view.hall.HallHome");  
		registerReceiver(msgBroadcast, filter);  
        //透传消息的处理
		Intent serviceIntent = new Intent();
		Bundle bundle = new Bundle();
		// Announces this screen with a BorderData carrying its action name; onDestroy sends the
		// same broadcast with null in its place.
		bundle.putSerializable("mainBundle", new BorderData(1, "com.ixdemex.view.hall.HallHome", null));
		serviceIntent.putExtra("mainHallBundle", bundle);
		serviceIntent.setAction("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
		sendBroadcast(serviceIntent);
		completeReceiver = new CompleteReceiver();  
		// Listens for any finished DownloadManager download; only installApk gives it a save_path
		// to act on.
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));  
		checkUpdate();
		
	}
	
	/**
	 * Shows each badge only when its count is above zero, for example a count of 3 shows "3";
	 * INVISIBLE keeps the badge's layout space when hidden.
	 */
	private void updateBadge() {
		
		int otherCnt = XetApplication.getInstance().getPushOtherCount();
		if ( otherCnt > 0 ) {
			zhsBadge.setText( String.valueOf(otherCnt ) );
			zhsBadge.setVisibility(View.VISIBLE);
		} else {
			zhsBadge.setVisibility(View.INVISIBLE);
		}
		
		int messageCnt = XetApplication.getInstance().getPushMessageCount();
		if ( messageCnt > 0 ) {
			qzBadge.setText( String.valueOf(messageCnt ) );
			qzBadge.setVisibility(View.VISIBLE);
		} else {
			qzBadge.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Offers camera or gallery; both choices open ThumbCreate with request code 5, and
	 * onActivityResult handles the result.
	 */
	private void openNewZhuTi() {
		PicPopup.builder(HallHome.this).setOnResultListener(new PicPopup.OnResult() {
			@Override
			public void onPhotograph() {
				camera();
			}

			@Override
			public void onLocal() {
				localCamera();
			}

			@Override
			public void onCancel() {
			}
		}).show();
	}

	private void camera() {
		Intent intent = new Intent();
		intent.setClass(HallHome.this, ThumbCreate.class);
		PicAdapter adapter = new PicAdapter();
		// Mode "0" is passed for the camera choice and "1" for the local choice; ThumbCreate reads
		// it from the "pic" extra.
		adapter.setMode("0");
		intent.putExtra("pic", adapter);
		startActivityForResult(intent, 5); 
	}

	private void localCamera() {
		Intent intent = new Intent();
		intent.setClass(HallHome.this, ThumbCreate.class);
		PicAdapter adapter = new PicAdapter();
		adapter.setMode("1");
		intent.putExtra("pic", adapter);
		startActivityForResult(intent, 5); 
	}
	
	View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Parses the tapped button's tag as the page index; a tag that is not a number string
			// would throw NumberFormatException here.
			showFragment(Integer.valueOf((String) v.getTag()));
		}
	};

	/**
	 * 
	 * viewPage当前页码
	 * */
	private void showFragment(int key) {
		// Brings the pager back in front of the side-menu container every time, even when the same
		// tab is tapped again.
		frameLayout.setVisibility(View.INVISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		// A repeat of the current tab stops here, after the visibility swap, so the page and the
		// selection stay as they are.
		if (curKey == key) {
			return;
		} else {
			curKey = key;
			viewPager.setCurrentItem(curKey);
			for (Button b : buttons) {
				b
						.setSelected(key == Integer.valueOf((String) b.getTag()));
			}
		}

	}
	
	public void showSC() {
		// Acts like a tap on the second button, whose tag selects the ScHome page.
		tabClick.onClick(buttons.get(1));
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the cart count whenever the activity comes back from being stopped; the null
		// check covers a restart before onCreate set scHome.
		if ( scHome != null ) {
			scHome.initCartCount();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 comes from camera and localCamera; result code 19 from ThumbCreate
		// triggers the success toast.
		if (requestCode == 5) {
			if (resultCode == 19) {
				Toast.makeText(this, "发布成功！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Sends the announcement from onCreate again with a null BorderData, then releases both
		// receivers and the location proxy registered there.
		Intent serviceIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mainBundle", null);
		serviceIntent.putExtra("mainHallBundle", bundle);
		serviceIntent.setAction("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
		sendBroadcast(serviceIntent);
		unregisterReceiver(msgBroadcast);
		unregisterReceiver(completeReceiver);
		mLocationManagerProxy.destory();
		super.onDestroy();
	}
	

	// 透传的广播
	public class MsgBroadcast  extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes each pass-through broadcast on to all four hall menu items.
			homeItem.notifyMsg();
			circleItem.notifyMsg();
			foundItem.notifyMsg();
			friendItem.notifyMsg();
		}

	}

	// 侧边栏的名额
	private ResideMenu resideMenu;
	private HallHeadMenu headItem;
	private HallMenuItem homeItem;
	private HallMenuItem circleItem;
	private HallMenuItem foundItem;
	private HallMenuItem friendItem;
	
	MsgBroadcast msgBroadcast;  
	
	/**
	 * Adds the header and four items to the left side of the menu in display order, then registers
	 * each item under its key with onMenu as the listener and the page class it opens.
	 */
	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValueX(0.6f);
		resideMenu.setScaleValueY(0.8f);
		
		
		headItem = new HallHeadMenu(HallHome.this, resideMenu);
		homeItem = new HallMenuItem(this, R.drawable.an_hall_home_normal, R.drawable.an_hall_home_hover,"首页");
		circleItem = new HallMenuItem(this, R.drawable.an_hall_circle_normal, R.drawable.an_hall_circle_hover, "圈子");
		foundItem = new HallMenuItem(this, R.drawable.an_hall_found_normal, R.drawable.an_hall_found_hover, "发现");
		friendItem = new HallMenuItem(this, R.drawable.an_hall_friend_normal, R.drawable.an_hall_friend_hover, "找朋友");

		resideMenu.addMenuItem(headItem, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(homeItem, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(circleItem, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(foundItem, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(friendItem, ResideMenu.DIRECTION_LEFT);

		menuItems.put("info",headItem.setKey("info").setListener(onMenu).setPageClass(PersonMeHome.class));
		menuItems.put("mall",homeItem.setKey("mall").setListener(onMenu).setPageClass(MallHome.class));
		menuItems.put("circle",circleItem.setKey("circle").setListener(onMenu).setPageClass(CircleHome.class));
		menuItems.put("found",foundItem.setKey("found").setListener(onMenu).setPageClass(FoundHome.class));
		menuItems.put("friend",friendItem.setKey("friend").setListener(onMenu).setPageClass(FriendHome.class));
	}

	/**
	 * 设置项
	 */
	MenuListener onMenu = new MenuListener() {
		@Override
		public void onChange(String key) {
			changeSelected(key);
		}
	};
	/**
	 * 
	 * 菜单事件
	 * */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
		}

		@Override
		public void closeMenu() {
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// All touches go to the side menu first, so it can handle swipes; super.dispatchTouchEvent
		// is not called here.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(curMenuItem != null) {
			// Passes window focus changes to the item that is currently shown, if there is one.
			curMenuItem.onWindowFocusChanged();
		}
	}
	
	private void changeFragment(Fragment targetFragment) {
		 // Skips the transaction while the activity is finishing, so no fragment change is
		 // committed during teardown.
		 if(!isFinishing()) {
			 resideMenu.clearIgnoredViewList();
			 // Replaces whatever is in the overlay container with the target fragment under the
			 // tag "fragment", then closes an open menu.
			 getSupportFragmentManager().beginTransaction().replace( R.id.main_fragment, targetFragment, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			 // 退出侧边栏
			 if ( resideMenu.isOpened() ){
				 resideMenu.closeMenu();
			 }
		 }
	}

	// 侧边栏
	public ResideMenu getResideMenu(){
		return resideMenu;
	}
	
	private void changeSelected(String key) {
		// 圈子 and 找朋友 are Activities, not hall pages: open them (signed in) over the hall.
		if (android.app.Activity.class.isAssignableFrom(menuItems.get(key).getPageClass())) {
			if (checkLogin()) {
				startActivity(new Intent(this, menuItems.get(key).getPageClass()));
			}
			return;
		}
		// Fragment pages are shown in the overlay container, which is placed over the hidden
		// pager.
		frameLayout.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.INVISIBLE);
		
		// Choosing the item already shown only closes the menu and does not rebuild the fragment.
		if (curMenuItem != null && key.equals(curMenuItem.getKey()) ) {
			if ( resideMenu.isOpened() ){
				resideMenu.closeMenu();
			}
		} else {
			// 圈子和找朋友需要先登录
			if ( key.equals("circle") ||  key.equals("friend") ) {
				if ( !checkLogin() ){
					return;
				}
				if (curMenuItem != null ) {
					curMenuItem.setHover(false);
				}
				curMenuItem = menuItems.get(key);
				curMenuItem.setHover(true);
			} else {
				if (curMenuItem != null ) {
					curMenuItem.setHover(false);
				}
				curMenuItem = menuItems.get(key);
				curMenuItem.setHover(true);
			}

			// real change here
			if ( curMenuItem.getFragment() == null) {
				try {
					// The page class needs a no-argument constructor and must be a HallFragment;
					// otherwise the error is printed and the fragment stays null.
					curMenuItem.setFragment( (HallFragment)curMenuItem.getPageClass().newInstance() );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// If creation failed, the highlight has still moved, but the overlay keeps its old
			// content.
			if ( curMenuItem.getFragment() != null ) {
				changeFragment(curMenuItem.getFragment());
			}
		}
	}

	private Boolean checkLogin(){
		Boolean result = false;
		// State "1" counts as signed in; any other value opens the login screen and returns false.
		if ( "1".equals(AccountService.getState())) {
            result = true;
        } else {
        	SystemUtil.openLogin(hallContext, "0", null, null);
        }
		return result;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// A second Back press within 2000 ms exits. For example, a first press at 10000 ms shows
		// the toast and sets exitTime, and a press at 11500 ms (difference 1500) finishes and ends
		// the process. Because exitTime starts at 0, the first press always shows the toast.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
			// Back is always consumed here, so the default Back handling never runs for this
			// activity.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	

    /**
     * Set by updateVersion and read once the response arrives; updateSoft clears it so the upgrade
     * prompt appears at most once per check.
     */
    public Boolean mNeedUpdateSoft;
    Version mVersion;

    /**
     * Shows loading, asks the server for the latest version of system type 1, and calls updateSoft
     * only when updateVersion marks an upgrade.
     */
    private void checkUpdate() {
        showLoading("正在加载");
        showNoneLayout(false);

        AsyHttpReqPackage req = new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                hiddenLoading();
                if (msg.getCode() == 0) {
                    updateVersion(msg.getData());
                } else {
                    mNeedUpdateSoft = false;
                }
                if (mNeedUpdateSoft) {
                    updateSoft();
                }
            }
        };
        req.setUrl("/homeController.do?newVersion&system_type=1").commit();
    }

    private void updateVersion(String data) {
        try {
            JSONObject temp = new JSONObject(data);
            // Only the first entry of "updateInfo" is used; if the array is missing, the flag
            // keeps its earlier value.
            JSONArray jArray = temp.optJSONArray("updateInfo");
            if ( jArray != null ) {
                JSONObject jObj = jArray.optJSONObject(0);
                Version version = new Version();
                version.setAppName("com.ixdemex");
                // The server escapes slashes as "\/", so they are turned back into "/" to get a
                // usable URL.
                version.setUpdateUrl(jObj.optString("updatePath").replace("\\/", "/"));
                version.setVersion(Float.valueOf(jObj.optString("newVersion")));
                // Compares versions as floats. For example, installed 1.2 and server "1.3" set the
                // flag and keep the version; a missing entry or a non-numeric version throws and
                // falls into the catch, which clears the flag.
                if (localVersion().getVersion() < version.getVersion()) {
                    mNeedUpdateSoft = true;
                    mVersion = version;
                } else {
                    mNeedUpdateSoft = false;
                }
            }
		} catch (Exception e) {
			mNeedUpdateSoft = false;
		}
	}

	/**
	 * 
	 * @return 当前版本信息
	 */
	private Version localVersion() {
		// Fills the installed app's name and version from the application; the update URL is
		// unused when comparing versions.
		Version version = new Version();
		version.setAppName(XetApplication.getInstance().getAppName());
		version.setVersion(XetApplication.getInstance().getAppVersion());
		version.setUpdateUrl("");
		return version;
	}

	CompleteReceiver completeReceiver ;
    /**
     * 更新软件
     */
    public void updateSoft() {
    	// Needs both a parsed server version and the flag; the flag is cleared before the dialog
    	// so a later call shows nothing.
    	if(mVersion!=null&&mNeedUpdateSoft){
	        mNeedUpdateSoft = false;
	        // 显示是否更新软件的Dialog
	        new AlertDialog.Builder(this)
	                .setTitle("软件升级")
	                .setMessage("有新版本，您需要进行升级吗？")
	                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Downloading needs mounted external storage; otherwise the user only
							// gets a toast and nothing is queued.
							if (!android.os.Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED)) {
								Toast.makeText(HallHome.this, "设备无SDCard，无法完成自动升级",
										Toast.LENGTH_LONG).show();
							} else {
								installApk(mVersion);
							}
						}
					}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
    	}
    }
    
    /**
     * 
     * 下载APK，下载完成后由CompleteReceiver安装
     * 
     * @param version
     */

    private void installApk(Version version) {
    	DownloadManager downloadManager;
	    DownloadManager.Request request;
        downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        // Android takes downloads only into its standard public folders: ixdemexDownload lies in Download.
        String downPath = isFolderExist(Environment.DIRECTORY_DOWNLOADS + "/ixdemexDownload");
	    // The receiver must know the exact file path before the download is queued, because the
	    // completion broadcast does not supply it here.
	    completeReceiver.save_path = downPath + "/"+version.getAppName()+ ".apk";

	    File f = new File(downPath + "/"+version.getAppName()+ ".apk");
	    // Removes a file left at the target path by an earlier download, so the path the receiver
	    // opens holds only the new download.
	    if ( f.exists() ) {
	    	f.delete();
	    }
	    
	    String url = version.getUpdateUrl();
	    request = new DownloadManager.Request(Uri.parse(url));
	    // Saves to the same Download/ixdemexDownload/<appName>.apk location that save_path points
	    // to.
	    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ixdemexDownload/" + version.getAppName() + ".apk");
	    request.allowScanningByMediaScanner();
	    request.setTitle("伙食团更新");
	    request.setDescription("伙食团更新正在下载中");
	    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	    
	    downloadManager.enqueue(request);  

    }
    

    /**
     * Returns the absolute path of the public external folder and creates it, with any parent
     * folders, if it is missing or is not a directory.
     */
    private String isFolderExist(String folderName){
        File file = Environment.getExternalStoragePublicDirectory(folderName);
        if(!file.exists() ||  !file.isDirectory()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

	/**
	 * Registered in onCreate for download completion; it reads nothing from the intent and works
	 * only from save_path.
	 */
	class CompleteReceiver extends BroadcastReceiver {
		public String save_path = "";

		@Override
		public void onReceive(Context context, Intent intent) {
	        System.out.println("download OK: " + save_path);
	        downComplete(save_path);  
		}
		
	    private void downComplete(String filePath){
	        System.out.println("filePath : "+filePath);
	        File _file = new File(filePath);
	        Intent intent = new Intent();
	        System.out.println("安装apk ："+_file.getName() +" : "+ _file.length()+ "--"+_file.getPath()+"--"
	        +_file.canRead()+"--"+_file.exists());
	        // Stops when the file is missing or its signatures do not match this installed app, so
	        // only a file signed like this app reaches the installer.
	        if (!_file.exists() || !hasAppSignature(_file.getAbsolutePath())) {
	            return;
	        }
	        intent.setAction(Intent.ACTION_VIEW);
	        // NEW_TASK is set so the installer screen opens as its own task.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        Uri apkUri = Uri.fromFile(_file);
	        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
	        startActivity(intent);
	    }

	    /**
	     * Reads signatures from the APK file and from this installed package and compares them
	     * element by element in order; a file with no readable signatures, or a lookup failure,
	     * returns false.
	     */
	    private boolean hasAppSignature(String filePath) {
	        try {
	            PackageManager pm = getPackageManager();
	            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
	            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	            return archive != null && archive.signatures != null && archive.signatures.length > 0
	                    && Arrays.equals(archive.signatures, installed.signatures);
	        } catch (PackageManager.NameNotFoundException e) {
	            return false;
	        }
	    }
	} 
    
}
