package com.ixdemex.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.AppCase;
import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.GoodsInfo;
import com.ixdemex.view.mall.sj.ShJiaHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the store area's tests: the way to a shop from the hall, list rows, views by class or text. */
public abstract class StoreCase extends AppCase {

    /** Signs in, and opens the shop of the home tab's shop tiles (the hall's first tab) that has the name. */
    static ShJiaHome shop(String phone, String password, String name) {
        return shop(hall(phone, password), name);
    }

    /** Signs in, and opens the screen a button of the hall's 我 tab opens. */
    static Activity me(String phone, String password, int button) {
        HallHome hall = hall(phone, password);
        click(hall, R.id.main_tab_wo);
        TestServer.waitFor(() -> hall.findViewById(button) != null);
        click(hall, button);
        return next(hall);
    }

    static ShJiaHome shop(HallHome hall, String name) {
        ListView scroll = (ListView) hall.findViewById(R.id.scroll);
        TestServer.waitFor(() -> adapter(scroll).getCount() > 0);
        View home = adapter(scroll).getView(0, null, scroll);
        TestServer.waitFor(() -> all(home, GoodsInfo.class).size() > 0);
        for (GoodsInfo tile : all(home, GoodsInfo.class)) {
            if (name.equals(text(tile, R.id.name))) {
                tile.performClick();
                ShJiaHome shop = (ShJiaHome) next(hall);
                TestServer.waitFor(() -> ((ViewGroup) shop.findViewById(R.id.content_fragment)).getChildCount() > 0);
                return shop;
            }
        }
        throw new AssertionError("no shop tile " + name);
    }

    static Adapter adapter(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Taps a button of the dialog on screen. */
    static void dialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** Taps OK in the payment method popup. */
    static void popupOk() {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
    }

    /** The user's newest stored order of the kind. */
    static JSONObject newest(String kind, String user) throws Exception {
        JSONArray orders = TestServer.backend().data.getJSONArray("orders");
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (kind.equals(o.getString("kind")) && user.equals(o.getString("userId"))) {
                return o;
            }
        }
        throw new AssertionError("no order " + kind);
    }

    /** Every view under root of the given class, depth first. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts of the TextViews under root, in order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        for (TextView v : all(root, TextView.class)) {
            out.add(v.getText().toString());
        }
        return out;
    }

    /** The row of the list with a text that holds the given text, once there is one. */
    static View row(ListView list, String text) {
        TestServer.waitFor(() -> find(list, text) != null);
        return find(list, text);
    }

    /** The row of the list with a text that holds the given text, or null. */
    static View find(ListView list, String text) {
        Adapter adapter = adapter(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            View r = adapter.getView(i, null, list);
            for (String t : texts(r)) {
                if (t.contains(text)) {
                    return r;
                }
            }
        }
        return null;
    }
}
