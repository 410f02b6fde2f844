/*
 * Robolectric tests that walk the takeaway flow against TestServer. The mall home's button opens
 * WMIndex, its button opens the WmHome shop list, and a shop opens its StoreDcHome menu. Taking
 * dishes leads to WmComfirm, submitting opens PaymentHome, and the newest saved order is then read
 * back from the backend. The static helpers build on each other in that order: takeaway feeds
 * shops, confirm chains both and adds dishes, and submit starts from a confirm screen, so a test
 * can begin at any step. Each test runs with a fixed location put in a system property before it
 * and removed after it.
 */
package com.ixdemex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TakeawayTest extends GoodsCase {

    @Before
    public void place() {
        // A fixed location keeps the distances and the default address the same on every run; the
        // value starts with latitude and longitude, then the city and address parts.
        System.setProperty("ixdemex.location", "30.6320,104.0750,成都,028,科华北路,成都市武侯区科华北路");
    }

    @After
    public void noPlace() {
        // Clearing it keeps this location out of test classes that set their own or none.
        System.clearProperty("ixdemex.location");
    }

    /** The mall home's 外卖 button → WMIndex, loaded. */
    static WMIndex takeaway(HallHome hall) {
        View root = root(hall);
        // The sell button is there only once the home has loaded, so clicking before this wait
        // would miss it.
        TestServer.waitFor(() -> root.findViewById(R.id.sell) != null);
        click(root, R.id.sell);
        WMIndex index = (WMIndex) next(hall);
        // Waiting for the index's button means WMIndex has drawn its content before callers look
        // inside it.
        TestServer.waitFor(() -> index.findViewById(R.id.cell_wm_index_zb_button) != null);
        return index;
    }

    /** WMIndex's button → WmHome, with its shops listed. */
    static ListView shops(WMIndex index) {
        click(index, R.id.cell_wm_index_zb_button);
        ListView list = next(index).findViewById(R.id.list);
        // Checks that 老码头火锅 is listed before the list is handed back.
        text(list, "老码头火锅");
        return list;
    }

    /** The dishes of the menu; takes count of the dish named take (its add button, then plus). */
    static List<String> dishes(StoreDcHome menu, String take, int count) {
        ExpandableListView list = menu.findViewById(R.id.expand);
        // The adapter fills asynchronously; reading it before any group exists would give an empty
        // dish list.
        TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<String>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View cell = a.getChildView(g, c, false, null, list);
                out.add(text(cell, R.id.cai_name));
                // Clicks only for the dish named take. The first click is its add button and each
                // later one its plus, so count 1 gives one tianjia click and count 5 gives tianjia
                // then four jia clicks. A null take never equals a name, so nothing is clicked and
                // only the names are collected.
                for (int i = 0; out.get(out.size() - 1).equals(take) && i < count; i++) {
                    click(cell, i == 0 ? R.id.tianjia : R.id.jia);
                }
            }
        }
        return out;
    }

    /** 老码头火锅's takeaway menu with count 土豆片 taken → WmComfirm. */
    static WmComfirm confirm(int count) {
        ListView list = shops(takeaway(hall("13800000001", "123456")));
        open(list, "老码头火锅");
        // The shop list's context is the WmHome activity, and the screen it started next is the
        // menu.
        StoreDcHome menu = (StoreDcHome) next((android.app.Activity) list.getContext());
        dishes(menu, "土豆片", count);
        click(menu, R.id.selected);
        WmComfirm confirm = (WmComfirm) next(menu);
        // Checks that the default address is shown before the screen is returned.
        text(root(confirm), "成都市武侯区科华北路62号");
        return confirm;
    }

    /** Submits the order for tomorrow's slot 12:00~12:15 and returns the PaymentHome it opens. */
    static PaymentHome submit(WmComfirm confirm) {
        // The confirm screen's ok opens a time picker. Setting its day wheel to 1 and its time
        // wheel to 4 picks the slot in the doc comment, and takeawayOrderPaidOnline checks that
        // slot as an end time of 12:15.
        click(confirm, R.id.ok);
        ((WheelView) popup().findViewById(R.id.day_sel)).setCurrentItem(1);
        ((WheelView) popup().findViewById(R.id.time_sel)).setCurrentItem(4);
        // This ok belongs to the popup, not the confirm screen, and it sends the order.
        click(popup(), R.id.ok);
        return (PaymentHome) next(confirm);
    }

    /** 外卖 on the mall home: the takeaway shops near the fix with their takeaway dishes; a dish and a tile open their screens. */
    @Test
    public void takeawayIndexShowsNearShops() {
        WMIndex index = takeaway(hall("13800000001", "123456"));
        View root = root(index);
        text(root, "附近外卖");
        // The distance label of 老码头火锅 follows from the location set in place().
        assertEquals("101米", beside(root, "老码头火锅", R.id.cell_wm_index_sj_distance));
        assertEquals("已售：1份", beside(root, "嫩牛肉", R.id.count));
        // A dish that is not shown here must stay off the index.
        assertEquals(null, find(root, "鲜毛肚"));

        tap(text(root, "嫩牛肉"));
        StoreDcHome menu = (StoreDcHome) next(index);
        assertEquals("老码头火锅", text(root(menu), R.id.title));
        // A null take only collects names; the menu shows just these two dishes.
        assertEquals("[嫩牛肉, 土豆片]", dishes(menu, null, 0).toString());

        // The second advert tile opens a shop list that holds 老码头火锅 but not 蜀香面馆.
        click(root, R.id.wm_index_adv2_img1);
        View list = next(index).findViewById(R.id.list);
        text(list, "老码头火锅");
        assertEquals(null, find(list, "蜀香面馆"));
    }

    /** WmHome: the default address, shops nearest first, filtered by taste and fee, sorted by minimum order. */
    @Test
    public void takeawayShopsFilterAndOpenMenu() {
        ListView list = shops(takeaway(hall("13800000001", "123456")));
        WmHome home = (WmHome) list.getContext();
        assertEquals("成都市武侯区科华北路62号", text(root(home), R.id.address_name));
        // Child 1 is the shop row checked here, the nearest one in nearest-first order.
        assertEquals("老码头火锅", text(list.getChildAt(1), R.id.dm));
        assertEquals("满40元免运费", text(list.getChildAt(1), R.id.myf));

        click(home, R.id.order_zhyd);
        tap(text(popup(), "面食"));
        // Each filter choice reloads the list asynchronously, so the test waits for the change
        // instead of asserting at once; 面食 drops the hotpot shop.
        TestServer.waitFor(() -> find(list, "老码头火锅") == null);
        click(home, R.id.order_zhyd);
        // Resetting taste to 全部 before the fee filter keeps the next check about the fee alone.
        tap(text(popup(), "全部"));
        click(home, R.id.order_sx);
        tap(text(popup(), "免配送费"));
        TestServer.waitFor(() -> find(list, "老码头火锅") == null && find(list, "蜀香面馆") != null);
        click(home, R.id.order_sx);
        tap(text(popup(), "配送费不限"));
        click(home, R.id.order_dc);
        tap(text(popup(), "起送价最低"));
        // With 起送价最低 the noodle shop moves up to child 1.
        TestServer.waitFor(() -> list.getChildCount() > 2 && find(list.getChildAt(1), "蜀香面馆") != null);

        open(list, "老码头火锅");
        assertEquals("[嫩牛肉, 土豆片]", dishes((StoreDcHome) next(home), null, 0).toString());
        click(home, R.id.address_layout);
        assertEquals(PersonAddrEditHome.class, next(home).getClass());
    }

    /** StoreDcHome → WmComfirm (minimum order, counts, fee, remark) → WmPaymentMethod → saveOrder → PaymentHome, unpaid. */
    @Test
    public void takeawayOrderPaidOnline() throws Exception {
        WmComfirm confirm = confirm(1);
        View root = root(confirm);
        assertEquals("¥13.0", text(root, R.id.rmb_total));
        // The dish row's youhui label shows the original price of 10 for one dish.
        assertEquals("原价:¥10.0", text(near(text(confirm.findViewById(R.id.pull_list), "土豆片"), R.id.youhui), R.id.youhui));
        click(root, R.id.ok);
        // With one dish the total is under the shop's minimum, so ok is refused with this toast
        // and no screen opens.
        assertEquals("总价小于起步价，不能发货!", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            // Three plus clicks take the count from one to four; the total rises by 24, which is 8
            // per dish, from 13 to 37.
            click(near(text(confirm.findViewById(R.id.pull_list), "土豆片"), R.id.jia), R.id.jia);
        }
        assertEquals("¥37.0", text(root, R.id.rmb_total));
        ((EditText) root.findViewById(R.id.yq_edit)).setText("少放辣");

        PaymentHome pay = submit(confirm);
        // Handing the payment screen's result back to PaymentHome leads to a failure screen, and
        // the order is left unpaid.
        returnResult(pay, next(pay));
        assertEquals("支付失败", text(next(pay).getWindow().getDecorView(), R.id.title));
        JSONObject order = newest("orders");
        assertEquals("wm", order.getString("kind"));
        // The order is stored with the shown total of 37 and an end time taken from the chosen
        // 12:15 slot.
        assertEquals(37, order.getDouble("orderPay"), 0);
        assertEquals(2, order.getInt("stats"));
        assertTrue(order.getString("outerComeEndTime").endsWith(" 12:15:00"));
    }

    /** Cash on delivery at the free-delivery amount: no fee shown nor charged, and the cash result. */
    @Test
    public void cashOrderAtFreeDeliveryAmount() throws Exception {
        // Five dishes reach 40, the amount in the shop's 满40元免运费 line, so the total carries no
        // fee: 5 × 8 = 40.
        WmComfirm confirm = confirm(5);
        assertEquals("¥40.0", text(root(confirm), R.id.rmb_total));
        // Choosing the offline payment button makes submit end at a success screen, with no
        // payment result to hand back.
        click(confirm, R.id.unline_pay);
        PaymentHome pay = submit(confirm);
        View result = next(pay).getWindow().getDecorView();
        assertEquals("支付成功", text(result, R.id.title));
        assertEquals("我的外卖", text(result, R.id.order_button));
        JSONObject order = newest("orders");
        assertEquals(40, order.getDouble("orderPay"), 0);
        assertEquals("4", order.getString("orderPaytype"));
    }

    /** A shop row needs an address: without one the dialog offers the address editor. */
    @Test
    public void shopRowWithoutAddressAsksForOne() {
        // This second user has no address, so opening a shop brings up a dialog instead of the
        // menu.
        ListView list = shops(takeaway(hall("13800000002", "abc123")));
        open(list, "老码头火锅");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否设置地址？", shadowOf(dialog).getMessage());
        // The negative button is the one that leads to the address editor.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(PersonAddrEditHome.class, next((android.app.Activity) list.getContext()).getClass());
    }
}
