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
import com.ixdemex.view.person.PersonAttend;
import com.ixdemex.view.person.PersonFriend;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.json.JSONArray;
import org.junit.Test;

public class FollowTest extends PersonCase {

    static boolean follows(String who, String whom) throws Exception {
        JSONArray f = TestServer.backend().find("users", who).optJSONArray("follows");
        return f.toString().contains("\"" + whom + "\"");
    }

    /** 关注 lists whom the user follows, with a follow toggle; 粉丝 lists friends; a head opens the user. */
    @Test
    public void followingAndFriends() throws Exception {
        PersonMeHome home = me();
        click(home.getView(), R.id.gz_layout);
        PersonAttend attend = (PersonAttend) next(home.getActivity());
        assertEquals("我的关注", text(attend, R.id.title));
        TestServer.waitFor(() -> withText(attend, "阿花") != null);
        Button follow = (Button) attend.findViewById(R.id.attention);
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        TestServer.waitFor(follow::isEnabled);
        assertEquals("关注", follow.getText().toString());
        assertFalse(follows("101", "102"));
        follow.performClick();
        TestServer.waitFor(follow::isEnabled);
        assertEquals("已关注", follow.getText().toString());
        assertTrue(follows("101", "102"));

        click(home.getView(), R.id.fs_layout);
        PersonFriend friends = (PersonFriend) next(home.getActivity());
        assertEquals("我的朋友", text(friends, R.id.title));
        TestServer.waitFor(() -> withText(friends, "阿花") != null);
        assertEquals(View.GONE, friends.findViewById(R.id.attention).getVisibility());
        click(friends, R.id.user_head);
        Activity other = next(friends);
        assertTrue(other instanceof PersonOtherHome);
        assertEquals("102", other.getIntent().getStringExtra("userId"));
    }

    /** Signed out, a row's follow button opens the sign-in and sends nothing. */
    @Test
    public void followAsksToSignInWhenSignedOut() throws Exception {
        PersonMeHome home = me();
        click(home.getView(), R.id.gz_layout);
        PersonAttend attend = (PersonAttend) next(home.getActivity());
        TestServer.waitFor(() -> withText(attend, "阿花") != null);
        AccountService.setState("0");
        click(attend, R.id.attention);
        Activity login = next(attend);
        assertTrue(login instanceof AppEntry);
        assertEquals("0", login.getIntent().getStringExtra("type"));
        assertEquals("已关注", text(attend, R.id.attention));
        assertTrue(follows("101", "102"));
    }
}
