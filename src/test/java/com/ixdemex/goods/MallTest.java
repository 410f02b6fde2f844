/*
 * UI tests of the mall: the category strip and type lists, the goods list's filters, the goods
 * page's actions, and buying or exchanging for points. Each step is checked against the screen's
 * texts and TestServer's stored JSON. mall, ofType and detail take the hall to a tab, list or
 * page, and nameAt and cartLines read back grid names and a user's cart rows. Tests that change
 * shared backend lists restore them in finally, and the @After method resets
 * UMSocialService.sentForTests, which the share tests set.
 */
package com.ixdemex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.controll.DoubleSeekBar;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sc.DiscussDetail;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sc.SpHome;
import com.ixdemex.view.mall.sc.SpPayment;
import com.ixdemex.view.payment.PaymentHome;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MallTest extends GoodsCase {

    /**
     * Resets the share flag after every test, so a share allowed in one test does not carry over
     * to the next.
     */
    @After
    public void notSent() {
        UMSocialService.sentForTests = false;
    }

    /** The mall tab of the hall. */
    static View mall(HallHome hall) {
        // Waits for 休闲零食 to show, so the tab's categories have loaded before the caller looks for
        // anything.
        click(hall, R.id.main_tab_sc);
        View root = root(hall);
        text(root, "休闲零食");
        return root;
    }

    /** The goods list of a mall type, from the hall's type list. */
    static SpHome ofType(HallHome hall, String type) {
        mall(hall);
        click(hall, R.id.list_type);
        // The type list opens as a popup, and tapping the type's text starts SpHome.
        tap(text(popup(), type));
        return (SpHome) next(hall);
    }

    static String nameAt(GridView grid, int i) {
        // Returns null for a cell that is not yet laid out, so a wait on nameAt can run while the
        // grid is still short.
        return i < grid.getChildCount() ? text(grid.getChildAt(i), R.id.title_text) : null;
    }

    /**
     * Counts the backend's cart rows for userId; the cart badges below must show this number.
     */
    static int cartLines(String userId) {
        JSONArray carts = TestServer.backend().data.optJSONArray("carts");
        int n = 0;
        for (int i = 0; i < carts.length(); i++) {
            n += userId.equals(carts.optJSONObject(i).optString("userId")) ? 1 : 0;
        }
        return n;
    }

    /** The detail page of a goods of the list, from its picture. */
    static SpDetail detail(SpHome list, String name) {
        // Climbs from the goods name to the nearest ancestor that holds thumb_pre, which is the
        // picture in the same cell.
        click(near(text(root(list), name), R.id.thumb_pre), R.id.thumb_pre);
        return (SpDetail) next(list);
    }

    static JSONObject goods(String id) throws Exception {
        return TestServer.backend().find("goods", id);
    }

    /** The hall's mall tab: category strip and pages, sub-category → SpHome; the type list → SpHome by sort. */
    @Test
    public void categoriesAndTypesOpenGoodsLists() {
        HallHome hall = hall("13800000001", "123456");
        View root = mall(hall);
        // Tapping 地方特产 moves the strip to that page; the pic next to 川味调料 must open SpHome with
        // that title and 2 goods.
        text(root, "地方特产").performClick();
        near(text(root, "川味调料"), R.id.pic).performClick();
        Activity list = next(hall);
        assertEquals("川味调料", text(root(list), R.id.title));
        text(root(list), "郫县豆瓣酱");
        text(root(list), "2件商品");

        // The type list must also open SpHome, here listing 火锅底料 and 郫县豆瓣酱.
        SpHome bySort = ofType(hall, "特价兑换");
        text(root(bySort), "火锅底料");
        text(root(bySort), "郫县豆瓣酱");
    }

    /** Pulling the mall's list down reloads the categories: one gone from the server leaves the strip. */
    @Test
    public void pullingDownReloadsFewerCategories() throws Exception {
        JSONArray categories = TestServer.backend().list("categories");
        // The last category is taken out before the pull and put back in finally, even when the
        // test fails.
        Object last = categories.get(categories.length() - 1);
        try {
            ListView list = mall(hall("13800000001", "123456")).findViewById(R.id.sc_list);
            text(list, "地方特产");
            categories.remove(categories.length() - 1);
            pullDown(list);
            // After the pull, 地方特产 must leave the list while 休闲零食 stays.
            TestServer.waitFor(() -> find(list, "地方特产") == null);
            text(list, "休闲零食");
        } finally {
            categories.put(last);
        }
    }

    /** SpHome: most liked first, then by the filter's order and price range; to the cart, or checkBuy → SpPayment. */
    @Test
    public void goodsListFiltersAndOpensDetail() {
        HallHome hall = hall("13800000001", "123456");
        SpHome list = ofType(hall, "人气零食");
        View root = root(list);
        GridView grid = root.findViewById(R.id.grid);
        text(root, "2件商品");
        // By default 麻辣鸭脖 leads. The second goods is priced at 29.9 per 250g.
        assertEquals("麻辣鸭脖", nameAt(grid, 0));
        assertEquals("29.9元/250g", text(grid.getChildAt(1), R.id.price_text));

        // The filter's jgh_layout order must put 手剥山核桃 first. A high price of 28 then drops the
        // goods priced at 29.9 and leaves one, 麻辣鸭脖.
        click(list, R.id.sx);
        click(root, R.id.jgh_layout);
        click(root, R.id.confirm);
        TestServer.waitFor(() -> "手剥山核桃".equals(nameAt(grid, 0)));
        click(list, R.id.sx);
        ((DoubleSeekBar) root.findViewById(R.id.seek)).setHighValue(28);
        click(root, R.id.confirm);
        text(root, "1件商品");
        TestServer.waitFor(() -> grid.getChildCount() == 1 && "麻辣鸭脖".equals(nameAt(grid, 0)));

        // The cell's bq_button and the popup's ok add the goods to the cart, and the badge must
        // equal user 101's cart rows.
        click(grid.getChildAt(0), R.id.bq_button);
        click(popup(), R.id.ok);
        TestServer.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(cartLines("101")), text(root, R.id.cart_count));

        click(grid.getChildAt(0), R.id.thumb_pre);
        // The cell's picture must open the detail with goodsId 402.
        assertEquals("402", next(list).getIntent().getStringExtra("goodsId"));

        SpHome special = ofType(hall, "特价兑换");
        // For a special goods the popup shows money plus points, and its ok opens the payment
        // page, whose total repeats both.
        tap(near(text(root(special), "郫县豆瓣酱"), R.id.bq_button));
        TestServer.waitFor(() -> find(popup(), "9.9元 + 100积分") != null);
        click(popup(), R.id.ok);
        View pay = root(next(special));
        TestServer.waitFor(() -> "总价：9.9元 + 100积分".equals(text(pay, R.id.rmb_total)));
    }

    /** SpDetail: pictures, like, favourite, share then shareTarget, the description page and the comments. */
    @Test
    public void goodsDetailLikeFavouriteShareAndComments() throws Exception {
        HallHome hall = hall("13800000001", "123456");
        near(text(mall(hall), "麻辣卤味"), R.id.pic).performClick();
        SpHome list = (SpHome) next(hall);
        SpDetail detail = detail(list, "麻辣鸭脖");
        View root = root(detail);
        text(root, "麻辣鸭脖");
        // The goods starts liked with one laud. The first tap must unlike it, leaving 0 stored
        // lauds, and the second must store 101 again.
        text(root, "已赞");
        assertEquals("1", text(root, R.id.laud_count));
        // The picture pager holds exactly one page.
        assertEquals(1, ((android.support.v4.view.ViewPager) root.findViewById(R.id.pager)).getAdapter().getCount());

        click(root, R.id.laud_button);
        text(root, "赞");
        assertEquals(0, goods("402").getJSONArray("lauds").length());
        click(root, R.id.laud_button);
        text(root, "已赞");
        assertTrue(goods("402").getJSONArray("lauds").toString().contains("101"));

        click(root, R.id.fav_layout);
        TestServer.waitFor(() -> root.findViewById(R.id.fav).isSelected());
        assertTrue(goods("402").getJSONArray("favs").toString().contains("101"));

        // With sentForTests set, the share must report 分享成功 and the backend's shares must hold
        // 402.
        UMSocialService.sentForTests = true;
        click(root, R.id.share_layout);
        text(root, "分享成功");
        assertTrue(TestServer.backend().data.getJSONArray("shares").toString().contains("\"402\""));

        click(root, R.id.sp_more);
        WebActivity web = (WebActivity) next(detail);
        // The description page is fetched straight from its URL and must contain 现卤现发.
        String page = new String(new URL(web.getIntent().getStringExtra("url")).openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(page, page.contains("现卤现发"));

        click(root, R.id.cart_button);
        click(popup(), R.id.ok);
        // Adding to the cart shows cart_layout, whose count must equal user 101's cart rows.
        TestServer.waitFor(() -> root.findViewById(R.id.cart_layout).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(cartLines("101")), text(root, R.id.count));

        click(root, R.id.pl);
        text(root, "很辣，很过瘾");
        // last_all_layout opens DiscussDetail, where the user name in the comment's row is
        // checked.
        click(root, R.id.last_all_layout);
        DiscussDetail all = (DiscussDetail) next(detail);
        assertEquals("阿花", beside(root(all), "很辣，很过瘾", R.id.user_name));
    }

    /** Buy now: size and count → SpPayment (address, postage) → genOrderFromSC → PaymentHome, unpaid. */
    @Test
    public void buyOneItem() throws Exception {
        SpDetail detail = detail(ofType(hall("13800000001", "123456"), "人气零食"), "手剥山核桃");
        text(root(detail), "手剥山核桃");
        click(detail, R.id.buy_button);
        // The 500g size plus one jia tap gives the amount 2 stored below. The 118.0元 total is
        // shown on the page and also stored as orderPay.
        tap(text(popup(), "500g"));
        click(popup(), R.id.jia);
        click(popup(), R.id.ok);
        SpPayment payment = (SpPayment) next(detail);
        View root = root(payment);
        text(root, "成都市武侯区科华北路62号");
        assertEquals("总价：118.0元", text(root, R.id.rmb_total));
        assertEquals("邮费：8.0元，满3件免邮", text(root, R.id.youhui));
        // ok and then the popup's ok create the order and open PaymentHome. Its next screen's
        // result is returned, and the page after that must read 支付失败.
        click(root, R.id.ok);
        click(popup(), R.id.ok);
        PaymentHome pay = (PaymentHome) next(payment);
        returnResult(pay, next(pay));
        assertEquals("支付失败", text(next(pay).getWindow().getDecorView(), R.id.title));
        assertEquals(118.0, newest("orders").getDouble("orderPay"), 0.001);
        JSONObject line = newest("orders").getJSONArray("detail").getJSONObject(0);
        assertEquals("500g", line.getString("unit"));
        assertEquals(2, line.getInt("amount"));
    }

    /** Deleting the only line of SpPayment clears its count, and the button no longer offers to pay. */
    @Test
    public void deletingTheOnlyLine() {
        SpDetail detail = detail(ofType(hall("13800000001", "123456"), "人气零食"), "手剥山核桃");
        text(root(detail), "手剥山核桃");
        click(detail, R.id.buy_button);
        tap(text(popup(), "500g"));
        click(popup(), R.id.ok);
        View root = root(next(detail));
        text(root, "成都市武侯区科华北路62号");
        // With one line the page shows 1份合计 and 在线支付.
        assertEquals("1份合计：", text(root, R.id.count_total));
        assertEquals("在线支付", text(root, R.id.online_pay));
        click(root, R.id.del);
        // The dialog's negative button deletes here. Afterwards the empty list must show 0份合计, and
        // the button must read 积分兑换.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.waitFor(() -> ((ListView) root.findViewById(R.id.pull_list)).getCount() == 0);
        assertEquals("0份合计：", text(root, R.id.count_total));
        assertEquals("积分兑换", text(root, R.id.online_pay));
    }

    /** A goods needing a share is refused (→ its page) until shared, then exchanged for points with nothing to pay. */
    @Test
    public void shareThenExchangeForPoints() throws Exception {
        JSONArray scores = TestServer.backend().list("scores");
        JSONArray shares = TestServer.backend().list("shares");
        // The lengths of scores and shares are saved, and finally trims anything added after them.
        int before = scores.length();
        int shared = shares.length();
        try {
            SpHome list = ofType(hall("13800000001", "123456"), "特价兑换");
            tap(near(text(root(list), "火锅底料"), R.id.bq_button));
            // Buying before sharing is refused with a toast, and the goods page opens.
            TestServer.waitFor(() -> "分享后才能购买".equals(ShadowToast.getTextOfLatestToast()));
            SpDetail detail = (SpDetail) next(list);
            View root = root(detail);
            text(root, "立即兑换");
            UMSocialService.sentForTests = true;
            click(root, R.id.share_layout);
            text(root, "分享成功");
            click(root, R.id.buy_button);
            TestServer.waitFor(() -> popup().findViewById(R.id.sp_kc) != null);
            // The popup prices the goods at 120积分. The payment total must read 0.0元 + 120积分, and
            // the newest scores row must hold 120.
            assertEquals("120积分", text(popup(), R.id.sp_price));
            click(popup(), R.id.ok);
            SpPayment payment = (SpPayment) next(detail);
            assertEquals("积分兑换", text(root(payment), R.id.online_pay));
            TestServer.waitFor(() -> "总价：0.0元 + 120积分".equals(text(root(payment), R.id.rmb_total)));
            click(payment, R.id.ok);
            // As on the payment page above, the dialog's negative button confirms.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            PaymentHome home = (PaymentHome) next(payment);
            assertEquals("兑换成功", text(next(home).getWindow().getDecorView(), R.id.title));
            assertEquals(120, scores.getJSONObject(scores.length() - 1).getInt("score"));
        } finally { // the points spent and the share, as other tests count on them
            while (scores.length() > before) {
                scores.remove(scores.length() - 1);
            }
            while (shares.length() > shared) {
                shares.remove(shares.length() - 1);
            }
        }
    }

    /** Refusals: more than the chosen size's stock; special goods without the points. */
    @Test
    public void buyingIsRefusedByStockAndPoints() {
        // The amount starts at 1, so 20 jia taps give 21, which is more than the 500g size's
        // stock.
        HallHome hall = hall("13800000002", "abc123");
        SpHome snacks = ofType(hall, "人气零食");
        tap(near(text(root(snacks), "手剥山核桃"), R.id.bq_button));
        tap(text(popup(), "500g"));
        for (int i = 0; i < 20; i++) {
            click(popup(), R.id.jia);
        }
        click(popup(), R.id.ok);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

        SpHome special = ofType(hall, "特价兑换");
        // This user lacks the points, so the toast must appear and no activity may be started.
        tap(near(text(root(special), "郫县豆瓣酱"), R.id.bq_button));
        TestServer.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(special).peekNextStartedActivity());
    }
}
