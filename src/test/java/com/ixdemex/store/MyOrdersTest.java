package com.ixdemex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.dd.DdDetaile;
import com.ixdemex.view.dd.DdHome;
import com.ixdemex.view.mall.comment.CommentEditHome;
import com.ixdemex.view.payment.PaymentHome;

import org.junit.Test;

public class MyOrdersTest extends StoreCase {

    /** The row of the order in the list the screen shows (once a tab change is done). */
    static View order(DdHome orders, String code) {
        shadowOf(Looper.getMainLooper()).idle();
        return row((ListView) orders.findViewById(R.id.pull_list), code);
    }

    /** Waits until the order's row shows the state. */
    static void shows(DdHome orders, String code, String state) {
        TestServer.waitFor(() -> text(order(orders, code), R.id.dd_state).equals(state));
    }

    /** Job 8: the four kinds and their tabs, a detail, and actions that move each order's status. */
    @Test
    public void myOrders() throws Exception {
        DdHome orders = (DdHome) me("13800000001", "123456", R.id.wddd_button);

        // mall: a shipped parcel is sent back
        shows(orders, "20240502100000901", "已发货");
        order(orders, "20240502100000901").findViewById(R.id.th).performClick();
        shows(orders, "20240502100000901", "退货中");

        // dine-in: the detail, and the comment after the meal from the to-comment tab
        click(orders, R.id.dc);
        shows(orders, "20240503120000902", "商家已确认");
        order(orders, "20240503120000902").findViewById(R.id.detail_layout).performClick();
        DdDetaile detail = (DdDetaile) next(orders);
        assertTrue(texts(detail.findViewById(R.id.detail_layout)).contains("豌杂面"));
        click(orders, R.id.my_dp);
        order(orders, "20240503120000902").findViewById(R.id.fh_dp).performClick();
        Intent comment = opened(orders, CommentEditHome.class);
        assertEquals("202", comment.getBundleExtra("bundle").getString("businessId"));
        assertEquals("1", comment.getBundleExtra("bundle").getString("commentType"));

        // booking: an unpaid booking is cancelled
        click(orders, R.id.yd);
        shows(orders, "20240504090000903", "未付款");
        order(orders, "20240504090000903").findViewById(R.id.qx).performClick();
        shows(orders, "20240504090000903", "已取消");

        // takeaway: receipt confirmed, then it waits for a comment
        click(orders, R.id.wm);
        shows(orders, "20240505180000904", "商家已确认 ");
        order(orders, "20240505180000904").findViewById(R.id.sh).performClick();
        shows(orders, "20240505180000904", "已收货");
        click(orders, R.id.my_dp);
        order(orders, "20240505180000904").findViewById(R.id.dp).performClick();
        opened(orders, CommentEditHome.class);
    }

    /** Leaving the mall tab while more of its orders load: the late list is dropped, and the new tab fills. */
    @Test
    public void leaveWhileLoading() {
        DdHome orders = (DdHome) me("13800000001", "123456", R.id.wddd_button);
        shows(orders, "20240502100000901", "已发货");
        ListView list = (ListView) orders.findViewById(R.id.pull_list);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 加载更多
        click(orders, R.id.dc);
        orders.getSupportFragmentManager().executePendingTransactions();
        shows(orders, "20240503120000902", "商家已确认");
    }

    /** A paid mall order is refunded through the payment screen, as a payment is. */
    @Test
    public void refund() {
        DdHome orders = (DdHome) me("13800000001", "123456", R.id.wddd_button);
        shows(orders, "20240502110000905", "已付款");
        order(orders, "20240502110000905").findViewById(R.id.tk).performClick();
        PaymentHome pay = (PaymentHome) next(orders);
        assertEquals("20240502110000905", pay.getIntent().getStringExtra("orderTitle"));
    }
}
