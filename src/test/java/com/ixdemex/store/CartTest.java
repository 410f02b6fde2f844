/*
 * Exercises the shopping cart and its checkout screen for two seeded users against the TestServer
 * backend. It covers totals as lines change, a deleted line, the placed order with its stock and
 * cart effects, and the guard for a missing address. Each test takes the screen that me opens for
 * the given 我 button. It then moves through screens with next, so they are used in the order they
 * were started.
 */
package com.ixdemex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.payment.PaymentHome;
import com.ixdemex.view.shopping.ShoppingCart;
import com.ixdemex.view.shopping.ShoppingCartDd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends StoreCase {

    /** Job 6: counts and totals, one more of a line, a line deleted at checkout, and the order. */
    @Test
    public void cartAndCheckout() throws Exception {
        ShoppingCart cart = (ShoppingCart) me("13800000003", "888888", R.id.wdgwc_button);
        ListView list = (ListView) cart.findViewById(R.id.pull_list);
        row(list, "麻辣鸭脖");
        assertEquals("¥81.9", text(cart, R.id.rmb_total));
        assertEquals("为您节省 ¥22", text(cart, R.id.shq_total));
        row(list, "手剥山核桃").findViewById(R.id.jia).performClick();
        // One more 手剥山核桃 raises the total from ¥81.9 to ¥111.8, so that line costs ¥29.9 each.
        TestServer.waitFor(() -> text(cart, R.id.rmb_total).equals("¥111.8"));
        click(cart, R.id.selected);

        ShoppingCartDd checkout = (ShoppingCartDd) next(cart);
        ListView lines = (ListView) checkout.findViewById(R.id.pull_list);
        row(lines, "手剥山核桃");
        assertEquals("重庆市渝中区解放碑1号", text(checkout, R.id.shh_address));
        // Deleting 麻辣鸭脖 leaves only the walnuts: two at ¥29.9 make ¥59.8, the total waited on, and
        // the order's amount 2 below.
        row(lines, "麻辣鸭脖").findViewById(R.id.del).performClick();
        dialog(AlertDialog.BUTTON_NEGATIVE);
        TestServer.waitFor(() -> text(checkout, R.id.rmb_total).equals("¥59.8"));
        assertEquals(1, adapter(lines).getCount());

        // Stock is read before ordering so that a drop of exactly 2 can be checked. The same
        // object is read again afterwards, so the check relies on the backend changing it in
        // place.
        JSONObject size = TestServer.backend().find("goods", "401").getJSONArray("sizes").getJSONObject(0);
        int stock = size.getInt("stock");
        click(checkout, R.id.ok);
        popupOk();
        PaymentHome payment = (PaymentHome) next(checkout);
        assertEquals(1, payment.getIntent().getIntExtra("orderType", 0));
        JSONObject order = newest("mall", "103");
        assertEquals(59.8, order.getDouble("orderPay"), 0.001);
        assertEquals(2, order.getJSONArray("detail").getJSONObject(0).getInt("amount"));
        assertEquals(stock - 2, size.getInt("stock"));
        // Placing the order must leave no cart line for user 103.
        JSONArray carts = TestServer.backend().data.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            assertNotEquals("103", carts.getJSONObject(i).getString("userId"));
        }
    }

    /** Two quick taps on + each reload the cart when answered; the totals still count each line once. */
    @Test
    public void twoQuickTapsCountEachLineOnce() throws Exception {
        ShoppingCart cart = (ShoppingCart) me("13800000002", "abc123", R.id.wdgwc_button);
        View plus = row((ListView) cart.findViewById(R.id.pull_list), "麻辣鸭脖").findViewById(R.id.jia);
        // Both taps are made before any reply arrives, so two reloads overlap. The totals must
        // still count 麻辣鸭脖 once.
        plus.performClick();
        plus.performClick();
        answered();
        settle();
        assertEquals("¥52", text(cart, R.id.rmb_total));
        assertEquals("1份合计：", text(cart, R.id.count_total));
        // The taps changed cart 913's stored amount, so it is set back to 1 for the tests that
        // follow.
        TestServer.backend().find("carts", "913").put("amount", 1);
    }

    /** Checkout needs an address: without one, a toast and no order. */
    @Test
    public void checkoutNeedsAnAddress() {
        ShoppingCart cart = (ShoppingCart) me("13800000002", "abc123", R.id.wdgwc_button);
        row((ListView) cart.findViewById(R.id.pull_list), "麻辣鸭脖");
        click(cart, R.id.selected);
        ShoppingCartDd checkout = (ShoppingCartDd) next(cart);
        row((ListView) checkout.findViewById(R.id.pull_list), "麻辣鸭脖");
        // User 102 has no address, so checkout stops at the toast. A missing popup window shows
        // the order step was never reached.
        click(checkout, R.id.ok);
        assertEquals("请设置地址!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
