package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.person.LaudPerson;
import com.ixdemex.view.person.PersonAttend;
import com.ixdemex.view.person.PersonFriend;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.person.SendMsg;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.junit.Test;

public class OtherUserTest extends PersonCase {

    /** 阿花's page from the following list: header, follow, 私信, her lists, her posts and their likers. */
    @Test
    public void anotherUsersPage() throws Exception {
        PersonMeHome home = me();
        click(home.getView(), R.id.gz_layout);
        PersonAttend attend = (PersonAttend) next(home.getActivity());
        TestServer.waitFor(() -> withText(attend, "阿花") != null);
        click(attend, R.id.user_head);
        PersonOtherHome other = (PersonOtherHome) next(attend);
        TestServer.waitFor(() -> "阿花".equals(text(other, R.id.title)));
        assertEquals("爱拍美食", text(other, R.id.qianming));
        assertEquals("成都市锦江区", text(other, R.id.addre_text));
        assertEquals("1", text(other, R.id.py_count));
        assertNotNull(withText(other, "周末的 #火锅# 局"));

        Button follow = (Button) other.findViewById(R.id.attention);
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        TestServer.waitFor(follow::isEnabled);
        assertEquals("关注", follow.getText().toString());
        assertFalse(FollowTest.follows("101", "102"));
        follow.performClick();
        TestServer.waitFor(follow::isEnabled);
        assertTrue(FollowTest.follows("101", "102"));

        click(other, R.id.send_msg);
        SendMsg chat = (SendMsg) next(other);
        assertEquals("阿花", text(chat, R.id.title));
        click(other, R.id.friend_layout);
        PersonFriend friends = (PersonFriend) next(other);
        assertEquals("阿花的朋友", text(friends, R.id.title));
        TestServer.waitFor(() -> withText(friends, "小食客") != null);
        click(other, R.id.attend_layout);
        assertEquals("阿花的关注", text(next(other), R.id.title));

        click(other, R.id.user_count_text);
        LaudPerson likers = (LaudPerson) next(other);
        TestServer.waitFor(() -> withText(likers, "小食客") != null);
    }
}
