/*
 * Makes 101 and 103 follow each other, so 老王 becomes a friend next to 阿花. From a PaymentResult
 * started with payMethod 1 it opens 告诉好友. It checks that update with no friend ticked gives a
 * toast, and that with 老王 ticked exactly one chat, from 101 to 103, is added. finally drops the
 * last element of each follow array.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.payment.PaymentResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotifyTest extends PersonCase {

    /** From a payment result, 告诉好友 lists all friends; only the ticked one is told. */
    @Test
    public void onlyTheTickedFriendIsTold() throws Exception {
        JSONArray mine = TestServer.backend().find("users", "101").getJSONArray("follows");
        JSONArray his = TestServer.backend().find("users", "103").getJSONArray("follows");
        JSONArray chats = TestServer.backend().list("chats");
        // The chat count before sending, so the one new message is expected at index told.
        int told = chats.length();
        mine.put("103"); // 老王 becomes a second friend
        his.put("101");
        try {
            hall("13800000001", "123456");
            Activity notify = open(start(PaymentResult.class, new Intent().putExtra("payMethod", 1)), R.id.friend_button);
            TestServer.waitFor(() -> withText(notify, "老王") != null && withText(notify, "阿花") != null);
            click(notify, R.id.update);
            assertEquals("请选择好友!", ShadowToast.getTextOfLatestToast());

            // The tick control is in the row two parents above the name's text view.
            click((View) withText(notify, "老王").getParent().getParent(), R.id.sel_layout);
            click(notify, R.id.update);
            TestServer.waitFor(notify::isFinishing);
            assertEquals(told + 1, chats.length());
            JSONObject sent = chats.getJSONObject(told);
            assertEquals("101>103 我在伙食团点了下了单,快来看吧。。。。",
                    sent.optString("fromUserId") + ">" + sent.optString("toUserId") + " " + sent.optString("content"));
        } finally {
            // Removing the last element works because the put above appended it there.
            mine.remove(mine.length() - 1);
            his.remove(his.length() - 1);
        }
    }
}
