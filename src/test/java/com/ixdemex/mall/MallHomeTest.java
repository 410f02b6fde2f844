package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.Advert;
import com.ixdemex.view.mall.Daren;
import com.ixdemex.view.mall.GoodsInfo;
import com.ixdemex.view.mall.RankInfo;
import com.ixdemex.view.mall.rank.RankActivity;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sc.SpHome;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MallHomeTest extends MallCase {

    /** The home body: MallHome's only list row, once homepage has filled it. */
    static View home(HallHome hall) {
        ListView scroll = (ListView) hall.findViewById(R.id.scroll);
        View body = rows(scroll, 1).get(0);
        TestServer.waitFor(() -> all(body, GoodsInfo.class).size() > 0);
        return body;
    }

    /** Each section of homepage shows the server's data and opens its screen. */
    @Test
    public void homeSectionsOpenTheirScreens() {
        HallHome hall = hall("13800000001", "123456");
        View home = home(hall);

        // the banners, as the pager shows them page by page
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        Set<String> banners = new HashSet<String>();
        Set<Advert> seen = new HashSet<Advert>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            for (Advert a : all(pager, Advert.class)) {
                if (seen.add(a)) {
                    a.performClick();
                    Intent in = shadowOf(hall).getNextStartedActivity();
                    banners.add(in.getComponent().getShortClassName() + " " + in.getExtras().get("id") + in.getExtras().get("url"));
                }
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList(".view.mall.sj.ShJiaHome 201null",
                ".view.mall.rank.RankActivity 811null", ".view.bulletin.WebActivity nullhttps://www.example.com/festival")), banners);

        // editor picks and the newest shops: each row opens the shop it names
        List<GoodsInfo> shops = all(home, GoodsInfo.class);
        assertEquals(4, shops.size());
        for (GoodsInfo row : shops) {
            row.performClick();
            Intent shop = opened(hall, ShJiaHome.class);
            assertEquals(text(row, R.id.name), shop.getStringExtra("name"));
            assertEquals(text(row, R.id.name).equals("蜀香面馆") ? "202" : "201", shop.getStringExtra("id"));
        }

        List<RankInfo> ranks = all(home, RankInfo.class);
        ranks.get(1).performClick();
        Intent rank = opened(hall, RankActivity.class);
        assertEquals("812", rank.getStringExtra("id"));
        assertEquals(1, rank.getIntExtra("type", -1));
        ranks.get(2).performClick();
        assertEquals("https://www.example.com/rank", opened(hall, WebActivity.class).getStringExtra("url"));

        home.findViewById(R.id.mall_sc_food_img1).performClick();
        Intent category = opened(hall, SpHome.class);
        assertEquals("302", category.getStringExtra("id"));
        assertEquals("坚果炒货", category.getStringExtra("title"));
        home.findViewById(R.id.mall_sc_food_img2).performClick();
        assertEquals("403", opened(hall, SpDetail.class).getStringExtra("goodsId"));
        home.findViewById(R.id.mall_sc_food_more).performClick();
        assertEquals(true, hall.findViewById(R.id.main_tab_sc).isSelected());

        Daren ahua = (Daren) withText(home, "阿花").getParent().getParent();
        int followers = 0;
        JSONArray users = TestServer.backend().data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            followers += users.optJSONObject(i).optJSONArray("follows").toString().contains("\"102\"") ? 1 : 0;
        }
        assertEquals(followers + "人关注", text(ahua, R.id.like_count));
        ahua.performClick();
        assertEquals("102", opened(hall, PersonOtherHome.class).getStringExtra("userId"));
    }
}
