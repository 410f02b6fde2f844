/*
 * Checks the 我 tab for user 101 against the server's data, then checks that each of its buttons
 * starts its own screen.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.person.PersonMeHome;

import org.junit.Test;

public class ProfileTest extends PersonCase {

    /** The 我 tab shows the server's profile and head, and its buttons open their screens. */
    @Test
    public void profileShowsTheUserAndOpensItsScreens() throws Exception {
        PersonMeHome home = me();
        View v = home.getView();
        // The wait is on the address text. Once it matches, the title, signature and counts are
        // read at once.
        TestServer.waitFor(() -> "常住成都市武侯区".equals(text(v, R.id.addre_text)));
        assertEquals("小食客 哪里好吃去哪里", text(v, R.id.title) + " " + text(v, R.id.qianming));
        // one post (502), following 102, who follows back (one friend)
        assertEquals("1 1 1", text(v, R.id.zt_count) + " " + text(v, R.id.gz_count) + " " + text(v, R.id.fs_count));
        // waitForHead adds the channel differences of the centre pixel and needs a sum below 24,
        // so a scaled picture of this colour still passes.
        waitForHead(v, 0xE57373); // picture 1

        int[] buttons = {R.id.wddd_button, R.id.wdgwc_button, R.id.wd_shc_button, R.id.wd_jf_button,
                R.id.wd_card_button, R.id.new_friend, R.id.setting};
        String[] screens = {"dd.DdHome", "shopping.ShoppingCart", "person.PersonFav", "person.PersonJf2",
                "card.CardMineActivity", "firend.FriendHome", "person.PersonSetting"};
        // buttons and screens are parallel arrays. getNextStartedActivity removes each started
        // intent as it reads it, so each pass sees only its own click's screen.
        for (int i = 0; i < buttons.length; i++) {
            click(v, buttons[i]);
            assertEquals("com.ixdemex.view." + screens[i],
                    shadowOf(home.getActivity()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
