package com.ixdemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.ixdemex.view.hall.HallHome;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start. Each test prints the texts of the screen the launcher reaches, so
 * `mvn -B -o test -Dtest=StartTest` starts the backend stand-in and the launcher and shows them.
 */
public class StartTest extends AppCase {

    @Test
    public void storedAccountReachesTheHall() {
        HallHome hall = hall("13800000001", "123456");
        assertEquals("101", AccountService.getUserId());
        assertTrue(print(hall).containsAll(List.of("首页", "商城", "拍照", "圈子", "我")));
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

    /**
     * Prints the texts shown on the activity's screen, one a line, once its loading tips are
     * gone, and returns them.
     */
    static List<String> print(Activity a) {
        List<String> texts = new ArrayList<String>();
        TestServer.waitFor(() -> {
            texts.clear();
            collect(a.getWindow().getDecorView(), texts);
            return texts.stream().noneMatch(t -> t.endsWith("中...") || t.startsWith("正在"));
        });
        System.out.println("== " + a.getClass().getSimpleName());
        for (String t : texts) {
            System.out.println(t);
        }
        return texts;
    }

    static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
