/*
 * Walks a shop's dine-in menu, table booking and payment against the TestServer backend, checking
 * screens, stored orders and the My orders list. Each test starts from shop, moves through screens
 * with next and uses the static helpers at the end: table opens a booking, addDish and dish work
 * the menu, submit and send post a booking, and pay answers the payment screen. Payment success
 * follows the static PaymentActivity.paidForTests, which the @After resets. decimalPrice's price
 * change is undone in finally.
 */
package com.ixdemex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.dd.DdHome;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.mall.sj.dc.DcComfirm;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;
import com.ixdemex.view.mall.sj.yd.StoreYdHome;
import com.ixdemex.view.mall.sj.yd.YdComfirm;
import com.ixdemex.view.payment.DcpayResult;
import com.ixdemex.view.payment.PaymentHome;
import com.ixdemex.view.payment.PaymentResult;
import com.ixdemex.view.person.Notify;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderFlowTest extends StoreCase {

    /**
     * paidForTests is static and bookingAndPayment turns it on partway, so it is reset after every
     * test to keep a paid run from reaching the next one.
     */
    @After
    public void unpaid() {
        PaymentActivity.paidForTests = false;
    }

    /** Job 4: dishes and their total, the confirmation, the receipt, and the order in My orders. */
    @Test
    public void dineIn() throws Exception {
        ShJiaHome shop = shop("13800000001", "123456", "老码头火锅");
        click(shop, R.id.dot);
        StoreDcHome menu = (StoreDcHome) next(shop);
        // Two 鲜毛肚 and one 土豆片 make ¥84 for three dishes, the 合计 X3份 84.0元 line that the receipt
        // shows.
        addDish(menu, "鲜毛肚", 2);
        addDish(menu, "土豆片", 1);
        assertEquals("¥84元", text(menu, R.id.rmb_total));
        click(menu, R.id.selected);

        DcComfirm confirm = (DcComfirm) next(menu);
        // The contact phone arrives from a server reply, so confirming waits until it is filled.
        TestServer.waitFor(() -> text(confirm, R.id.shh_phone).equals("13800000001"));
        click(confirm, R.id.ok);
        DcpayResult receipt = (DcpayResult) next(confirm);
        assertEquals("老码头火锅", text(receipt, R.id.store_name));
        assertTrue(texts(receipt.findViewById(R.id.dc_cai_layout)).contains("合计  X3份  84.0元"));
        // newest gives user 101's latest dine-in order. Its orderCode then finds the row in My
        // orders.
        JSONObject order = newest("dc", "101");
        assertEquals(84, order.getDouble("orderPay"), 0);

        click(receipt, R.id.friend_button);
        opened(receipt, Notify.class);
        click(receipt, R.id.order_button);
        DdHome orders = (DdHome) next(receipt);
        View row = row((ListView) orders.findViewById(R.id.pull_list), order.getString("orderCode"));
        assertEquals("84元", text(row, R.id.hj_name));
        assertEquals("已点菜", text(row, R.id.dd_state));
    }

    /** Jobs 5 and 7: a table for three tomorrow at lunch, booked directly; the payment answers unpaid, then paid. */
    @Test
    public void bookingAndPayment() throws Exception {
        ShJiaHome shop = shop("13800000001", "123456", "老码头火锅");
        StoreYdHome booking = table(shop, 2);
        // Moving the meal time down to 晚餐 leaves no tables. Moving it back up restores the lunch
        // tables before one is picked.
        click(booking, R.id.time_down);
        assertEquals("晚餐", text(booking, R.id.time_name));
        assertTrue(texts(booking.findViewById(R.id.table_layout)).isEmpty());
        click(booking, R.id.time_up);
        all(booking.findViewById(R.id.table_layout), Button.class).get(2).performClick();
        click(booking, R.id.confirm);
        // The positive answer books the table without dishes. bookingRules takes the negative
        // answer, which leads to the menu.
        dialog(AlertDialog.BUTTON_POSITIVE);

        YdComfirm confirm = (YdComfirm) next(booking);
        assertEquals("¥100.0", text(confirm, R.id.rmb_total));
        // paidForTests is still false here, so the payment comes back failed.
        PaymentResult result = pay((PaymentHome) submit(confirm));
        assertEquals("支付失败", text(result, R.id.title));
        JSONObject order = newest("yd", "101");
        assertEquals(3, order.getInt("mealsNum"));
        // The booking is stored for the three people set in table, at 12:00:00 for lunch.
        assertTrue(order.getString("mealsTime").endsWith(" 12:00:00"));

        // the retry hands the same charge to the payment again; the order waits unpaid
        click(result, R.id.payment);
        // The retry opens PaymentHome again, so pay repeats the same hand-off as the first
        // attempt.
        PaymentResult again = pay((PaymentHome) next(result));
        assertEquals("支付失败", text(again, R.id.title));
        click(again, R.id.order_button);
        DdHome orders = (DdHome) next(again);
        // Leaving from the result opens My orders on the booking tab, where the order still shows
        // 未付款.
        assertTrue(orders.findViewById(R.id.yd).isSelected());
        View row = row((ListView) orders.findViewById(R.id.pull_list), order.getString("orderCode"));
        assertEquals("未付款", text(row, R.id.dd_state));

        // From this point the payment reports success.
        PaymentActivity.paidForTests = true;
        row.findViewById(R.id.fk).performClick();
        PaymentResult paid = pay((PaymentHome) next(orders));
        assertEquals("支付成功", text(paid, R.id.title));
        // A successful result hides the retry button.
        assertEquals(View.GONE, paid.findViewById(R.id.payment).getVisibility());
    }

    /**
     * Booking with dishes: below the table's minimum spend the minimum is added, on screen and in
     * the stored total; a table booked for a time can't be booked again for that time.
     */
    @Test
    public void bookingRules() throws Exception {
        ShJiaHome shop = shop("13800000001", "123456", "老码头火锅");
        // One 鲜毛肚 costs ¥38: dineIn's ¥84 is two of them plus one 土豆片, which is priced at 8 by
        // decimalPrice's finally. So ¥138.0 is that ¥38 plus ¥100 added for the table.
        StoreYdHome booking = table(shop, 3);
        click(booking, R.id.confirm);
        dialog(AlertDialog.BUTTON_NEGATIVE);
        StoreDcHome menu = (StoreDcHome) next(booking);
        addDish(menu, "鲜毛肚", 1);
        click(menu, R.id.selected);
        YdComfirm confirm = (YdComfirm) next(menu);
        assertEquals("¥138.0", text(confirm, R.id.rmb_total));
        assertTrue(submit(confirm) instanceof PaymentHome);
        // The stored orderPay must match the screen, not only the dishes' own total.
        assertEquals(138, newest("yd", "101").getDouble("orderPay"), 0);

        // The same table is booked again for the same time. The backend refuses it, so the toast
        // appears and the newest order is still the ¥138 one.
        StoreYdHome twice = table(shop, 3);
        click(twice, R.id.confirm);
        dialog(AlertDialog.BUTTON_POSITIVE);
        // send is used instead of submit because no next screen opens when the booking fails.
        send((YdComfirm) next(twice));
        TestServer.waitFor(() -> "订单提交失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(138, newest("yd", "101").getDouble("orderPay"), 0);
    }

    /**
     * A dish at ¥0.1: removing the three added again hides the total and the select button; three
     * make ¥0.3 on the confirmation and in the order sent, not 0.30000000000000004.
     */
    @Test
    public void decimalPrice() throws Exception {
        // This is 土豆片 in shop 201's second dish type. Its price is changed in the backend before
        // the shop opens and set back to 8 in finally.
        JSONObject chips = TestServer.backend().find("shops", "201").getJSONArray("dishTypes")
                .getJSONObject(1).getJSONArray("dishes").getJSONObject(0);
        chips.put("price", 0.1);
        try {
            ShJiaHome shop = shop("13800000001", "123456", "老码头火锅");
            click(shop, R.id.dot);
            StoreDcHome menu = (StoreDcHome) next(shop);
            addDish(menu, "土豆片", 3);
            View cell = dish(menu, "土豆片");
            // Three minus taps take the count from 3 to 0, which must hide the total and the
            // select button.
            for (int i = 0; i < 3; i++) {
                cell.findViewById(R.id.jian).performClick();
            }
            assertEquals(View.INVISIBLE, menu.findViewById(R.id.rmb_total).getVisibility());
            assertEquals(View.INVISIBLE, menu.findViewById(R.id.selected).getVisibility());

            addDish(menu, "土豆片", 3);
            click(menu, R.id.selected);
            DcComfirm confirm = (DcComfirm) next(menu);
            // Adding 0.1 three times as doubles gives 0.30000000000000004, so both the screen and
            // the sent order must read 0.3.
            assertEquals("¥0.3", text(confirm, R.id.rmb_total));
            TestServer.waitFor(() -> text(confirm, R.id.shh_phone).equals("13800000001"));
            click(confirm, R.id.ok);
            DcpayResult receipt = (DcpayResult) next(confirm);
            // orderInfo is a JSON string. Reading orderPay as a string shows the exact text that
            // was sent.
            assertEquals("0.3", new JSONObject(receipt.getIntent().getStringExtra("orderInfo")).getString("orderPay"));
        } finally {
            chips.put("price", 8);
        }
    }

    /** Opens the shop's booking for three tomorrow at lunch, and taps the table's time button. */
    static StoreYdHome table(ShJiaHome shop, int time) {
        // Chooses tomorrow and taps person_up twice to make three people. It waits for the 2-4人桌
        // table, checks that the meal is still 午餐, then taps the time button at index time.
        click(shop, R.id.order);
        StoreYdHome booking = (StoreYdHome) next(shop);
        click(booking, R.id.tomorrow_layout);
        click(booking, R.id.person_up);
        click(booking, R.id.person_up);
        TestServer.waitFor(() -> texts(booking.findViewById(R.id.table_layout)).contains("2-4人桌(大厅四人桌)"));
        assertEquals("午餐", text(booking, R.id.time_name));
        all(booking.findViewById(R.id.table_layout), Button.class).get(time).performClick();
        return booking;
    }

    /** Submits the booking once the contact is filled in, and returns the screen it opens. */
    static Activity submit(YdComfirm confirm) {
        send(confirm);
        return next(confirm);
    }

    /**
     * Waits for the contact name to fill from the server, then confirms and accepts the popup. It
     * does not wait for a next screen, so a caller expecting a refusal can check the toast
     * instead.
     */
    static void send(YdComfirm confirm) {
        TestServer.waitFor(() -> text(confirm, R.id.shh_ren).equals("小食客"));
        click(confirm, R.id.ok);
        popupOk();
    }

    /** Taps the dish's add button, then its plus button until count are chosen. */
    static void addDish(StoreDcHome menu, String name, int count) {
        View cell = dish(menu, name);
        cell.findViewById(R.id.tianjia).performClick();
        // The add button makes the count 1, so count - 1 plus taps follow: for 3, that is two
        // taps.
        for (int i = 1; i < count; i++) {
            cell.findViewById(R.id.jia).performClick();
        }
    }

    /** The menu's row of the dish. */
    static View dish(StoreDcHome menu, String name) {
        // Waits for the menu's groups to load, then builds each child view through the adapter
        // with no reused view and matches its dish name.
        ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.expand);
        TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View cell = a.getChildView(g, c, false, null, list);
                if (name.equals(text(cell, R.id.cai_name))) {
                    return cell;
                }
            }
        }
        // Fails here with the dish's name rather than later on a null row.
        throw new AssertionError("no dish " + name);
    }

    /** Runs the payment PaymentHome asks for and returns the result screen it opens. */
    static PaymentResult pay(PaymentHome home) {
        // PaymentHome starts the payment activity. returnResult hands that activity's result back,
        // after which PaymentHome opens the result screen.
        Activity payment = next(home);
        returnResult(home, payment);
        return (PaymentResult) next(home);
    }
}
