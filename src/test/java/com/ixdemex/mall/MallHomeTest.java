/*
 * Robolectric tests of the mall home page. home waits until the hall's list row holds its
 * GoodsInfo rows. banners pages through the pager, clicks each advert once and collects the
 * started intents keyed by screen class. homeSectionsOpenTheirScreens uses these helpers to check
 * that banners, shop rows, ranks, food tiles and a person each open their screen with the server's
 * ids. bannersOfEveryKind adds four adverts to the live backend, checks the extras of the screens
 * they open, then removes them.
 */
package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.backend.Backend;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.found.action.ActionDetail;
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
import com.ixdemex.view.thumb.ThumbDetailEdit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MallHomeTest extends MallCase {

    /** The home body: MallHome's only list row, once homepage has filled it. */
    static View home(HallHome hall) {
        ListView scroll = (ListView) hall.findViewById(R.id.scroll);
        // The home body is the scroll list's single row; GoodsInfo views appear in it only after
        // the homepage data arrives.
        View body = rows(scroll, 1).get(0);
        TestServer.waitFor(() -> all(body, GoodsInfo.class).size() > 0);
        return body;
    }

    /** What each banner opens, by screen, as the pager shows the banners page by page. */
    static Map<String, Intent> banners(HallHome hall, View home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        Map<String, Intent> opened = new HashMap<String, Intent>();
        Set<Advert> seen = new HashSet<Advert>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Without smooth scrolling the page switch is immediate, so its banners can be found
            // at once.
            pager.setCurrentItem(i, false);
            for (Advert a : all(pager, Advert.class)) {
                // ViewPager keeps neighbouring pages attached, so the same Advert turns up on more
                // than one pass; the seen set makes sure each one is clicked once.
                if (seen.add(a)) {
                    a.performClick();
                    Intent in = shadowOf(hall).getNextStartedActivity();
                    // The map is keyed by class name, so banners that open the same screen keep
                    // only the last intent, and a size assert counts distinct screens.
                    opened.put(in.getComponent().getClassName(), in);
                }
            }
        }
        return opened;
    }

    /** Each section of homepage shows the server's data and opens its screen. */
    @Test
    public void homeSectionsOpenTheirScreens() {
        HallHome hall = hall("13800000001", "123456");
        View home = home(hall);

        Map<String, Intent> banners = banners(hall, home);
        // Three distinct target screens: the shop, the rank and the web page.
        assertEquals(3, banners.size());
        assertEquals("201", banners.get(ShJiaHome.class.getName()).getStringExtra("id"));
        assertEquals("老码头火锅", banners.get(ShJiaHome.class.getName()).getStringExtra("name"));
        assertEquals("811", banners.get(RankActivity.class.getName()).getStringExtra("id"));
        assertEquals("https://www.example.com/festival", banners.get(WebActivity.class.getName()).getStringExtra("url"));

        // editor picks and the newest shops: each row opens the shop it names
        List<GoodsInfo> shops = all(home, GoodsInfo.class);
        assertEquals(4, shops.size());
        for (GoodsInfo row : shops) {
            row.performClick();
            Intent shop = opened(hall, ShJiaHome.class);
            assertEquals(text(row, R.id.name), shop.getStringExtra("name"));
            // 蜀香面馆 rows must open shop 202 and every other row shop 201.
            assertEquals(text(row, R.id.name).equals("蜀香面馆") ? "202" : "201", shop.getStringExtra("id"));
        }

        // The third rank row opens a web page.
        all(home, RankInfo.class).get(2).performClick();
        assertEquals("https://www.example.com/rank", opened(hall, WebActivity.class).getStringExtra("url"));

        home.findViewById(R.id.mall_sc_food_img1).performClick();
        Intent category = opened(hall, SpHome.class);
        assertEquals("302", category.getStringExtra("id"));
        assertEquals("坚果炒货", category.getStringExtra("title"));
        home.findViewById(R.id.mall_sc_food_img2).performClick();
        assertEquals("403", opened(hall, SpDetail.class).getStringExtra("goodsId"));
        home.findViewById(R.id.mall_sc_food_more).performClick();
        // The food section's more button switches the hall to the main_tab_sc tab instead of
        // starting a screen.
        assertTrue(hall.findViewById(R.id.main_tab_sc).isSelected());

        // The Daren view is the grandparent of its name label.
        Daren ahua = (Daren) withText(home, "阿花").getParent().getParent();
        ahua.performClick();
        assertEquals("102", opened(hall, PersonOtherHome.class).getStringExtra("userId"));

        click(hall, R.id.main_tab_qz); // two tabs away, the home tab's view goes: its banners stand still
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        int page = pager.getCurrentItem();
        // Six seconds of idle main looper would give any auto-scroll timer time to fire; an
        // unchanged page shows that none did.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(page, pager.getCurrentItem());
    }

    /** Banners of the other kinds carry what their screens need: an activity, a category, goods, a post. */
    @Test
    public void bannersOfEveryKind() throws Exception {
        Backend backend = TestServer.backend();
        JSONArray adverts = backend.list("adverts");
        int seeded = adverts.length();
        // The list is shared with the test server, so the edit is made while holding the backend's
        // lock.
        synchronized (backend) {
            String[][] kinds = {{"1", "601"}, {"2", "302"}, {"3", "401"}, {"6", "501"}};
            for (String[] k : kinds) {
                // Each added advert gets id 89 followed by its type, so types 1, 2, 3 and 6 become
                // 891, 892, 893 and 896, and each targets the id paired with its type.
                adverts.put(new JSONObject().put("id", "89" + k[0]).put("place", "home")
                        .put("advType", k[0]).put("targetId", k[1]).put("picId", "1"));
            }
        }
        // The finally block runs even when an assertion fails, so later tests never see the added
        // adverts.
        try {
            HallHome hall = hall("13800000001", "123456");
            Map<String, Intent> banners = banners(hall, home(hall));
            TagIntroduction act = (TagIntroduction) banners.get(ActionDetail.class.getName()).getSerializableExtra("action");
            assertEquals("601", act.id);
            assertEquals("火锅", act.tagName);
            assertEquals("晒出你的火锅", act.description);
            // The activity carried by the type-1 banner must have at least one entry and be open
            // to join.
            assertTrue(Integer.parseInt(act.tagCount) >= 1 && act.canJoin);
            assertEquals("坚果炒货", banners.get(SpHome.class.getName()).getStringExtra("title"));
            assertEquals("401", banners.get(SpDetail.class.getName()).getStringExtra("goodsId"));
            assertEquals("501", banners.get(ThumbDetailEdit.class.getName()).getStringExtra("thumbId"));
        } finally {
            synchronized (backend) {
                // Trimming from the end back to the seeded length removes the four appended
                // entries.
                while (adverts.length() > seeded) {
                    adverts.remove(adverts.length() - 1);
                }
            }
        }
    }
}
