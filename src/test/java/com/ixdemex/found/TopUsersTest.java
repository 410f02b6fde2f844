package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.hall.HallHome;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

public class TopUsersTest extends FoundCase {

    /** 达人 lists users with their followers and newest posts; 关注 follows and unfollows on the server. */
    @Test
    public void topUsersFollowAndUnfollow() throws Exception {
        HallHome hall = hall("13800000003", "888888");
        menu(hall, "发现");
        click(hall, R.id.master);
        Activity master = next(hall);
        View row = row(master, "阿花");
        assertTrue(text(row, R.id.attend_count).endsWith("人喜欢你"));
        assertTrue(((ViewGroup) row.findViewById(R.id.thumb_layout)).getChildCount() > 0);
        assertEquals("关注", text(row, R.id.attend));
        assertEquals(View.GONE, row(master, "老王").findViewById(R.id.attend).getVisibility());

        click(row, R.id.attend);
        TestServer.waitFor(() -> "已关注".equals(text(row(master, "阿花"), R.id.attend)));
        assertTrue(follows("103").toString().contains("\"102\""));

        click(row(master, "阿花"), R.id.attend);
        TestServer.waitFor(() -> "关注".equals(text(row(master, "阿花"), R.id.attend)));
        assertEquals(0, follows("103").length());
    }

    static View row(Activity master, String name) {
        List<View> rows = rows(master);
        for (View r : rows) {
            if (name.equals(text(r, R.id.user_text))) {
                return r;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static JSONArray follows(String userId) throws Exception {
        return TestServer.backend().find("users", userId).getJSONArray("follows");
    }
}
