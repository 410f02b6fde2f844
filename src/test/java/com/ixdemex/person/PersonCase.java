package com.ixdemex.person;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixdemex.AppCase;
import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.person.PersonMeHome;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.function.Predicate;

/** Helpers of the person area's tests: the hall's 我 tab and what views show. */
public abstract class PersonCase extends AppCase {

    /** Signs in as 101 and opens the hall's 我 tab; returns the PersonMeHome it shows. */
    static PersonMeHome me() {
        return me("13800000001", "123456");
    }

    static PersonMeHome me(String phone, String password) {
        HallHome hall = hall(phone, password);
        click(hall, R.id.main_tab_wo);
        for (Fragment f : hall.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonMeHome) {
                return (PersonMeHome) f;
            }
        }
        throw new AssertionError("no 我 tab");
    }

    /** Puts back the fields a stored entry had (tests share one server). */
    static void restore(JSONObject stored, JSONObject before) throws JSONException {
        for (Iterator<String> it = before.keys(); it.hasNext(); ) {
            String k = it.next();
            stored.put(k, before.get(k));
        }
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Leaves the screen and comes back to it, as after a screen opened over it is closed. */
    static void comeBack(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** The first view under root (depth first) that passes, or null. */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), test);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The first TextView under root showing text, or null. */
    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static View withText(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    static String text(View root, int id) {
        TextView v = (TextView) root.findViewById(id);
        assertNotNull("no view " + id, v);
        return v.getText().toString();
    }

    /** Waits until the head view of root shows a picture of about the given colour. */
    static void waitForHead(View root, int rgb) {
        ImageView head = (ImageView) root.findViewById(R.id.head);
        TestServer.waitFor(() -> {
            Drawable d = head.getDrawable();
            if (!(d instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            int c = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
            for (int shift = 0; shift <= 16; shift += 8) {
                if (Math.abs(((c >> shift) & 0xff) - ((rgb >> shift) & 0xff)) > 8) {
                    return false;
                }
            }
            return true;
        });
    }
}
