package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.found.FoundAction;
import com.ixdemex.view.found.FoundMaster;
import com.ixdemex.view.found.LastThumb;
import com.ixdemex.view.found.MassThumb;
import com.ixdemex.view.found.NearThumb;
import com.ixdemex.view.found.action.ActionDetail;
import com.ixdemex.view.found.tag.TagHome;
import com.ixdemex.view.hall.HallHome;

import org.junit.Test;

public class DiscoverHomeTest extends FoundCase {

    /** 发现 in the side menu shows the activity and tag cards of findHome; each opens its screen. */
    @Test
    public void discoverHomeShowsCardsAndOpensScreens() {
        HallHome hall = hall("13800000001", "123456");
        menu(hall, "发现");
        View root = hall.getWindow().getDecorView();
        TestServer.waitFor(() -> root.findViewById(R.id.found_action_one) != null
                && ((android.view.ViewGroup) root.findViewById(R.id.found_action_one)).getChildCount() > 0);
        View action = root.findViewById(R.id.found_action_one);
        assertEquals("火锅", ((TextView) action.findViewById(R.id.title)).getText().toString());
        assertEquals("2099-12-31结束", ((TextView) action.findViewById(R.id.time)).getText().toString());
        assertEquals("1", ((TextView) action.findViewById(R.id.count)).getText().toString());
        View tag = root.findViewById(R.id.found_tag_layout);
        assertEquals("小面", ((TextView) tag.findViewById(R.id.title)).getText().toString());

        ((android.view.ViewGroup) action).getChildAt(0).performClick();
        Activity detail = next(hall);
        assertEquals(ActionDetail.class, detail.getClass());
        assertEquals("火锅", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        ((android.view.ViewGroup) tag).getChildAt(0).performClick();
        assertEquals(TagHome.class, next(hall).getClass());

        int[] buttons = {R.id.last, R.id.hover, R.id.near, R.id.action, R.id.master};
        Class<?>[] screens = {LastThumb.class, MassThumb.class, NearThumb.class, FoundAction.class, FoundMaster.class};
        for (int i = 0; i < buttons.length; i++) {
            click(hall, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
