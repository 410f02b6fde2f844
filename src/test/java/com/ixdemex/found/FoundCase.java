package com.ixdemex.found;

import static org.junit.Assert.assertNotNull;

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
import com.ixdemex.view.hall.HallMenuItem;

import org.json.JSONException;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the found area's tests: the hall's side menu and views found by their text. */
public abstract class FoundCase extends AppCase {

    /** Clicks the hall's side-menu entry with the given title (发现, 圈子, 找朋友...). */
    static void menu(HallHome hall, String title) {
        View item = find(hall.getWindow().getDecorView(), v -> v instanceof HallMenuItem
                && title.equals(((TextView) v.findViewById(R.id.title)).getText().toString()));
        assertNotNull("no menu item " + title, item);
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the screen's R.id.pull_list as its adapter draws them, once filled. */
    static List<View> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.pull_list);
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TestServer.waitFor(() -> adapter.getCount() > 0);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    static final String HOTPOT = "周末的 #火锅# 局"; // post 501 by 阿花, picked, at 科华北路
    static final String NOODLES = "早餐一碗 #小面#"; // post 502 by 小食客, newer, at 春熙路

    /** Whether the stored list (lauds, follows...) of the given entry holds id. */
    static boolean stored(String list, String entry, String field, String id) throws JSONException {
        return TestServer.backend().find(list, entry).getJSONArray(field).toString().contains("\"" + id + "\"");
    }

    /** The texts of the view with the given id in each row. */
    static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** Taps row i (from 0) of the screen's pull list. */
    static void clickRow(Activity screen, int i) {
        ListView list = (ListView) screen.findViewById(R.id.pull_list);
        list.performItemClick(null, i + list.getHeaderViewsCount(), i);
    }

    /** The post text of each post row (ThumbData). */
    static List<String> contents(List<View> rows) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows) {
            texts.add(text(row.findViewById(R.id.content_layout), R.id.content));
        }
        return texts;
    }

    /** The first view under root (depth first) whose text is text, or null. */
    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    interface Match {
        boolean test(View v);
    }

    static View find(View root, Match test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), test);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
