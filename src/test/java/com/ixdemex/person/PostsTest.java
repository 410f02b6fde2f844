/*
 * Opens the signed-in user's own posts from the 我 tab and checks one post's text and place. It
 * waits first because the list fills after a server reply.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.ixdemex.R;
import com.ixdemex.TestServer;

import org.junit.Test;

public class PostsTest extends PersonCase {

    /** 我 → 主题: the user's own posts. */
    @Test
    public void myPostsAreListed() {
        Activity posts = open(me(), R.id.zt_layout);
        TestServer.waitFor(() -> withText(posts, "早餐一碗 #小面#") != null);
        assertNotNull(withText(posts, "成都市锦江区春熙路"));
    }
}
