package com.ixdemex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.payment.PaymentHome;
import com.ixdemex.view.shopping.ShoppingCart;
import com.ixdemex.view.shopping.ShoppingCartDd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class CartTest extends StoreCase {

    /** The cart of the 我 tab. */
    static ShoppingCart cart(String phone, String password) {
        HallHome hall = hall(phone, password);
        click(hall, R.id.main_tab_wo);
        TestServer.waitFor(() -> hall.findViewById(R.id.wdgwc_button) != null);
        click(hall, R.id.wdgwc_button);
        return (ShoppingCart) next(hall);
    }

    /** Job 6: counts and totals, one more of a line, a line deleted at checkout, and the order. */
    @Test
    public void cartAndCheckout() throws Exception {
        ShoppingCart cart = cart("13800000003", "888888");
        ListView list = (ListView) cart.findViewById(R.id.pull_list);
        rows(list, 2);
        assertEquals("¥81.9", text(cart, R.id.rmb_total));
        assertEquals("为您节省 ¥22", text(cart, R.id.shq_total));
        row(list, "手剥山核桃").findViewById(R.id.jia).performClick();
        TestServer.waitFor(() -> text(cart, R.id.rmb_total).equals("¥111.8"));
        click(cart, R.id.selected);

        ShoppingCartDd checkout = (ShoppingCartDd) next(cart);
        ListView lines = (ListView) checkout.findViewById(R.id.pull_list);
        rows(lines, 2);
        assertEquals("重庆市渝中区解放碑1号", text(checkout, R.id.shh_address));
        row(lines, "麻辣鸭脖").findViewById(R.id.del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.waitFor(() -> text(checkout, R.id.rmb_total).equals("¥59.8"));
        assertEquals(1, adapter(lines).getCount());

        click(checkout, R.id.ok);
        OrderFlowTest.popupOk();
        PaymentHome payment = (PaymentHome) next(checkout);
        assertEquals(1, payment.getIntent().getIntExtra("orderType", 0));
        JSONObject order = OrderFlowTest.newest("mall", "103");
        assertEquals(59.8, order.getDouble("orderPay"), 0.001);
        assertEquals(2, order.getJSONArray("detail").getJSONObject(0).getInt("amount"));
        assertEquals(48, TestServer.backend().find("goods", "401").getJSONArray("sizes").getJSONObject(0).getInt("stock"));
        JSONArray carts = TestServer.backend().data.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            assertNotEquals("103", carts.getJSONObject(i).getString("userId"));
        }
    }

    /** Checkout needs an address: without one, a toast and no order. */
    @Test
    public void checkoutNeedsAnAddress() {
        ShoppingCart cart = cart("13800000002", "abc123");
        rows((ListView) cart.findViewById(R.id.pull_list), 1);
        click(cart, R.id.selected);
        ShoppingCartDd checkout = (ShoppingCartDd) next(cart);
        rows((ListView) checkout.findViewById(R.id.pull_list), 1);
        click(checkout, R.id.ok);
        assertEquals("请设置地址!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
