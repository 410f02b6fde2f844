package com.ixdemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdemex.AppCase;
import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.hall.HallHeadMenu;
import com.ixdemex.view.hall.HallHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start. The first two tests print the texts of the screen the launcher reaches, so
 * `mvn -B -o test -Dtest=StartTest#storedAccountReachesTheHall` starts the backend stand-in and the
 * launcher (with a stored account) and shows the hall's texts.
 */
public class StartTest extends AppCase {

    @Test
    public void storedAccountReachesTheHall() {
        HallHome hall = hall("13800000001", "123456");
        assertEquals("101", AccountService.getUserId());
        assertTrue(print(hall).containsAll(List.of("首页", "商城", "拍照", "圈子", "我")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no newer version, no other city
    }

    @Test
    public void noAccountReachesTheSignInChoice() {
        AppEntry entry = start(AppEntry.class, new Intent());
        TestServer.waitFor(() -> entry.findViewById(R.id.skip) != null);
        List<String> texts = print(entry);
        assertTrue(texts.containsAll(List.of("手机", "微信", "微博", "跳过")));
        click(entry, R.id.skip);
        assertTrue(next(entry) instanceof HallHome);
    }

    @Test
    public void storedAccountRefusedGoesToTheSignInChoice() {
        storedAccount("13800000003", "changed");
        AccountService.setUserId("103");
        AccountService.setName("老王");
        AppEntry entry = start(AppEntry.class, new Intent());
        TestServer.waitFor(() -> entry.findViewById(R.id.skip) != null);
        assertNull(shadowOf(entry).peekNextStartedActivity());
        click(entry, R.id.skip);
        HallHome hall = (HallHome) next(entry);
        HallTest.swipeRight(hall);
        HallHeadMenu head = find(hall.getWindow().getDecorView(), HallHeadMenu.class, null);
        assertEquals("点击登录", ((TextView) head.findViewById(R.id.userName)).getText().toString());
        HallTest.menuItem(hall, "圈子").performClick();
        assertTrue(next(hall) instanceof AppEntry);
    }

    /**
     * Prints the texts shown on the activity's screen, one a line, once its loading tips are
     * gone, and returns them.
     */
    static List<String> print(Activity a) {
        List<String> texts = new ArrayList<String>();
        TestServer.waitFor(() -> {
            texts.clear();
            texts.addAll(texts(a.getWindow().getDecorView()));
            return texts.stream().noneMatch(t -> t.endsWith("中...") || t.startsWith("正在"));
        });
        System.out.println("== " + a.getClass().getSimpleName());
        for (String t : texts) {
            System.out.println(t);
        }
        return texts;
    }

    /** The texts of the shown views under v, in order. */
    static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view of the type under root (showing the text, when given). */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || texts(root).contains(text))) {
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
