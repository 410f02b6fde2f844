package com.ixdemex.mall;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ixdemex.AppCase;
import com.ixdemex.TestServer;
import com.ixdemex.app.XetApplication;
import com.ixdemex.view.hall.HallHome;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the mall area's tests: list rows, views by class or text, and the screen a click asks for. */
public abstract class MallCase extends AppCase {

    @After
    public void noFix() {
        System.clearProperty("ixdemex.location");
    }

    /** The hall of user 101, located on 科华北路 about 206 m from 老码头火锅 and 2.8 km from 蜀香面馆. */
    static HallHome hallAtFix() {
        System.setProperty("ixdemex.location", "30.6330,104.0750,成都,028,科华北路,成都市武侯区科华北路1号");
        HallHome hall = hall("13800000001", "123456");
        TestServer.waitFor(() -> XetApplication.getInstance().lat != 0);
        return hall;
    }

    /** The rows the list's adapter draws, once at least min of them are there. */
    static List<View> rows(AbsListView list, int min) {
        TestServer.waitFor(() -> adapter(list).getCount() >= min);
        Adapter adapter = adapter(list);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Does action, then the rows the list shows once its adapter has changed. */
    static List<View> rowsAfter(AbsListView list, Runnable action) {
        boolean[] changed = {false};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        adapter(list).registerDataSetObserver(observer);
        action.run();
        TestServer.waitFor(() -> changed[0]);
        adapter(list).unregisterDataSetObserver(observer);
        return rows(list, 0);
    }

    static Adapter adapter(AbsListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows) {
            texts.add(text(row, id));
        }
        return texts;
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

    /** The first TextView under root showing text. */
    static TextView withText(View root, String text) {
        for (TextView v : all(root, TextView.class)) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
