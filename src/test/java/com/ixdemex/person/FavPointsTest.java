package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.person.PersonFav;
import com.ixdemex.view.person.PersonJf2;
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
            click(home.getView(), R.id.wd_shc_button);
            PersonFav fav = (PersonFav) next(home.getActivity());
            TestServer.waitFor(() -> withText(fav, "麻辣鸭脖") != null);
            assertNotNull(withText(fav, "老码头火锅"));
            ListView list = (ListView) fav.findViewById(R.id.pull_list);
            list.performItemClick(null, 1, 1);
            Intent opened = shadowOf(fav).getNextStartedActivity();
            assertEquals(ShJiaHome.class.getName(), opened.getComponent().getClassName());
            assertEquals("201", opened.getStringExtra("id"));
            list.performItemClick(null, 2, 2);
            opened = shadowOf(fav).getNextStartedActivity();
            assertEquals(SpDetail.class.getName(), opened.getComponent().getClassName());
            assertEquals("402", opened.getStringExtra("goodsId"));

            click(home.getView(), R.id.wd_jf_button);
            PersonJf2 points = (PersonJf2) next(home.getActivity());
            TestServer.waitFor(() -> withText(points, "150") != null);
            assertNotNull(withText(points, "2024-05-03  积分兑换"));
            assertNotNull(withText(points, "-50"));
            assertNotNull(withText(points, "2024-05-01  注册赠送"));
        } finally {
            shop.remove("favorites");
            goods.remove("favs");
        }
    }
}
