/*
 * Signs in as user 101, opens 阿花's page from the 我 tab's following list, and checks her header,
 * the follow button and the screens her buttons open. Each step uses open, which clicks a view and
 * returns the activity that click started, so the screens are reached in order from pages that
 * stay open.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.ixdemex.R;
import com.ixdemex.TestServer;

import org.junit.Test;

public class OtherUserTest extends PersonCase {

    /** 阿花's page from the following list: header, follow, 私信, her lists, her posts and their likers. */
    @Test
    public void anotherUsersPage() throws Exception {
        Activity other = open(FollowTest.following(me()), R.id.user_head);
        // The title fills in only after the server answers, so the wait comes before any field is
        // read.
        TestServer.waitFor(() -> "阿花".equals(text(other, R.id.title)));
        assertEquals("爱拍美食 成都市锦江区 1", text(other, R.id.qianming) + " " + text(other, R.id.addre_text)
                + " " + text(other, R.id.py_count));
        assertNotNull(withText(other, "周末的 #火锅# 局"));

        Button follow = (Button) other.findViewById(R.id.attention);
        assertEquals("已关注", follow.getText().toString());
        // The follow is toggled twice so that it ends as it started, with 101 following 102. Each
        // toggle is checked against the stored relation as well as the button's text.
        assertEquals("关注", FollowTest.toggle(follow));
        assertFalse(FollowTest.follows("101", "102"));
        assertEquals("已关注", FollowTest.toggle(follow));
        assertTrue(FollowTest.follows("101", "102"));

        assertEquals("阿花", text(open(other, R.id.send_msg), R.id.title));
        Activity friends = open(other, R.id.friend_layout);
        assertEquals("阿花的朋友", text(friends, R.id.title));
        TestServer.waitFor(() -> withText(friends, "小食客") != null);
        assertEquals("阿花的关注", text(open(other, R.id.attend_layout), R.id.title));
        Activity likers = open(other, R.id.user_count_text);
        TestServer.waitFor(() -> withText(likers, "小食客") != null);
    }
}
