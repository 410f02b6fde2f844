package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.app.XetApplication;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.RankInfo;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sj.ShJiaHome;

import org.junit.After;
import org.junit.Test;

import java.util.List;

public class RankTest extends MallCase {

    @After
    public void noFix() {
        System.clearProperty("ixdemex.location");
    }

    /** A ranking image opens RankActivity: its title and text, then its shops or goods in rank order. */
    @Test
    public void rankingShowsItsShopsOrGoods() {
        System.setProperty("ixdemex.location", "30.6330,104.0750,成都,028,科华北路,成都市武侯区科华北路1号");
        HallHome hall = hall("13800000001", "123456");
        TestServer.waitFor(() -> XetApplication.getInstance().lat != 0);
        List<RankInfo> ranks = all(MallHomeTest.home(hall), RankInfo.class);

        ranks.get(0).performClick();
        Activity shops = next(hall);
        ListView list = (ListView) shops.findViewById(R.id.pull_list);
        List<View> rows = rows(list, 3);
        assertEquals("成都人气餐厅榜", text(shops, R.id.title));
        assertEquals("吃货们点赞最多的馆子", text(rows.get(0), R.id.content));
        assertEquals("老码头火锅", text(rows.get(1), R.id.dm));
        assertEquals("206m", text(rows.get(1), R.id.jl));
        assertEquals("锅底香辣，毛肚必点", text(rows.get(1), R.id.recommend));
        assertEquals("蜀香面馆", text(rows.get(2), R.id.dm));
        assertEquals("2.8km", text(rows.get(2), R.id.jl));
        list.performItemClick(rows.get(2), 2 + list.getHeaderViewsCount(), 2);
        assertEquals("202", opened(shops, ShJiaHome.class).getStringExtra("id"));

        ranks.get(1).performClick();
        Activity goods = next(hall);
        list = (ListView) goods.findViewById(R.id.pull_list);
        rows = rows(list, 3);
        assertEquals("零食热销榜", text(goods, R.id.title));
        assertEquals("麻辣鸭脖", text(rows.get(1), R.id.title));
        assertEquals("已售30袋", text(rows.get(1), R.id.sale_count));
        assertEquals("手剥山核桃", text(rows.get(2), R.id.title));
        list.performItemClick(rows.get(1), 1 + list.getHeaderViewsCount(), 1);
        assertEquals("402", opened(goods, SpDetail.class).getStringExtra("goodsId"));
    }
}
