package com.ixdemex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.controll.WheelView;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;
import com.ixdemex.view.mall.wm.WMIndex;
import com.ixdemex.view.mall.wm.WmComfirm;
import com.ixdemex.view.mall.wm.WmHome;
import com.ixdemex.view.payment.PaymentHome;
import com.ixdemex.view.person.addr.PersonAddrEditHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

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

    /** Clicks the list's row that shows text. */
    static void open(ListView list, String text) {
        View row = text(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The dishes of the menu, group by group. */
    static List<String> dishes(StoreDcHome menu) {
        ExpandableListView list = menu.findViewById(R.id.expand);
        TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<String>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.add(text(a.getChildView(g, c, false, null, list), R.id.cai_name));
            }
        }
        return out;
    }

    /** Takes count of the dish: its add button, then plus. */
    static void add(StoreDcHome menu, String dish, int count) {
        ExpandableListView list = menu.findViewById(R.id.expand);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        int i = dishes(menu).indexOf(dish);
        for (int g = 0; g < a.getGroupCount(); i -= a.getChildrenCount(g++)) {
            if (i < a.getChildrenCount(g)) {
                View cell = a.getChildView(g, i, false, null, list);
                click(cell, R.id.tianjia);
                for (int k = 1; k < count; k++) {
                    click(cell, R.id.jia);
                }
                return;
            }
        }
    }

    /** The takeaway menu of 老码头火锅 from the takeaway shops list. */
    static StoreDcHome menu() {
        WMIndex index = takeaway(hall("13800000001", "123456"));
        click(index, R.id.cell_wm_index_zb_button);
        WmHome home = (WmHome) next(index);
        open((ListView) home.findViewById(R.id.list), "老码头火锅");
        return (StoreDcHome) next(home);
    }

    static JSONObject newestTakeaway() throws Exception {
        JSONArray orders = TestServer.backend().data.getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1);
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
        assertEquals("已售：1份", ((TextView) near(text(root, "嫩牛肉"), R.id.count)).getText().toString());
        assertEquals(null, find(root, "鲜毛肚"));

        tap(text(root, "嫩牛肉"));
        StoreDcHome menu = (StoreDcHome) next(index);
        assertEquals("老码头火锅", text(menu.getWindow().getDecorView(), R.id.title));
        assertEquals("[嫩牛肉, 土豆片]", dishes(menu).toString());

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

        click(home, R.id.order_zhyd);
        tap(text(popup(), "面食"));
        TestServer.waitFor(() -> find(list, "老码头火锅") == null);
        text(list, "蜀香面馆");
        click(home, R.id.order_zhyd);
        tap(text(popup(), "全部"));
        text(list, "老码头火锅");
        click(home, R.id.order_sx);
        tap(text(popup(), "免配送费"));
        TestServer.waitFor(() -> find(list, "老码头火锅") == null);
        text(list, "蜀香面馆");
        click(home, R.id.order_sx);
        tap(text(popup(), "配送费不限"));
        click(home, R.id.order_dc);
        tap(text(popup(), "起送价最低"));
        TestServer.waitFor(() -> list.getChildCount() > 2 && find(list.getChildAt(1), "蜀香面馆") != null);

        open(list, "老码头火锅");
        assertEquals("[嫩牛肉, 土豆片]", dishes((StoreDcHome) next(home)).toString());

        click(home, R.id.address_layout);
        assertEquals(PersonAddrEditHome.class, next(home).getClass());
    }

    /** StoreDcHome → WmComfirm (minimum order, counts, fee, remark) → WmPaymentMethod → saveOrder → PaymentHome, unpaid. */
    @Test
    public void takeawayOrderPaidOnline() throws Exception {
        StoreDcHome menu = menu();
        add(menu, "土豆片", 1);
        click(menu, R.id.selected);
        WmComfirm confirm = (WmComfirm) next(menu);
        View root = confirm.getWindow().getDecorView();
        text(root, "成都市武侯区科华北路62号");
        assertEquals("¥13.0", text(root, R.id.rmb_total));
        click(root, R.id.ok);
        assertEquals("总价小于起步价，不能发货!", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            click(near(text(confirm.findViewById(R.id.pull_list), "土豆片"), R.id.jia), R.id.jia);
        }
        assertEquals("¥37.0", text(root, R.id.rmb_total));
        ((EditText) root.findViewById(R.id.yq_edit)).setText("少放辣");
        click(root, R.id.ok);
        WheelView day = popup().findViewById(R.id.day_sel);
        day.setCurrentItem(1);
        ((WheelView) popup().findViewById(R.id.time_sel)).setCurrentItem(4);
        click(popup(), R.id.ok);

        PaymentHome pay = (PaymentHome) next(confirm);
        returnResult(pay, next(pay));
        assertEquals("支付失败", text(next(pay).getWindow().getDecorView(), R.id.title));
        JSONObject order = newestTakeaway();
        assertEquals("wm", order.getString("kind"));
        assertEquals(37, order.getDouble("orderPay"), 0);
        assertEquals(2, order.getInt("stats"));
        assertTrue(order.getString("outerComeEndTime").endsWith(" 12:15:00"));
    }
}
