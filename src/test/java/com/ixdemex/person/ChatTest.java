/*
 * Seeds 25 alternating messages between users 101 and 102, opens 私信 from the 圈子 menu item, and
 * checks the unread count, the paging and sending in the chat screen. The chats list is copied
 * first and put back in finally. Both helpers read the adapter wrapped inside the
 * HeaderViewListAdapter, so header rows are not counted and row i is the i-th message.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.backend.Backend;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.hall.HallMenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChatTest extends PersonCase {

    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Whether row i of the list (headers not counted) shows text. */
    static boolean shows(ListView list, int i, String text) {
        // getView with a null convert view builds a fresh row, so rows that are off screen can be
        // read too.
        return withText(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list), text) != null;
    }

    /** 圈子 → 私信 lists the talks; a talk opens SendMsg: the newest messages, older ones on pull-down, send. */
    @Test
    public void chatFromTheSessions() throws Exception {
        Backend b = TestServer.backend();
        JSONArray before = new JSONArray(b.list("chats").toString());
        try {
            // 25 messages between 阿花 and 小食客, the 13 from 阿花 unread
            for (int i = 1; i <= 25; i++) {
                // Odd i go from 102 to 101 and even i the other way, so 13 of the 25 come from 阿花.
                // sort grows with i, so 消息25 is the newest.
                b.list("chats").put(new JSONObject().put("sort", 9000 + i).put("content", "消息" + i)
                        .put("fromUserId", i % 2 == 1 ? "102" : "101").put("toUserId", i % 2 == 1 ? "101" : "102")
                        .put("createTime", "2024-05-04 12:00:00").put("read", false));
            }
            HallHome hall = hall("13800000001", "123456");
            find(hall.getWindow().getDecorView(), v -> v instanceof HallMenuItem && withText(v, "圈子") != null)
                    .performClick();
            Activity circle = next(hall);
            click(circle, R.id.self_mail);
            TestServer.waitFor(() -> withText(circle, "消息25") != null);
            // The unread count sits in the row two parents above the name's text view.
            assertEquals("13", text((View) withText(circle, "阿花").getParent().getParent(), R.id.self_count));

            ((ListView) circle.findViewById(R.id.pull_list)).performItemClick(null, 1, 1);
            Activity chat = next(circle);
            assertEquals("阿花", text(chat, R.id.title));
            ListView list = (ListView) chat.findViewById(R.id.pull_list);
            // The first page holds the newest 20, 消息6 to 消息25, oldest first, so they are rows 0
            // and 19.
            TestServer.waitFor(() -> rows(list) == 20);
            assertTrue(shows(list, 0, "消息6") && shows(list, 19, "消息25"));
            pullDown(list);
            // Pulling down loads the 5 older messages ahead of them, which moves 消息6 to row 5.
            TestServer.waitFor(() -> rows(list) == 25);
            assertTrue(shows(list, 0, "消息1") && shows(list, 5, "消息6"));

            type(chat, R.id.edit_msg, "你好");
            click(chat, R.id.send_msg);
            // The sent message is added as row 25, the 26th, and stored as the last chat.
            TestServer.waitFor(() -> rows(list) == 26);
            assertTrue(shows(list, 25, "你好"));
            JSONObject sent = b.list("chats").getJSONObject(b.list("chats").length() - 1);
            assertEquals("101>102 你好", sent.optString("fromUserId") + ">" + sent.optString("toUserId") + " " + sent.optString("content"));
        } finally {
            b.data.put("chats", before);
        }
    }
}
