package com.ixdemex.person;

import static org.junit.Assert.assertNotNull;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.person.PersonMeFootprint;
import com.ixdemex.view.person.PersonMeHome;

import org.junit.Test;

public class PostsTest extends PersonCase {

    /** 我 → 主题: the user's own posts. */
    @Test
    public void myPostsAreListed() {
        PersonMeHome home = me();
        click(home.getView(), R.id.zt_layout);
        PersonMeFootprint posts = (PersonMeFootprint) next(home.getActivity());
        TestServer.waitFor(() -> withText(posts, "早餐一碗 #小面#") != null);
        assertNotNull(withText(posts, "成都市锦江区春熙路"));
    }
}
