/*
 * Opens each ranking image on the mall home and checks the rank screen it starts: the ranking's
 * title, an intro row, then its entries. Tapping an entry must start the right detail screen with
 * the right id. The first ranking lists shops, checked by likes order and by looking rows up by
 * name. The second lists goods, checked at fixed rows.
 */
package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.RankInfo;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sj.ShJiaHome;

import org.junit.Test;

import java.util.List;

public class RankTest extends MallCase {

    /** A ranking image opens RankActivity: its title and text, then its shops or goods in rank order. */
    @Test
    public void rankingShowsItsShopsOrGoods() {
        HallHome hall = hallAtFix();
        List<RankInfo> ranks = all(MallHomeTest.home(hall), RankInfo.class);

        ranks.get(0).performClick();
        Activity shops = next(hall);
        ListView list = (ListView) shops.findViewById(R.id.pull_list);
        List<View> rows = rows(list, 3);
        assertEquals("成都人气餐厅榜", text(shops, R.id.title));
        // Row 0 of the list is the ranking's intro, so entries start at row 1. That is why names
        // below are read from subList(1, ...) and every index found among them gets 1 added.
        assertEquals("吃货们点赞最多的馆子", text(rows.get(0), R.id.content));
        // by likes (which other tests may change), each row with its remark and distance
        assertTrue(Integer.parseInt(text(rows.get(1), R.id.like_count)) >= Integer.parseInt(text(rows.get(2), R.id.like_count)));
        // Shop order follows likes, so shops are found by name, not position. If 老码头火锅 is entry 0
        // among the names, it is row 1 of the list.
        List<String> names = texts(rows.subList(1, rows.size()), R.id.dm);
        View hotpot = rows.get(names.indexOf("老码头火锅") + 1);
        assertEquals("206m", text(hotpot, R.id.jl));
        assertEquals("锅底香辣，毛肚必点", text(hotpot, R.id.recommend));
        int noodles = names.indexOf("蜀香面馆") + 1;
        assertEquals("2.8km", text(rows.get(noodles), R.id.jl));
        // performItemClick takes the view, the adapter position (which also counts list headers,
        // hence getHeaderViewsCount) and an id; the row index is reused as the id.
        list.performItemClick(rows.get(noodles), noodles + list.getHeaderViewsCount(), noodles);
        assertEquals("202", opened(shops, ShJiaHome.class).getStringExtra("id"));

        ranks.get(1).performClick();
        Activity goods = next(hall);
        list = (ListView) goods.findViewById(R.id.pull_list);
        rows = rows(list, 3);
        assertEquals("零食热销榜", text(goods, R.id.title));
        // Unlike the shops above, goods are checked at fixed rows: row 1 is 麻辣鸭脖 and row 2 is
        // 手剥山核桃.
        assertEquals("麻辣鸭脖", text(rows.get(1), R.id.title));
        assertEquals("已售30袋", text(rows.get(1), R.id.sale_count));
        assertEquals("手剥山核桃", text(rows.get(2), R.id.title));
        assertEquals("29.9元/份", text(rows.get(2), R.id.sale_price));
        // Clicks the first goods entry, row 1; its adapter position again adds the header count.
        list.performItemClick(rows.get(1), 1 + list.getHeaderViewsCount(), 1);
        assertEquals("402", opened(goods, SpDetail.class).getStringExtra("goodsId"));
    }
}
