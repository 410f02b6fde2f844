package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.card.CardMineActivity;
import com.ixdemex.view.dd.DdHome;
import com.ixdemex.view.firend.FriendHome;
import com.ixdemex.view.person.PersonFav;
import com.ixdemex.view.person.PersonJf2;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.person.PersonSetting;
import com.ixdemex.view.shopping.ShoppingCart;

import org.json.JSONObject;
import org.junit.Test;

public class ProfileTest extends PersonCase {

    /** The 我 tab shows the server's profile and head, and its buttons open their screens. */
    @Test
    public void profileShowsTheUserAndOpensItsScreens() throws Exception {
        PersonMeHome home = me();
        View v = home.getView();
        TestServer.waitFor(() -> "常住成都市武侯区".equals(text(v, R.id.addre_text)));
        JSONObject u = TestServer.backend().find("users", "101");
        assertEquals("小食客", text(v, R.id.title));
        assertEquals("哪里好吃去哪里", text(v, R.id.qianming));
        assertEquals(String.valueOf(u.optJSONArray("follows").length()), text(v, R.id.gz_count));
        assertEquals("1", text(v, R.id.zt_count)); // post 502
        assertEquals("1", text(v, R.id.fs_count)); // 102 follows back
        waitForHead(v, 0xE57373); // picture 1

        int[] buttons = {R.id.wddd_button, R.id.wdgwc_button, R.id.wd_shc_button, R.id.wd_jf_button,
                R.id.wd_card_button, R.id.new_friend, R.id.setting};
        Class<?>[] screens = {DdHome.class, ShoppingCart.class, PersonFav.class, PersonJf2.class,
                CardMineActivity.class, FriendHome.class, PersonSetting.class};
        for (int i = 0; i < buttons.length; i++) {
            click(v, buttons[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(home.getActivity()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
