/*
 * Drives the main hall screen against the test backend: tab switching, the camera popup, the left
 * menu, the city fix and picker, the upgrade offer, push messages, and the signed-out menu. Most
 * tests start from hall(), which stores an account and follows the screens to HallHome. The
 * helpers at the end simulate the swipe and the push broadcast, and find views by their text.
 * Tests that change shared state, such as a system property or the backend's data, restore it in a
 * finally block.
 */
package com.ixdemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.AppCase;
import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.common.ui.custom.CustomViewPager;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.circle.CircleHome;
import com.ixdemex.view.firend.FriendHome;
import com.ixdemex.view.found.FoundHome;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.hall.HallHeadMenu;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.hall.HallMenuItem;
import com.ixdemex.view.person.PersonMeHome;

import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HallTest extends AppCase {

    @Test
    public void tabsCameraAndLeftMenu() {
        HallHome hall = hall("13800000001", "123456");
        CustomViewPager pager = hall.findViewById(R.id.main_pager);
        int[] tabs = {R.id.main_tab_sc, R.id.main_tab_qz, R.id.main_tab_wo, R.id.main_tab_zhs};
        // pages[i] is the pager page that tabs[i] must bring up: the sc tab shows page 1, qz shows
        // 2, wo shows 3 and zhs shows 0.
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            click(hall, tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertTrue(hall.findViewById(tabs[i]).isSelected());
        }

        // The camera tab opens a popup window, and its 本地照片 button is expected to start
        // ThumbCreate.
        click(hall, R.id.main_tab_pz);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StartTest.find(popup, Button.class, "本地照片").performClick();
        assertTrue(next(hall) instanceof ThumbCreate);

        swipeRight(hall);
        assertTrue(hall.getResideMenu().isOpened());
        // No pushes have arrived yet, so none of these menu items may show its notification icon.
        for (String title : List.of("首页", "发现", "找朋友")) {
            assertEquals(View.GONE, menuItem(hall, title).findViewById(R.id.notify_icon).getVisibility());
        }
        // 圈子 and 找朋友 start their own activities. 发现 and the user name only change the fragment
        // inside the hall, which shown checks.
        menuItem(hall, "圈子").performClick();
        assertTrue(next(hall) instanceof CircleHome);
        menuItem(hall, "找朋友").performClick();
        assertTrue(next(hall) instanceof FriendHome);
        menuItem(hall, "发现").performClick();
        assertTrue(shown(hall) instanceof FoundHome);
        HallHeadMenu head = StartTest.find(hall.getWindow().getDecorView(), HallHeadMenu.class, null);
        assertEquals("小食客", ((TextView) head.findViewById(R.id.userName)).getText().toString());
        head.findViewById(R.id.userName).performClick();
        assertTrue(shown(hall) instanceof PersonMeHome);
    }

    @Test
    public void cityOfTheFixAndThePicker() {
        // This property supplies a location fix in 重庆市 while the hall opens on 成都, which leads to
        // the offer to switch cities.
        System.setProperty("ixdemex.location", "29.56,106.55,重庆市,500100,解放碑,重庆市渝中区解放碑");
        try {
            HallHome hall = hall("13800000001", "123456");
            Button city = hall.findViewById(R.id.mall_location);
            assertEquals("成都", city.getText().toString());
            assertTrue(shows(hall, "老码头火锅"));

            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您已达到新的城市重庆市，是否立即切换", shadowOf(offer).getMessage().toString());
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 切换
            // After switching, the city label must change and 成都's 老码头火锅 must no longer be on
            // screen.
            TestServer.waitFor(() -> city.getText().toString().equals("重庆市")
                    && !shows(hall, "老码头火锅"));

            city.performClick();
            ListView list = StartTest.find(hall.findViewById(R.id.list_select), ListView.class, null);
            List<String> rows = new ArrayList<String>();
            // Each row view is built straight from the adapter. The 成都 row is clicked while the
            // texts of all rows are gathered to check the picker's headings and cities.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                rows.addAll(StartTest.texts(row));
                if (StartTest.texts(row).contains("成都")) {
                    list.performItemClick(row, i, i);
                }
            }
            assertTrue(rows.containsAll(List.of("定位当前位置", "热门城市", "成都", "重庆", "北京")));
            // After ok, the hall must return to 成都 and show its listing again.
            click(hall, R.id.ok);
            TestServer.waitFor(() -> city.getText().toString().equals("成都")
                    && shows(hall, "老码头火锅"));
        } finally {
            // Cleared so the fix does not carry over into later tests.
            System.clearProperty("ixdemex.location");
        }
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        // The backend's version record is edited in place to announce version 2, and external
        // storage is marked mounted before the hall starts.
        JSONObject version = TestServer.backend().data.getJSONObject("version");
        version.put("newVersion", "2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            hall("13800000001", "123456");
            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("软件升级", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 升级
            // The condition holds at once, so this runs the main looper a single time and lets the
            // work posted by the click run before the download request is read.
            TestServer.waitFor(() -> true);
            DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
            // The download must point at the test backend's own port.
            assertEquals("http://127.0.0.1:" + TestServer.backend().port() + "/download/ixdemex.apk",
                    request.getUri().toString());
        } finally {
            // The backend is shared, so its version is set back to 1 for the other tests.
            version.put("newVersion", "1");
        }
    }

    @Test
    public void pushClientIdBadgesAndNotification() throws Exception {
        HallHome hall = hall("13800000001", "123456");
        // The push client id saved in preferences must also appear in the backend's list of
        // devices.
        String clientId = SystemUtil.readPreferences("pushClient", "clientId");
        assertTrue(clientId.length() > 0);
        assertTrue(TestServer.backend().list("devices").toString().contains("\"clientId\":\"" + clientId + "\""));

        push(hall, "{\"type\":1,\"content\":\"阿花给你发了私信\"}");
        push(hall, "{\"type\":3,\"content\":\"阿花赞了你的照片\"}");
        push(hall, "{\"type\":5,\"content\":\"阿花关注了你\"}");
        TextView messages = hall.findViewById(R.id.main_tab_badge_qz);
        TextView others = hall.findViewById(R.id.main_tab_badge_zhs);
        // After these three payloads, the zhs badge is expected to read 2 and the qz badge 1.
        TestServer.waitFor(() -> "2".equals(others.getText().toString()));
        assertEquals(View.VISIBLE, messages.getVisibility());
        assertEquals("1", messages.getText().toString());

        NotificationManager nm = (NotificationManager) hall.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> tickers = new ArrayList<String>();
        // Each payload must also raise a notification whose ticker is its content and whose tap
        // opens AppEntry, in the order the payloads were sent.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            tickers.add(n.tickerText.toString());
            assertEquals(AppEntry.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(List.of("阿花给你发了私信", "阿花赞了你的照片", "阿花关注了你"), tickers);
    }

    @Test
    public void signedOutHallAsksForSignIn() {
        // Starts at the sign-in choice and skips it, so the hall runs without an account.
        AppEntry entry = SignInTest.signInChoice();
        click(entry, R.id.skip);
        HallHome hall = (HallHome) next(entry);
        swipeRight(hall);
        HallHeadMenu head = StartTest.find(hall.getWindow().getDecorView(), HallHeadMenu.class, null);
        assertEquals("点击登录", ((TextView) head.findViewById(R.id.userName)).getText().toString());
        menuItem(hall, "发现").performClick();
        assertTrue(shown(hall) instanceof FoundHome);
        // Without an account, 圈子 starts AppEntry with type "0" instead, and the test waits for
        // that screen's phone field.
        menuItem(hall, "圈子").performClick();
        AppEntry login = (AppEntry) next(hall);
        assertEquals("0", login.getIntent().getStringExtra("type"));
        TestServer.waitFor(() -> login.findViewById(R.id.phone) != null);
    }

    /** A payload as Getui hands it to the app (action 10001). */
    static void push(HallHome hall, String payload) {
        // Sent only to the app's own package, with the payload carried as UTF-8 bytes.
        Intent intent = new Intent("com.igexin.sdk.action.3lLOAaqT8a7C2nEPW8GWT7").setPackage(hall.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        hall.sendBroadcast(intent);
    }

    static Fragment shown(HallHome hall) {
        // Waits until the main_fragment container holds a fragment, and checks that the container
        // is visible before returning it.
        TestServer.waitFor(() -> hall.getSupportFragmentManager().findFragmentById(R.id.main_fragment) != null);
        assertEquals(View.VISIBLE, hall.findViewById(R.id.main_fragment).getVisibility());
        return hall.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** A finger drawn rightwards across the top of the hall, which opens the left menu. */
    static void swipeRight(HallHome hall) {
        // The finger starts 10 px from the left edge and moves 190 px to the right within 100 ms.
        long t = SystemClock.uptimeMillis();
        hall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        hall.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 25, 0));
        hall.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 25, 0));
    }

    static boolean shows(HallHome hall, String text) {
        // True when the texts that StartTest.texts gathers from the whole window include this one.
        return StartTest.texts(hall.getWindow().getDecorView()).contains(text);
    }

    static HallMenuItem menuItem(HallHome hall, String title) {
        // The left-menu item with this title, searched for under the whole window.
        return StartTest.find(hall.getWindow().getDecorView(), HallMenuItem.class, title);
    }
}
