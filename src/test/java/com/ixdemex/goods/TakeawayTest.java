package com.ixdemex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;
import com.ixdemex.view.mall.wm.WMIndex;
import com.ixdemex.view.mall.wm.WmHome;
import com.ixdemex.view.person.addr.PersonAddrEditHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TakeawayTest extends GoodsCase {

    @Before
    public void place() {
        System.setProperty("ixdemex.location", "30.6320,104.0750,成都,028,科华北路,成都市武侯区科华北路");
    }

    @After
    public void noPlace() {
        System.clearProperty("ixdemex.location");
    }

    static WMIndex takeaway(HallHome hall) {
        View root = hall.getWindow().getDecorView();
        TestServer.waitFor(() -> root.findViewById(R.id.sell) != null);
        click(root, R.id.sell);
        return (WMIndex) next(hall);
    }

    /** 外卖 on the mall home: the takeaway shops near the fix with their dishes; tiles and dishes open their screens. */
    @Test
    public void takeawayIndexShowsNearShops() {
        WMIndex index = takeaway(hall("13800000001", "123456"));
        View root = index.getWindow().getDecorView();
        text(root, "附近外卖");
        View card = near(text(root, "老码头火锅"), R.id.cell_wm_index_sj_distance);
        int metres = Integer.parseInt(((android.widget.TextView) card).getText().toString().replace("米", ""));
        assertTrue(metres + " m", metres > 50 && metres < 200);
        assertEquals("已售：0份", text(near(text(root, "鲜毛肚"), R.id.count), R.id.count));

        tap(text(root, "鲜毛肚"));
        Activity menu = next(index);
        assertEquals(StoreDcHome.class, menu.getClass());
        assertEquals("老码头火锅", text(menu.getWindow().getDecorView(), R.id.title));

        click(root, R.id.wm_index_adv2_img1);
        WmHome byAdvert = (WmHome) next(index);
        View list = byAdvert.findViewById(R.id.list);
        text(list, "老码头火锅");
        assertEquals(null, find(list, "蜀香面馆"));
    }

    /** WmHome: the default address, shops nearest first, filtered by delivery fee and sorted by minimum order. */
    @Test
    public void takeawayShopsFilterAndOpenMenu() {
        WMIndex index = takeaway(hall("13800000001", "123456"));
        click(index, R.id.cell_wm_index_zb_button);
        WmHome home = (WmHome) next(index);
        ListView list = home.findViewById(R.id.list);
        text(list, "老码头火锅");
        assertEquals("成都市武侯区科华北路62号", text(home.getWindow().getDecorView(), R.id.address_name));
        assertEquals("老码头火锅", text(list.getChildAt(1), R.id.dm));
        assertEquals("运费:5元", text(list.getChildAt(1), R.id.yf));

        click(home, R.id.order_sx);
        tap(text(popup(), "免配送费"));
        TestServer.waitFor(() -> find(list, "老码头火锅") == null);
        text(list, "蜀香面馆");
        click(home, R.id.order_sx);
        tap(text(popup(), "配送费不限"));
        click(home, R.id.order_dc);
        tap(text(popup(), "起送价最低"));
        TestServer.waitFor(() -> list.getChildCount() > 2 && find(list.getChildAt(1), "蜀香面馆") != null);

        View row = near(text(list, "老码头火锅"), R.id.dm);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity menu = next(home);
        assertEquals(StoreDcHome.class, menu.getClass());
        assertEquals("1", menu.getIntent().getStringExtra("takeAway"));

        click(home, R.id.address_layout);
        assertEquals(PersonAddrEditHome.class, next(home).getClass());
    }
}
