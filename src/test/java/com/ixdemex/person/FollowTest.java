/*
 * Tests the 我的关注 and 我的朋友 lists on the 我 page for user 101, who follows 102 (阿花). follows reads a
 * user's stored follow array as text and looks for the quoted id. toggle clicks a follow button
 * and waits until it is enabled again. One test turns the follow off and on, checking the label
 * and the stored state each time, and opens 阿花's page from the friends list. The other signs out
 * and checks that the button opens the sign-in and changes nothing.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.junit.Test;

public class FollowTest extends PersonCase {

    static boolean follows(String who, String whom) throws Exception {
        // The quotes around the id stop 102 from matching a longer id that contains it.
        return TestServer.backend().find("users", who).getJSONArray("follows").toString().contains("\"" + whom + "\"");
    }

    /** Clicks a follow button and waits for the server's answer; gives the button's text. */
    static String toggle(Button follow) {
        follow.performClick();
        TestServer.waitFor(follow::isEnabled);
        return follow.getText().toString();
    }

    static Activity following(PersonMeHome home) {
        Activity attend = open(home, R.id.gz_layout);
        // Waiting for 阿花 to show means the list has loaded, so the attention button found next is
        // on a real row.
        TestServer.waitFor(() -> withText(attend, "阿花") != null);
        return attend;
    }

    /** 关注 lists whom the user follows, with a follow toggle; 粉丝 lists friends; a head opens the user. */
    @Test
    public void followingAndFriends() throws Exception {
        PersonMeHome home = me();
        Activity attend = following(home);
        assertEquals("我的关注", text(attend, R.id.title));
        Button follow = (Button) attend.findViewById(R.id.attention);
        assertEquals("已关注", follow.getText().toString());
        // Off, then on again, so 101 still follows 102 when the test ends.
        assertEquals("关注", toggle(follow));
        assertFalse(follows("101", "102"));
        assertEquals("已关注", toggle(follow));
        assertTrue(follows("101", "102"));

        Activity friends = open(home, R.id.fs_layout);
        assertEquals("我的朋友", text(friends, R.id.title));
        TestServer.waitFor(() -> withText(friends, "阿花") != null);
        // Rows in the friends list hide the follow button.
        assertEquals(View.GONE, friends.findViewById(R.id.attention).getVisibility());
        Activity other = open(friends, R.id.user_head);
        assertEquals(PersonOtherHome.class, other.getClass());
        assertEquals("102", other.getIntent().getStringExtra("userId"));
    }

    /** Signed out, a row's follow button opens the sign-in and sends nothing. */
    @Test
    public void followAsksToSignInWhenSignedOut() throws Exception {
        Activity attend = following(me());
        // State "0" is signed out; the button then opens AppEntry with type "0", and the label and
        // the stored follow stay as they were.
        AccountService.setState("0");
        Activity login = open(attend, R.id.attention);
        assertEquals(AppEntry.class, login.getClass());
        assertEquals("0", login.getIntent().getStringExtra("type"));
        assertEquals("已关注", text(attend, R.id.attention));
        assertTrue(follows("101", "102"));
    }
}
