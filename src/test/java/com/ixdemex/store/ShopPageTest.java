/*
 * Checks shop pages against the TestServer backend: shown data, likes and favourites, an unknown
 * shop, the comment list, the route map and where a guest is sent. The location fix comes from the
 * ixdemex.location system property. Two tests set it, and the @After clears it after each test.
 * The like and favourite checks read the backend's own stored shop object.
 */
package com.ixdemex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.common.ui.photo.FullScreenImageActivity;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.map.RouteMap;
import com.ixdemex.view.mall.comment.CommentEditHome;
import com.ixdemex.view.mall.sj.CommPic;
import com.ixdemex.view.mall.sj.CommentActivity;
import com.ixdemex.view.mall.sj.IntroMenuInfo;
import com.ixdemex.view.mall.sj.LaudHead;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.mall.sj.SjMore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class ShopPageTest extends StoreCase {

    /**
     * Without this, a test that sets no fix would see the last test's fix.
     */
    @After
    public void noPlace() {
        System.clearProperty("ixdemex.location");
    }

    /** Job 1: the shop page shows the shop's data, the distance from the fix, and its service buttons. */
    @Test
    public void shopPage() {
        // This fix is what the page measures the distance from. Its 028 comes back as RouteMap's
        // cityCode.
        System.setProperty("ixdemex.location", "30.6574,104.0805,成都,028,春熙路,成都市锦江区春熙路8号");
        ShJiaHome shop = shop("13800000001", "123456", "老码头火锅");
        View page = shop.getWindow().getDecorView();
        assertEquals("老码头火锅", text(shop, R.id.title));
        assertEquals("公告：周一至周五午市八折", text(shop, R.id.sj_home_gg));
        assertEquals("火锅 麻辣", text(shop, R.id.cook_lable));
        assertEquals("人均消费:85元", text(shop, R.id.pay));
        assertEquals("鲜毛肚", text(all(page, IntroMenuInfo.class).get(0), R.id.name));
        assertTrue(texts(page).contains("朋友聚餐"));
        assertTrue(texts(page).contains("排队有点久，但值得等"));
        // The fix is at 30.6574,104.0805 and the shop at 30.6312,104.0745, about 0.026° of
        // latitude and 0.006° of longitude apart. That is roughly 2.9 km plus 0.6 km east, which
        // the page shows as 3km.
        TestServer.waitFor(() -> text(shop, R.id.address).endsWith("km）"));
        assertEquals("成都市武侯区科华北路62号（距离我3km）", text(shop, R.id.address));
        assertTrue(shop.findViewById(R.id.dot).isEnabled());
        assertTrue(shop.findViewById(R.id.order).isEnabled());
        // An enabled order button and a selected yd_state go with a shop that takes bookings. 蜀香面馆
        // below shows the opposite.
        assertTrue(shop.findViewById(R.id.yd_state).isSelected());

        click(shop, R.id.more_info);
        opened(shop, SjMore.class);

        // the noodle shop takes no bookings
        ShJiaHome noodles = shop("13800000001", "123456", "蜀香面馆");
        assertTrue(noodles.findViewById(R.id.dot).isEnabled());
        assertFalse(noodles.findViewById(R.id.order).isEnabled());
        assertFalse(noodles.findViewById(R.id.yd_state).isSelected());
    }

    /** Job 2: like and favourite the shop, each on and off again, as the server keeps them; share. */
    @Test
    public void likeFavouriteShare() throws Exception {
        ShJiaHome shop = shop("13800000001", "123456", "老码头火锅");
        JSONObject stored = TestServer.backend().find("shops", "201");
        // The likers' heads are counted before the like, so the check can require exactly one more
        // after the reload.
        int likers = all(shop.findViewById(R.id.pre_fragment), LaudHead.class).size();
        ViewPager pictures = (ViewPager) shop.findViewById(R.id.pre_fragment).findViewById(R.id.pager);
        assertEquals("赞", text(shop, R.id.laud_button));
        click(shop, R.id.laud_button);
        TestServer.waitFor(() -> text(shop, R.id.laud_button).equals("已赞"));
        int page = pictures.getCurrentItem();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the reload's new preview took over: the old one stands still
        assertEquals(page, pictures.getCurrentItem());
        assertEquals(likers + 1, all(shop.findViewById(R.id.pre_fragment), LaudHead.class).size());
        // stored is the backend's shop object itself, so its lauds array shows the like without
        // another request.
        assertTrue(stored.getJSONArray("lauds").toString().contains("101"));
        click(shop, R.id.laud_button);
        TestServer.waitFor(() -> text(shop, R.id.laud_button).equals("赞"));
        assertFalse(stored.getJSONArray("lauds").toString().contains("101"));

        click(shop, R.id.fav);
        // Each click's effect is waited on because the selection changes only when the server
        // answers.
        TestServer.waitFor(() -> shop.findViewById(R.id.fav).isSelected());
        click(shop, R.id.fav);
        TestServer.waitFor(() -> !shop.findViewById(R.id.fav).isSelected());
        assertFalse(stored.getJSONArray("favorites").toString().contains("101"));

        // Share is only clicked; nothing is checked about what it does.
        click(shop, R.id.share);
    }

    /** A shop whose detail the server refuses (unknown id): its buttons do nothing and the page stays. */
    @Test
    public void anUnknownShopIgnoresItsButtons() {
        hall("13800000001", "123456");
        // Shop 999 is not in the backend, so its detail is refused. hall is opened first so that
        // the shop starts signed in.
        ShJiaHome shop = start(ShJiaHome.class, new Intent().putExtra("id", "999").putExtra("name", "无名店"));
        // extra turning GONE is the sign that the refusal has been handled.
        TestServer.waitFor(() -> shop.findViewById(R.id.extra).getVisibility() == View.GONE);
        for (int id : new int[] {R.id.dot, R.id.order, R.id.sell, R.id.share, R.id.fav}) {
            click(shop, id);
        }
        // None of the five buttons may start a screen or close the page.
        assertNull(shadowOf(shop).peekNextStartedActivity());
        assertFalse(shop.isFinishing());
    }

    /** Job 3: the comment list by tab, a photo full screen, and the comment box. */
    @Test
    public void comments() {
        ShJiaHome shop = shop("13800000001", "123456", "老码头火锅");
        click(shop, R.id.last_all_layout);
        CommentActivity list = (CommentActivity) next(shop);
        ListView rows = (ListView) list.findViewById(R.id.cellList);
        View meal = row(rows, "毛肚新鲜，锅底够味");
        assertEquals("阿花", text(meal, R.id.user_name));
        row(rows, "排队有点久，但值得等");
        // The first picture of that comment opens the full-screen viewer, and the first entry of
        // its URL array must be "7".
        all(meal, CommPic.class).get(0).findViewById(R.id.default_pic).performClick();
        assertEquals("7", opened(list, FullScreenImageActivity.class).getStringArrayExtra("URL")[0]);
        // after the meal, and the editor's picks
        click(list, R.id.meal_comm);
        // Each tab reloads the same ListView, so the waits require one comment to be present and
        // the other gone.
        TestServer.waitFor(() -> find(rows, "排队有点久") == null && find(rows, "毛肚新鲜") != null);
        click(list, R.id.edit_hot_comm);
        TestServer.waitFor(() -> find(rows, "排队有点久") != null && find(rows, "毛肚新鲜") == null);

        click(shop, R.id.edit);
        assertEquals("201", opened(shop, CommentEditHome.class).getBundleExtra("bundle").getString("businessId"));
    }

    /** Job 9: the map opens the route from the fix to the shop, walking first, then by car and bus. */
    @Test
    public void routeToTheShop() {
        System.setProperty("ixdemex.location", "30.6574,104.0805,成都,028,春熙路,成都市锦江区春熙路8号");
        ShJiaHome shop = shop("13800000001", "123456", "老码头火锅");
        click(shop, R.id.map_click);
        RouteMap route = (RouteMap) next(shop);
        // The route's coordinates are the shop's, not the fix's.
        assertEquals(30.6312, route.getIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(104.0745, route.getIntent().getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("028", route.getIntent().getStringExtra("cityCode"));
        // Walking is selected on open. Each other mode then takes the selection from the one
        // before.
        assertTrue(route.findViewById(R.id.walk).isSelected());
        click(route, R.id.drive);
        assertTrue(route.findViewById(R.id.drive).isSelected());
        assertFalse(route.findViewById(R.id.walk).isSelected());
        click(route, R.id.bus);
        assertTrue(route.findViewById(R.id.bus).isSelected());
    }

    /** A guest who likes, keeps or comments on the shop, or orders, is sent to sign in first. */
    @Test
    public void aGuestSignsInFirst() {
        AppEntry entry = start(AppEntry.class, new Intent());
        TestServer.waitFor(() -> entry.findViewById(R.id.skip) != null);
        click(entry, R.id.skip);
        // A guest reaches the hall through skip without signing in, and the shop page then hides
        // user_layout.
        ShJiaHome shop = shop((HallHome) next(entry), "老码头火锅");
        assertEquals(View.GONE, shop.findViewById(R.id.user_layout).getVisibility());
        Intent signIn = null;
        // Each of the four buttons must open AppEntry. Only the last intent, from edit, is kept
        // and checked for the screen that follows sign-in.
        for (int id : new int[] {R.id.laud_button, R.id.fav, R.id.dot, R.id.edit}) {
            click(shop, id);
            signIn = opened(shop, AppEntry.class);
        }
        // the comment box goes on to the editor once signed in
        assertEquals(CommentEditHome.class, signIn.getSerializableExtra("nextClass"));
    }
}
