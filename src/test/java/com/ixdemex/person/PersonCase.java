package com.ixdemex.person;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import java.util.function.Predicate;

/** Helpers of the person area's tests: the hall's 我 tab, screens opened by a click, what views show. */
public abstract class PersonCase extends AppCase {

    /** Signs in as 101 and opens the hall's 我 tab. */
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

    /** Clicks the view and starts the screen the click asks for. */
    static Activity open(PersonMeHome home, int id) {
        click(home.getView(), id);
        return next(home.getActivity());
    }

    static Activity open(Activity a, int id) {
        click(a, id);
        return next(a);
    }

    /** Leaves the screen and comes back to it, as when a screen opened over it closes. */
    static void comeBack(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), test);
            if (v != null) {
                return v;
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

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits until the head view under root shows a picture of about the colour rgb. */
    static void waitForHead(View root, int rgb) {
        ImageView head = (ImageView) root.findViewById(R.id.head);
        TestServer.waitFor(() -> {
            if (!(head.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bmp = ((BitmapDrawable) head.getDrawable()).getBitmap();
            int c = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
            return Math.abs(Color.red(c) - Color.red(rgb)) + Math.abs(Color.green(c) - Color.green(rgb))
                    + Math.abs(Color.blue(c) - Color.blue(rgb)) < 24;
        });
    }
}
