/*
 * Drives the mall search page. search picks a tab, types a query and taps the first suggestion row
 * to open a result screen. goods reads the cells of the grid that a goods result nests inside its
 * first list row. One test covers shop, tag and user results, including a follow toggle checked
 * against the backend's stored follow list. The other creates a fresh user and covers adding goods
 * to the cart, an exchange that needs a share first, and a cash-plus-points purchase that reaches
 * the payment screen.
 */
package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.backend.Backend;
import com.ixdemex.view.found.tag.TagHome;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sc.SpPayment;
import com.ixdemex.view.mall.sj.ShJiaHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SearchTest extends MallCase {

    /** Types text on the search page under the given tab and opens its result screen. */
    static Activity search(Activity home, int tab, String text) {
        // The tab is clicked before typing, so the text is searched under that tab.
        click(home, tab);
        ((EditText) home.findViewById(R.id.search_edit)).setText(text);
        ListView list = (ListView) home.findViewById(R.id.pull_list);
        // The first row is clicked at adapter position 1 with id 0, one place higher than its
        // index, which allows for one header ahead of it.
        list.performItemClick(rows(list, 1).get(0), 1, 0);
        return next(home);
    }

    /** The goods cells a goods search shows. */
    static List<View> goods(Activity result) {
        // Goods results sit in a GridView inside the first row of sc_list, so the cells are the
        // grid's children, not the list's.
        GridView grid = (GridView) rows((ListView) result.findViewById(R.id.sc_list), 1).get(0).findViewById(R.id.grid);
        return rows(grid, 1);
    }

    /** Shops open the shop, tags their page; a user's follow button follows and unfollows. */
    @Test
    public void searchShopsTagsAndUsers() throws Exception {
        HallHome hall = hall("13800000001", "123456");
        click(hall, R.id.mall_search);
        Activity home = next(hall);

        Activity shops = search(home, R.id.sf_button, "火锅");
        ListView list = (ListView) shops.findViewById(R.id.pull_list);
        List<View> rows = rows(list, 1);
        assertEquals("老码头火锅", text(rows.get(0), R.id.dm));
        list.performItemClick(rows.get(0), 1, 0);
        assertEquals("201", opened(shops, ShJiaHome.class).getStringExtra("id"));

        // No new text is typed here, so the search field still holds 火锅 from the shop search; that
        // is why the first tag row opens TagHome with tagName 火锅.
        click(home, R.id.bq_button);
        ListView words = (ListView) home.findViewById(R.id.pull_list);
        words.performItemClick(rows(words, 1).get(0), 1, 0);
        assertEquals("火锅", opened(home, TagHome.class).getStringExtra("tagName"));

        Activity users = search(home, R.id.yf_button, "阿花");
        ListView people = (ListView) users.findViewById(R.id.pull_list);
        // This array is the one the backend holds for user 101, so it shows each follow change
        // without being looked up again.
        JSONArray follows = TestServer.backend().find("users", "101").getJSONArray("follows");
        // Two rounds toggle the button both ways, so 101 ends in the follow state it started in.
        // Each round reads the state first and derives the expected labels from it.
        for (int i = 0; i < 2; i++) {
            // The id is matched with its quotes, so "102" does not match a longer id that contains
            // it.
            boolean followed = follows.toString().contains("\"102\"");
            View row = rows(people, 1).get(0);
            assertEquals("阿花", text(row, R.id.user_name));
            assertEquals(followed ? "已关注" : "关注", text(row, R.id.attention));
            click(row, R.id.attention);
            // The row is looked up again each time rather than kept. The test waits until the
            // attention button is enabled again, which it takes as the sign that the follow
            // request has finished.
            TestServer.waitFor(() -> rows(people, 1).get(0).findViewById(R.id.attention).isEnabled());
            assertEquals(!followed, follows.toString().contains("\"102\""));
            assertEquals(followed ? "关注" : "已关注", text(rows(people, 1).get(0), R.id.attention));
        }
    }

    /** A new user with 100 points, so that what other tests do to 101's cart, shares and points does not matter. */
    static String newUser() throws Exception {
        Backend b = TestServer.backend();
        // The backend is locked while the id is drawn and both records are added, so two callers
        // cannot take the same id or mix their entries.
        synchronized (b) {
            String id = b.nextId();
            // The phone is 139 followed by the new id, which is how the test signs in as this
            // user.
            b.list("users").put(new JSONObject().put("id", id).put("phone", "139" + id).put("password", "123456")
                    .put("nickname", "新食客" + id).put("follows", new JSONArray()));
            // One score record of 100 gives the user the points that the 100-point sauce below
            // asks for.
            b.list("scores").put(new JSONObject().put("userId", id).put("direction", 0).put("score", 100));
            return id;
        }
    }

    /** Goods go to the cart through the buy popup; special goods ask checkBuy before the payment. */
    @Test
    public void searchGoodsAddToCartOrBuy() throws Exception {
        String me = newUser();
        HallHome hall = hall("139" + me, "123456");
        click(hall, R.id.mall_search);
        Activity home = next(hall);

        Activity nuts = search(home, R.id.sc_button, "山核桃");
        View cell = goods(nuts).get(0);
        assertEquals("手剥山核桃", text(cell, R.id.title_text));
        assertEquals("29.9元/250g", text(cell, R.id.price_text));
        click(cell, R.id.bq_button);
        // The buy popup is the application's latest popup window; its ok button confirms the add.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.ok);
        // The toast is polled because the add goes through the server. String.valueOf turns a
        // missing toast into "null" instead of throwing.
        TestServer.waitFor(() -> "已加入购物车".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The newest cart line is the last one. For this user it must hold unit 411 of the walnuts
        // with an amount of 1.
        JSONObject line = TestServer.backend().list("carts").getJSONObject(TestServer.backend().list("carts").length() - 1);
        assertEquals(me + " 411 1", line.getString("userId") + " " + line.getString("unitId") + " " + line.getInt("amount"));
        // The cart badge reads 1 because the user is new and this is its only cart line.
        assertEquals("1", text(nuts, R.id.cart_count));

        Activity base = search(home, R.id.sc_button, "底料");
        cell = goods(base).get(0);
        // The 底料 goods shows 立即兑换. For a user who has not shared it, the button gives a toast and
        // opens the detail page (goodsId 404) instead of buying.
        assertEquals("立即兑换", text(cell, R.id.bq_button));
        click(cell, R.id.bq_button);
        TestServer.waitFor(() -> "分享后才能购买".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("404", opened(base, SpDetail.class).getStringExtra("goodsId"));

        Activity sauce = search(home, R.id.sc_button, "豆瓣");
        cell = goods(sauce).get(0);
        // The price label joins cash and points: 9.9元 plus 100积分 per 500g.
        assertEquals("9.9元 + 100积分/500g", text(cell, R.id.price_text));
        click(cell, R.id.bq_button);
        // This popup comes only after the buy check, so the test waits for it to show before
        // confirming.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.ok);
        // SpPayment receives the order as a JSON string extra; its goodsUnitId must be 414.
        String data = opened(sauce, SpPayment.class).getStringExtra("data");
        assertEquals("414", new JSONObject(data).getString("goodsUnitId"));
    }
}
