package com.ixdemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.AppCase;
import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.common.ui.custom.CustomViewPager;
import com.ixdemex.common.ui.list.SelectListView;
import com.ixdemex.view.circle.CircleHome;
import com.ixdemex.view.firend.FriendHome;
import com.ixdemex.view.found.FoundHome;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.hall.HallHeadMenu;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.hall.HallMenuItem;
import com.ixdemex.view.person.PersonMeHome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class HallTest extends AppCase {

    @Test
    public void tabsCameraAndLeftMenu() {
        HallHome hall = hall("13800000001", "123456");
        CustomViewPager pager = hall.findViewById(R.id.main_pager);
        int[] tabs = {R.id.main_tab_sc, R.id.main_tab_qz, R.id.main_tab_wo, R.id.main_tab_zhs};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            click(hall, tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertTrue(hall.findViewById(tabs[i]).isSelected());
        }

        click(hall, R.id.main_tab_pz);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignInTest.button(popup, "本地照片").performClick();
        assertTrue(next(hall) instanceof ThumbCreate);

        swipeRight(hall);
        assertTrue(hall.getResideMenu().isOpened());
        menuItem(hall, "圈子").performClick();
        assertTrue(next(hall) instanceof CircleHome);
        menuItem(hall, "找朋友").performClick();
        assertTrue(next(hall) instanceof FriendHome);
        menuItem(hall, "发现").performClick();
        assertTrue(shown(hall) instanceof FoundHome);
        HallHeadMenu head = find(hall.getWindow().getDecorView(), HallHeadMenu.class, null);
        assertEquals("小食客", ((TextView) head.findViewById(R.id.userName)).getText().toString());
        head.findViewById(R.id.userName).performClick();
        assertTrue(shown(hall) instanceof PersonMeHome);
    }

    @Test
    public void cityOfTheFixAndThePicker() {
        System.setProperty("ixdemex.location", "29.56,106.55,重庆市,500100,解放碑,重庆市渝中区解放碑");
        try {
            HallHome hall = hall("13800000001", "123456");
            Button city = hall.findViewById(R.id.mall_location);
            assertEquals("成都", city.getText().toString());
            assertTrue(SignInTest.hasText(hall.getWindow().getDecorView(), "老码头火锅"));

            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您已达到新的城市重庆市，是否立即切换", shadowOf(offer).getMessage().toString());
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 切换
            assertEquals("重庆市", city.getText().toString());
            TestServer.waitFor(() -> !SignInTest.hasText(hall.getWindow().getDecorView(), "老码头火锅"));

            city.performClick();
            ListView list = find(hall.getWindow().getDecorView(), SelectListView.class, null);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (SignInTest.hasText(row, "成都")) {
                    list.performItemClick(row, i, i);
                }
            }
            click(hall, R.id.ok);
            assertEquals("成都", city.getText().toString());
            TestServer.waitFor(() -> SignInTest.hasText(hall.getWindow().getDecorView(), "老码头火锅"));
        } finally {
            System.clearProperty("ixdemex.location");
        }
    }

    static Fragment shown(HallHome hall) {
        TestServer.waitFor(() -> hall.getSupportFragmentManager().findFragmentById(R.id.main_fragment) != null);
        assertEquals(View.VISIBLE, hall.findViewById(R.id.main_fragment).getVisibility());
        return hall.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** A finger drawn rightwards across the top of the hall, which opens the left menu. */
    static void swipeRight(HallHome hall) {
        long t = SystemClock.uptimeMillis();
        hall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        hall.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 25, 0));
        hall.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 25, 0));
    }

    static HallMenuItem menuItem(HallHome hall, String title) {
        return find(hall.getWindow().getDecorView(), HallMenuItem.class, title);
    }

    /** The first view of the type under root (holding a TextView with the text, when given). */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || SignInTest.hasText(root, text))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = find(((ViewGroup) root).getChildAt(i), type, text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
