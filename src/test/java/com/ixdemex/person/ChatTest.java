package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.backend.Backend;
import com.ixdemex.view.circle.CircleHome;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.hall.HallMenuItem;
import com.ixdemex.view.person.SendMsg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChatTest extends PersonCase {

    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The user scrolls to the top of the list and pulls it down. */
    static void pullDown(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 100, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
        }
    }

    /** 圈子 → 私信 lists the talks; a talk opens SendMsg: the newest messages, older ones on pull-down, send. */
    @Test
    public void chatFromTheSessions() throws Exception {
        Backend b = TestServer.backend();
        JSONArray before = new JSONArray(b.list("chats").toString());
        try {
            // 25 messages between 阿花 and 小食客, 13 of them from 阿花 and unread
            for (int i = 1; i <= 25; i++) {
                b.list("chats").put(new JSONObject().put("sort", 9000 + i).put("content", "消息" + i)
                        .put("fromUserId", i % 2 == 1 ? "102" : "101").put("toUserId", i % 2 == 1 ? "101" : "102")
                        .put("createTime", "2024-05-04 12:00:00").put("read", false));
            }
            HallHome hall = hall("13800000001", "123456");
            find(hall.getWindow().getDecorView(), v -> v instanceof HallMenuItem && withText(v, "圈子") != null)
                    .performClick();
            CircleHome circle = (CircleHome) next(hall);
            click(circle, R.id.self_mail);
            TestServer.waitFor(() -> withText(circle, "消息25") != null);
            View session = (View) withText(circle, "阿花").getParent().getParent();
            assertEquals("13", text(session, R.id.self_count));

            ListView sessions = (ListView) circle.findViewById(R.id.pull_list);
            sessions.performItemClick(null, 1, 1);
            SendMsg chat = (SendMsg) next(circle);
            assertEquals("阿花", text(chat, R.id.title));
            ListView list = (ListView) chat.findViewById(R.id.pull_list);
            TestServer.waitFor(() -> rows(list) == 20);
            assertNotNull(withText(chat, "消息25"));

            pullDown(list);
            TestServer.waitFor(() -> rows(list) == 25);
            assertNotNull(withText(chat, "消息1"));

            type(chat, R.id.edit_msg, "你好");
            click(chat, R.id.send_msg);
            TestServer.waitFor(() -> rows(list) == 26);
            assertNotNull(withText(chat, "你好"));
            JSONObject sent = b.list("chats").getJSONObject(b.list("chats").length() - 1);
            assertEquals("101>102 你好", sent.optString("fromUserId") + ">" + sent.optString("toUserId") + " " + sent.optString("content"));
        } finally {
            b.data.put("chats", before);
        }
    }
}
