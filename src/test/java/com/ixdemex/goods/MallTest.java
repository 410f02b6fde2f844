package com.ixdemex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.controll.DoubleSeekBar;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sc.DiscussDetail;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sc.SpHome;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MallTest extends GoodsCase {

    @After
    public void notSent() {
        UMSocialService.sentForTests = false;
    }

    /** The mall tab of the hall. */
    static View mall(HallHome hall) {
        click(hall, R.id.main_tab_sc);
        View root = hall.getWindow().getDecorView();
        text(root, "休闲零食");
        return root;
    }

    /** The goods list of a mall type, from the hall's type list. */
    static SpHome ofType(HallHome hall, String type) {
        mall(hall);
        click(hall, R.id.list_type);
        tap(text(popup(), type));
        return (SpHome) next(hall);
    }

    static String nameAt(GridView grid, int i) {
        return i < grid.getChildCount() ? text(grid.getChildAt(i), R.id.title_text) : null;
    }

    static JSONObject goods(String id) throws Exception {
        return TestServer.backend().find("goods", id);
    }

    /** The hall's mall tab: category strip and pages, sub-category → SpHome; the type list → SpHome by sort. */
    @Test
    public void categoriesAndTypesOpenGoodsLists() {
        HallHome hall = hall("13800000001", "123456");
        View root = mall(hall);
        text(root, "地方特产").performClick();
        near(text(root, "川味调料"), R.id.pic).performClick();
        Activity list = next(hall);
        assertEquals("川味调料", text(list.getWindow().getDecorView(), R.id.title));
        text(list.getWindow().getDecorView(), "郫县豆瓣酱");
        text(list.getWindow().getDecorView(), "2件商品");

        SpHome bySort = ofType(hall, "特价兑换");
        text(bySort.getWindow().getDecorView(), "火锅底料");
        text(bySort.getWindow().getDecorView(), "郫县豆瓣酱");
    }

    /** SpHome: most liked first, then by the filter's order and price range; a picture opens SpDetail. */
    @Test
    public void goodsListFiltersAndOpensDetail() {
        SpHome list = ofType(hall("13800000001", "123456"), "人气零食");
        View root = list.getWindow().getDecorView();
        GridView grid = root.findViewById(R.id.grid);
        text(root, "2件商品");
        assertEquals("麻辣鸭脖", nameAt(grid, 0));
        assertEquals("29.9元/250g", text(grid.getChildAt(1), R.id.price_text));

        click(list, R.id.sx);
        click(root, R.id.jgh_layout);
        click(root, R.id.confirm);
        TestServer.waitFor(() -> "手剥山核桃".equals(nameAt(grid, 0)));
        click(list, R.id.sx);
        ((DoubleSeekBar) root.findViewById(R.id.seek)).setHighValue(28);
        click(root, R.id.confirm);
        text(root, "1件商品");
        TestServer.waitFor(() -> grid.getChildCount() == 1 && "麻辣鸭脖".equals(nameAt(grid, 0)));

        click(grid.getChildAt(0), R.id.thumb_pre);
        Activity detail = next(list);
        assertEquals(SpDetail.class, detail.getClass());
        assertEquals("402", detail.getIntent().getStringExtra("goodsId"));
    }

    /** SpDetail: pictures, like, favourite, share then shareTarget, the description page and the comments. */
    @Test
    public void goodsDetailLikeFavouriteShareAndComments() throws Exception {
        HallHome hall = hall("13800000001", "123456");
        near(text(mall(hall), "麻辣卤味"), R.id.pic).performClick();
        SpHome list = (SpHome) next(hall);
        GridView grid = list.findViewById(R.id.grid);
        TestServer.waitFor(() -> "麻辣鸭脖".equals(nameAt(grid, 0)));
        click(grid.getChildAt(0), R.id.thumb_pre);
        SpDetail detail = (SpDetail) next(list);
        View root = detail.getWindow().getDecorView();
        text(root, "麻辣鸭脖");
        text(root, "已赞");
        assertEquals("1", text(root, R.id.laud_count));
        assertEquals(1, ((android.support.v4.view.ViewPager) root.findViewById(R.id.pager)).getAdapter().getCount());

        click(root, R.id.laud_button);
        text(root, "赞");
        assertEquals(0, goods("402").getJSONArray("lauds").length());
        click(root, R.id.laud_button);
        text(root, "已赞");
        assertTrue(goods("402").getJSONArray("lauds").toString().contains("101"));

        click(root, R.id.fav_layout);
        TestServer.waitFor(() -> root.findViewById(R.id.fav).isSelected());
        assertTrue(goods("402").getJSONArray("favorites").toString().contains("101"));

        UMSocialService.sentForTests = true;
        click(root, R.id.share_layout);
        text(root, "分享成功");
        assertTrue(TestServer.backend().data.getJSONArray("shares").toString().contains("\"402\""));

        click(root, R.id.sp_more);
        Activity web = next(detail);
        assertEquals(WebActivity.class, web.getClass());
        String page = new String(new URL(web.getIntent().getStringExtra("url")).openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(page, page.contains("现卤现发"));

        click(root, R.id.pl);
        text(root, "很辣，很过瘾");
        click(root, R.id.last_all_layout);
        Activity all = next(detail);
        assertEquals(DiscussDetail.class, all.getClass());
        assertEquals("阿花", ((TextView) near(text(all.getWindow().getDecorView(), "很辣，很过瘾"), R.id.user_name)).getText());
    }

    /** Refusals: more than the chosen size's stock; special goods without the points, or not yet shared (→ detail). */
    @Test
    public void buyingIsRefusedByStockPointsAndShare() {
        HallHome hall = hall("13800000002", "abc123");
        SpHome snacks = ofType(hall, "人气零食");
        tap(near(text(snacks.getWindow().getDecorView(), "手剥山核桃"), R.id.bq_button));
        View pop = popup();
        tap(text(pop, "500g"));
        assertEquals("库存20", text(pop, R.id.sp_kc));
        for (int i = 0; i < 20; i++) {
            click(pop, R.id.jia);
        }
        click(pop, R.id.ok);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

        SpHome special = ofType(hall, "特价兑换");
        View root = special.getWindow().getDecorView();
        tap(near(text(root, "郫县豆瓣酱"), R.id.bq_button));
        TestServer.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        tap(near(text(root, "火锅底料"), R.id.bq_button));
        TestServer.waitFor(() -> "分享后才能购买".equals(ShadowToast.getTextOfLatestToast()));
        Activity detail = next(special);
        assertEquals("404", detail.getIntent().getStringExtra("goodsId"));
    }
}
