package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.found.TagCase;
import com.ixdemex.view.found.action.ActionDetail;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.found.tag.TagHome;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.thumb.ThumbTagView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesTagsTest extends FoundCase {

    /** 活动 → an activity's posts (picked, all) and join; a post's tag → the tag's grid and list. */
    @Test
    public void activityPostsJoinAndTagPages() {
        HallHome hall = hall("13800000001", "123456");
        menu(hall, "发现");
        click(hall, R.id.action);
        Activity actions = next(hall);
        View card = rows(actions).get(0);
        assertEquals("火锅", text(card, R.id.title));
        assertEquals("2099-12-31结束", text(card, R.id.time));
        card.performClick();

        Activity detail = next(actions);
        assertEquals(ActionDetail.class, detail.getClass());
        List<View> picked = rows(detail);
        assertTrue(text(detail, R.id.action_head_count).endsWith("人参加"));
        assertTrue(contents(picked).contains(FeedsTest.HOTPOT));
        click(detail, R.id.action_head_all);
        assertTrue(contents(rows(detail)).contains(FeedsTest.HOTPOT));
        assertFalse(contents(rows(detail)).contains(FeedsTest.NOODLES));

        click(detail, R.id.action_join);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        withText(popup, "本地照片").performClick();
        Intent create = shadowOf(detail).getNextStartedActivity();
        assertEquals(ThumbCreate.class.getName(), create.getComponent().getClassName());
        assertEquals("火锅", create.getStringExtra("selectTagName"));

        View row = picked.get(contents(picked).indexOf(FeedsTest.HOTPOT));
        find(row.findViewById(R.id.tag_layout), v -> v instanceof ThumbTagView && withText(v, "火锅") != null).performClick();
        Activity tag = next(detail);
        assertEquals(TagHome.class, tag.getClass());
        assertEquals("火锅", text(tag, R.id.title_text));
        GridView grid = (GridView) tag.findViewById(R.id.grid);
        TestServer.waitFor(() -> grid.getAdapter().getCount() > 0);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((TagCase) grid.getAdapter().getItem(i)).subThumb.id);
        }
        assertTrue(ids.contains("501"));
        assertFalse(ids.contains("502"));

        click(tag, R.id.list_layout);
        ShadowLooper.idleMainLooper();
        assertTrue(contents(rows(tag)).contains(FeedsTest.HOTPOT));
        assertFalse(contents(rows(tag)).contains(FeedsTest.NOODLES));
    }
}
