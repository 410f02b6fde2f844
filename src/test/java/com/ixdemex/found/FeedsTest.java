package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.hall.HallHome;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.List;

public class FeedsTest extends FoundCase {

    static final String HOTPOT = "周末的 #火锅# 局"; // post 501, picked, at 科华北路
    static final String NOODLES = "早餐一碗 #小面#"; // post 502, newer, at 春熙路

    @After
    public void noFix() {
        System.clearProperty("ixdemex.location");
    }

    /** 最新, 精华 and 附近 list the posts by their rules; a row shows the post as stored. */
    @Test
    public void feedsListPostsWithTagsAuthorsLikesAndComments() throws Exception {
        System.setProperty("ixdemex.location", "30.6312,104.0745,成都,028,科华北路,成都市武侯区科华北路62号");
        HallHome hall = hall("13800000001", "123456");
        menu(hall, "发现");

        click(hall, R.id.last);
        Activity last = next(hall);
        List<View> rows = rows(last);
        assertTrue(contents(rows).contains(HOTPOT));
        assertFalse(contents(rows).contains(NOODLES));
        View row = rows.get(contents(rows).indexOf(HOTPOT));
        JSONObject post = TestServer.backend().find("posts", "501");
        assertEquals("阿花", text(row, R.id.user_text));
        assertEquals("老码头火锅", text(row, R.id.link_name_text));
        ViewGroup tags = (ViewGroup) row.findViewById(R.id.tag_layout);
        assertEquals(2, tags.getChildCount());
        assertEquals("火锅", text(tags.getChildAt(0), R.id.content));
        assertEquals(String.valueOf(post.getJSONArray("lauds").length()), text(row, R.id.user_count_text));
        assertEquals("查看全部" + post.getJSONArray("comments").length() + "条评论", text(row, R.id.comm_look));
        assertEquals("已关注", text(row, R.id.attend));

        click(last, R.id.action_head_all);
        List<String> all = contents(rows(last));
        assertTrue(all.indexOf(NOODLES) >= 0 && all.indexOf(NOODLES) < all.indexOf(HOTPOT));

        click(hall, R.id.hover);
        List<String> mass = contents(rows(next(hall)));
        assertTrue(mass.indexOf(HOTPOT) >= 0 && mass.indexOf(HOTPOT) < mass.indexOf(NOODLES));

        click(hall, R.id.near);
        Activity near = next(hall);
        assertEquals(HOTPOT, contents(rows(near)).get(0));
        click(near, R.id.action_head_all);
        List<String> around = contents(rows(near));
        assertTrue(around.indexOf(HOTPOT) >= 0 && around.indexOf(HOTPOT) < around.indexOf(NOODLES));
    }
}
