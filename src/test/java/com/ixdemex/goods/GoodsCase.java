package com.ixdemex.goods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.AppCase;
import com.ixdemex.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the goods area's tests: views found by their text, and the popup on show. */
public abstract class GoodsCase extends AppCase {

    /** Waits for the first view under root whose text is text. */
    static View text(View root, String text) {
        View[] found = new View[1];
        TestServer.waitFor(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the list's row that shows text. */
    static void open(ListView list, String text) {
        View row = text(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The view id of the nearest ancestor of v that holds one (the row v is in). */
    static View near(View v, int id) {
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** The text of view id in the row under root that shows text. */
    static String beside(View root, String text, int id) {
        return text(near(text(root, text), id), id);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The newest entry of the server's list. */
    static JSONObject newest(String list) throws Exception {
        JSONArray a = TestServer.backend().data.getJSONArray(list);
        return a.getJSONObject(a.length() - 1);
    }

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
