/*
 * Makes shop 201 and goods 402 favourites of user 101 by putting 101 in their favorites and favs
 * arrays. It checks that 我的收藏 lists both and opens each one, and that 我的积分 shows the total and its
 * history lines. The arrays are removed in finally.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.person.PersonMeHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FavPointsTest extends PersonCase {

    /** 我的收藏 lists the kept shop and goods and opens them; 我的积分 shows the total and the history. */
    @Test
    public void favouritesAndPoints() throws Exception {
        JSONObject shop = TestServer.backend().find("shops", "201");
        JSONObject goods = TestServer.backend().find("goods", "402");
        shop.put("favorites", new JSONArray().put("101"));
        goods.put("favs", new JSONArray().put("101"));
        try {
            PersonMeHome home = me();
            Activity fav = open(home, R.id.wd_shc_button);
            TestServer.waitFor(() -> withText(fav, "麻辣鸭脖") != null && withText(fav, "老码头火锅") != null);
            ListView list = (ListView) fav.findViewById(R.id.pull_list);
            // Position 1 is the shop and position 2 the goods. Each opens its own screen with its
            // own extra key: id for the shop, goodsId for the goods.
            list.performItemClick(null, 1, 1);
            Intent opened = shadowOf(fav).getNextStartedActivity();
            // The regex strips everything up to the last dot, leaving the bare class name.
            assertEquals("ShJiaHome 201", opened.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + " " + opened.getStringExtra("id"));
            list.performItemClick(null, 2, 2);
            opened = shadowOf(fav).getNextStartedActivity();
            assertEquals("SpDetail 402", opened.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + " " + opened.getStringExtra("goodsId"));

            Activity points = open(home, R.id.wd_jf_button);
            TestServer.waitFor(() -> withText(points, "150") != null); // 200 - 50
            // A history line is the date, two spaces and the reason; the -50 line is the spend
            // behind the total.
            assertNotNull(withText(points, "2024-05-03  积分兑换"));
            assertNotNull(withText(points, "-50"));
            assertNotNull(withText(points, "2024-05-01  注册赠送"));
        } finally {
            shop.remove("favorites");
            goods.remove("favs");
        }
    }
}
