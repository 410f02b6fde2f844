/*
 * Application singleton that holds app-wide state: screen metrics, the stored city selection, the
 * last resumed activity and unread push counters. onCreate sets the static instance, reads the
 * display metrics, restores the city from preferences, then fetches the city list over HTTP and
 * picks the first city when none is stored. The city setters write all city fields back through
 * saveCity. Images are loaded from a local cache, or downloaded into it first. The push counters
 * are stored in preferences, and each change sends a broadcast that receivers registered here get.
 */
package com.ixdemex.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixdemex.R;
import com.ixdemex.common.Defines;
import com.ixdemex.common.OnCallBack;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XetApplication extends Application {

    /**
     * Each action string is used both to send a broadcast and in the matching IntentFilter, so
     * both sides must keep the same value.
     */
    private static final String PUSH_NOTIFY_ACTION_NAME_MESSAGE = "__PUSH_NOTIFY_ACTION_NAME_MESSAGE__";
    private static final String PUSH_NOTIFY_ACTION_NAME_OTHER = "__PUSH_NOTIFY_ACTION_NAME_OTHER__";

    private static XetApplication instance = null;
    /**
     * Set on every resume and not reset by the other lifecycle callbacks, so it holds the most
     * recently resumed activity even after that activity is paused.
     */
    public Activity curActivity; // 当前活跃的Activity
    PackageInfo packageInfo;

    // 屏幕宽度
    public int screenWidth;
    // 屏幕高度
    public int screenHeight;
    // 屏幕密度
    public float screenDensity;

    public boolean isAutoLocation = true;
    public double lat = 0, lon = 0;
    public String autoCityName = "", autoCityCode = "";
    public String curCityName = "", curCityCode = "";
    public JSONArray cityList = null;
    /**
     * Called with null arguments by changeCurCity after the new city has been saved.
     */
    public OnCallBack callBackUpdateCity = null;

    public static XetApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object for any code that runs later in
        // onCreate, including callbacks.
        instance = this;
        // the system property ixdemex.host points the app at another server
        Defines.host = Defines.pic_host = System.getProperty("ixdemex.host", Defines.host);

        try {
            packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        screenDensity = displaymetrics.density;
        // Shares the density with Defines so code outside this class can convert dp to pixels.
        Defines.scale = screenDensity;

        // The stored city must be loaded before the list request, so that the callback's emptiness
        // check sees the saved city and does not overwrite it.
        loadCity();
        getCityList(new OnCallBack() {
            @Override
            public void callback(Object data, Object extra) {
                // The callback runs only after a successful response has assigned cityList, so it
                // is non-null here; a stored city is kept, and an empty list changes nothing.
                if (curCityCode.isEmpty() && cityList.length() > 0) {
                    JSONObject city = cityList.optJSONObject(0);
                    curCityName = city.optString("areaName");
                    curCityCode = city.optString("id");
                    // The auto city takes the first city too, but only when no auto city was
                    // stored.
                    if (autoCityCode.isEmpty()) {
                        autoCityName = curCityName;
                        autoCityCode = curCityCode;
                    }
                    saveCity();
                }
            }
        });

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                                               @Override
                                               public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                               }

                                               @Override
                                               public void onActivityStarted(Activity activity) {
                                               }

                                               @Override
                                               public void onActivityResumed(Activity activity) {
                                                   curActivity = activity;
                                                   Log.d("app: onActivityResumed", "Activity Class: " + activity.getLocalClassName());
                                               }

                                               @Override
                                               public void onActivityPaused(Activity activity) {
                                               }

                                               @Override
                                               public void onActivityStopped(Activity activity) {
                                               }

                                               @Override
                                               public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                                               }

                                               @Override
                                               public void onActivityDestroyed(Activity activity) {
                                               }
                                           }
        );
    }

    @Override
    public void onTerminate() {
        // 终止运用程序时调用.因为一般Android手机在切换到后台或者进行其他操作的时候，是不会轻易的杀死进程的。所以这个函数不一定运行
        super.onTerminate();
    }

    public String getAppName() {
        String res = "";
        if (packageInfo != null) {
            // Keeps the text after the last dot, e.g. a package "a.b.demo" gives "demo"; with no
            // dot, lastIndexOf gives -1, so the whole name is returned.
            res = packageInfo.applicationInfo.packageName.substring(
                    packageInfo.applicationInfo.packageName.lastIndexOf(".") + 1);
        }
        return res;
    }

    public float getAppVersion() {
        float ver = 0;
        if (packageInfo != null) {
            // The int versionCode becomes a float, e.g. 12 gives 12.0; the result stays 0 if the
            // package lookup failed.
            ver = Float.valueOf(packageInfo.versionCode);
        }
        return ver;
    }

    public void setIsAutoLocation(boolean enable) {
        isAutoLocation = enable;
        saveCity();
    }

    public void setAutoCityName(String name, String code) {
        autoCityName = name;
        autoCityCode = code;
        saveCity();
    }

    /**
     * The new city is saved before the listener is notified, so the listener reads the updated
     * values.
     */
    public void changeCurCity(String name, String code) {
        curCityName = name;
        curCityCode = code;
        saveCity();
        if (callBackUpdateCity != null) {
            callBackUpdateCity.callback(null, null);
        }
    }

    /**
     * Writes all five values on every call, across three preference groups: "city", "auto_city"
     * and "cur_city".
     */
    private void saveCity() {
        SystemUtil.writePreferences("city", "is_autoLocation", (isAutoLocation ? "1" : "0"));
        SystemUtil.writePreferences("auto_city", "name", autoCityName);
        SystemUtil.writePreferences("auto_city", "code", autoCityCode);

        SystemUtil.writePreferences("cur_city", "name", curCityName);
        SystemUtil.writePreferences("cur_city", "code", curCityCode);
    }

    private void loadCity() {
        // Only a stored "0" turns auto location off; any other stored string leaves it on.
        isAutoLocation = !SystemUtil.readPreferences("city", "is_autoLocation").equals("0");
        autoCityName = SystemUtil.readPreferences("auto_city", "name");
        autoCityCode = SystemUtil.readPreferences("auto_city", "code");

        curCityName = SystemUtil.readPreferences("cur_city", "name");
        curCityCode = SystemUtil.readPreferences("cur_city", "code");
    }

    /**
     * Returns the id of the first city, in list order, whose areaName occurs within the given
     * text; an empty areaName matches any text, because indexOf("") is 0. If the list is not
     * loaded yet, it returns "" at once and starts a fetch, and the callback receives the list
     * later; a loaded list with no match also gives "".
     */
    public String getCityCode(String city, OnCallBack callBack) {
        if (cityList != null) {
            for (int i = 0; i < cityList.length(); i++) {
                JSONObject obj = cityList.optJSONObject(i);
                if (obj != null) {
                    if (city.indexOf(obj.optString("areaName")) >= 0) {
                        return obj.optString("id");
                    }
                }
            }
        } else {
            getCityList(callBack);
        }
        return "";
    }

    /**
     * 得到城市列表
     *
     * @param callBack 回调函数 回调参数: objData=JSONArray cityList, strData=null
     */
    public void getCityList(final OnCallBack callBack) {
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage httpMsg) {
                // A response counts only when it has data, code 0 and "success" true; otherwise
                // cityList is left as it was and the callback is not called, and a JSON error is
                // only printed.
                if (httpMsg.getData() != null && httpMsg.getCode() == 0) {
                    try {
                        JSONObject jo = new JSONObject(httpMsg.getData());
                        if (jo.optBoolean("success")) {
                            cityList = jo.getJSONArray("area");
                            if (callBack != null) {
                                callBack.callback(cityList, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.setUrl("/v2/client.do?listArea")
                .commit();
    }

    /**
     * 加载图片
     *
     * @param imageView 图片控件
     * @param imageId   图片id
     * @param width     设置图片大小
     * @param height    设置图片大小
     */
    public void loadImage(final ImageView imageView, final String imageId, int width, int height) {
        // The tag is set before the empty-id check, so a reused view given an empty id no longer
        // matches an earlier download, and that download then leaves the view alone.
        imageView.setTag(R.id.pic_id, imageId);
        if (imageId == null || imageId.length() == 0)
            return;

        // A cache miss downloads the picture into imgCache under the imageId as its file name,
        // then loads it again from the cache; the size is sent as "width*height", e.g. "100*200".
        if (!SystemUtil.loadBitmap(imageView, LocalPath.getLocalDir("/imgCache"), imageId)) {
            new FileHttpPackage() {
                @Override
                public void onResponse(FileHttpMessage msg) {
                    // A recycled row may have been given another picture while this one downloaded.
                    if (msg.getCode() == 0 && imageId.equals(imageView.getTag(R.id.pic_id))) {
                        SystemUtil.loadBitmap(imageView, LocalPath.getLocalDir("/imgCache"), imageId);
                    }
                }

                @Override
                public void onProgress(FileHttpMessage msg) {
                }
            }.setUrl("/homeController.do?getPicByIdAndDpi")
                    .addParam("picId", imageId)
                    .addParam("dpi", String.valueOf(width) + "*" + String.valueOf(height))
                    .setLocalDir(LocalPath.getLocalDir("/imgCache/"))
                    .setLocalName(imageId)
                    .commit();
        }
    }

    /**
     * 加载图片
     *
     * @param imageView  图片控件
     * @param imageId    图片id
     * @param width_dp   设置图片的大小 dp为单位
     * @param height_dp  设置图片的大小 dp为单位
     */
    public void loadImageDP(final ImageView imageView, final String imageId, int width_dp, int height_dp) {
        // Converts dp to pixels and truncates, e.g. 48 dp at density 2.0 gives 96 px, and 33 dp at
        // density 1.5 gives 49.5, which becomes 49.
        loadImage(imageView, imageId, (int) (width_dp * getInstance().screenDensity), (int) (height_dp * getInstance().screenDensity));
    }

    /**
     * 未读信息数量加一并发出通知
     */
    public void addPushMessageCount() {
        // Reads the stored count, adds one and writes it back as a decimal string, then sends the
        // message broadcast.
        SystemUtil.writePreferences("push", "message_count", String.valueOf(getPushMessageCount() + 1));
        postPushNotifyMessage();
    }

    /**
     * 清除未读信息数量并发出通知
     */
    public void clearPushMessageCount() {
        SystemUtil.writePreferences("push", "message_count", "0");
        postPushNotifyMessage();
    }

    /**
     * 得到未读信息数量
     */
    public int getPushMessageCount() {
        String strCount = SystemUtil.readPreferences("push", "message_count");
        // A missing or empty value counts as 0; a stored value that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        return strCount != null && !strCount.isEmpty() ? Integer.valueOf(strCount) : 0;
    }

    /**
     * 其他未读数量加一并发出通知
     */
    public void addPushOtherCount() {
        // Same read, add and write as the message counter, but kept under "other_count" and
        // announced with the other action.
        SystemUtil.writePreferences("push", "other_count", String.valueOf(getPushOtherCount() + 1));
        postPushNotifyOther();
    }

    /**
     * 清除其他未读数量并发出通知
     */
    public void clearPushOtherCount() {
        SystemUtil.writePreferences("push", "other_count", "0");
        postPushNotifyOther();
    }

    /**
     * 得到其他未读数量
     */
    public int getPushOtherCount() {
        String strCount = SystemUtil.readPreferences("push", "other_count");
        return strCount != null && !strCount.isEmpty() ? Integer.valueOf(strCount) : 0;
    }

    /**
     * Only receivers registered through registerReceiverMessage match this action.
     */
    private void postPushNotifyMessage() {
        Intent intent = new Intent();
        intent.setAction(PUSH_NOTIFY_ACTION_NAME_MESSAGE);
        sendBroadcast(intent);
    }

    private void postPushNotifyOther() {
        Intent intent = new Intent();
        intent.setAction(PUSH_NOTIFY_ACTION_NAME_OTHER);
        sendBroadcast(intent);
    }

    /**
     * The receiver is registered on the application context, so the caller must unregister it when
     * done with it.
     */
    public void registerReceiverMessage(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PUSH_NOTIFY_ACTION_NAME_MESSAGE);
        registerReceiver(receiver, filter);
    }

    public void registerReceiverOther(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PUSH_NOTIFY_ACTION_NAME_OTHER);
        registerReceiver(receiver, filter);
    }
}
