/*
 * Tests the discover entry of the hall's side menu: its home cards and buttons, the post feeds and
 * their order, a load-more asked again after a failed answer, the activity and tag screens, and
 * following from the top-users list. Each test signs in with hall(...) and compares the screens
 * with records read from TestServer's backend. Tests that change the backend's posts or one of its
 * handlers restore them in finally blocks, and the location property is cleared after each test.
 */
package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.backend.Backend;
import com.ixdemex.view.found.FoundAction;
import com.ixdemex.view.found.FoundMaster;
import com.ixdemex.view.found.LastThumb;
import com.ixdemex.view.found.MassThumb;
import com.ixdemex.view.found.NearThumb;
import com.ixdemex.view.found.TagCase;
import com.ixdemex.view.found.action.ActionDetail;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.found.tag.TagHome;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.thumb.ThumbTagView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** 发现 in the hall's side menu and the screens it opens. */
public class DiscoverTest extends FoundCase {

    /**
     * postFeeds sets the location property; clearing it after each test, even a failed one, keeps
     * it from reaching later tests.
     */
    @After
    public void noFix() {
        System.clearProperty("ixdemex.location");
    }

    /** The activity and tag cards of findHome, each opening its screen, and the buttons. */
    @Test
    public void discoverHome() {
        HallHome hall = hall("13800000001", "123456");
        menu(hall, "发现");
        ViewGroup action = (ViewGroup) hall.findViewById(R.id.found_action_one);
        TestServer.waitFor(() -> action.getChildCount() > 0);
        assertEquals("火锅", text(action, R.id.title));
        assertEquals("2099-12-31结束", text(action, R.id.time));
        // The count must be a positive whole number with no leading zero.
        assertTrue(text(action, R.id.count).matches("[1-9]\\d*"));
        ViewGroup tags = (ViewGroup) hall.findViewById(R.id.found_tag_layout);
        assertEquals("小面", text(tags, R.id.title));

        action.getChildAt(0).performClick();
        assertEquals("火锅", text(next(hall), R.id.title));
        tags.getChildAt(0).performClick();
        assertEquals("小面", opened(hall, TagHome.class).getStringExtra("tagName"));
        // The two arrays are parallel: button i must open screens[i], so the near button at index
        // 2 opens NearThumb.
        int[] buttons = {R.id.last, R.id.hover, R.id.near, R.id.action, R.id.master};
        Class<?>[] screens = {LastThumb.class, MassThumb.class, NearThumb.class, FoundAction.class, FoundMaster.class};
        for (int i = 0; i < buttons.length; i++) {
            click(hall, buttons[i]);
            opened(hall, screens[i]);
        }
    }

    /** 最新 (picked / all), 精华 by likes and 附近 by distance; a row shows the post as stored. */
    @Test
    public void postFeeds() throws Exception {
        // Sets a fixed location before sign-in, which the 附近 feed below is ordered by.
        System.setProperty("ixdemex.location", "30.6312,104.0745,成都,028,科华北路,成都市武侯区科华北路62号");
        HallHome hall = hall("13800000001", "123456");
        menu(hall, "发现");
        click(hall, R.id.last);
        Activity last = next(hall);
        List<View> rows = rows(last);
        // The default 最新 view lists only picked posts, so the NOODLES post is absent until 全部 is
        // chosen.
        assertFalse(contents(rows).contains(NOODLES));
        View row = rows.get(contents(rows).indexOf(HOTPOT));
        assertEquals("阿花", text(row, R.id.user_text));
        assertEquals("已关注", text(row, R.id.attend));
        ViewGroup tags = (ViewGroup) row.findViewById(R.id.tag_layout);
        assertEquals(2, tags.getChildCount());
        assertEquals("火锅", text(tags.getChildAt(0), R.id.content));
        JSONObject post = TestServer.backend().find("posts", "501");
        // The like count shown equals the length of post 501's lauds array.
        assertEquals(String.valueOf(post.getJSONArray("lauds").length()), text(row, R.id.user_count_text));
        // The link text is built from the comment count: with 3 comments it reads 查看全部3条评论.
        assertEquals("查看全部" + post.getJSONArray("comments").length() + "条评论", text(row, R.id.comm_look));

        click(last, R.id.action_head_all);
        // 全部 is expected to show NOODLES before HOTPOT, while 精华 and 附近 show HOTPOT first.
        assertBefore(NOODLES, HOTPOT, contents(rows(last)));
        click(hall, R.id.hover);
        assertBefore(HOTPOT, NOODLES, contents(rows(next(hall))));
        click(hall, R.id.near);
        Activity near = next(hall);
        assertEquals(HOTPOT, contents(rows(near)).get(0));
        click(near, R.id.action_head_all);
        assertBefore(HOTPOT, NOODLES, contents(rows(near)));
    }

    /** 精华: a load-more the server fails is asked again, so the page after the first still shows. */
    @Test
    public void failedLoadMore() throws Exception {
        JSONArray posts = TestServer.backend().list("posts");
        int seeded = posts.length();
        // Copies of the first post, each with a new id, bring the list to at least 12: with 3
        // seeded posts, 9 copies are added, giving a page of 10 and a second page of 2.
        while (posts.length() < 12) {
            posts.put(new JSONObject(posts.getJSONObject(0).toString()).put("id", TestServer.backend().nextId()));
        }
        int all = posts.length(); // a page of 10 and a second page
        try {
            HallHome hall = hall("13800000001", "123456");
            menu(hall, "发现");
            click(hall, R.id.hover);
            Activity mass = next(hall);
            assertEquals(10, rows(mass).size());
            String action = "/socialContactController.do?findMostLaudSubject";
            // The load-more action is answered with null for one request; the old handler is kept
            // and put back in finally.
            Backend.Handler was = answer(action, r -> null);
            try {
                loadMore(mass);
                // The first load-more fails, so no rows should be added yet.
                settle();
            } finally {
                answer(action, was);
            }
            loadMore(mass);
            settle();
            // The second load-more, answered by the real handler, must bring the rows to every
            // post, all 12 in the example above.
            assertEquals(all, rows(mass).size());
        } finally {
            // Removes every copy added at index seeded and after, so the backend keeps only its
            // original posts.
            while (posts.length() > seeded) {
                posts.remove(seeded);
            }
        }
    }

    /** 活动 → an activity's picked and all posts, join; a post's tag → the tag's grid and list. */
    @Test
    public void activitiesAndTags() {
        HallHome hall = hall("13800000001", "123456");
        menu(hall, "发现");
        click(hall, R.id.action);
        Activity actions = next(hall);
        View card = rows(actions).get(0);
        assertEquals("火锅", text(card, R.id.title));
        card.performClick();
        Activity detail = next(actions);
        List<View> picked = rows(detail);
        assertTrue(text(detail, R.id.action_head_count).endsWith("人参加"));
        assertTrue(contents(picked).contains(HOTPOT));
        click(detail, R.id.action_head_all);
        assertTrue(contents(rows(detail)).contains(HOTPOT));
        assertFalse(contents(rows(detail)).contains(NOODLES));
        // Builds a second ActionDetail from the same intent and recreates it, as a rotation would;
        // its rebuilt list must still hold the HOTPOT post.
        Activity turned = Robolectric.buildActivity(ActionDetail.class, detail.getIntent()).setup().recreate().get();
        assertTrue(contents(rows(turned)).contains(HOTPOT)); // rotated: rebuilt with its list

        click(detail, R.id.action_join);
        // Join opens a popup; choosing local photos starts ThumbCreate with the activity's tag
        // preselected.
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "本地照片").performClick();
        assertEquals("火锅", opened(detail, ThumbCreate.class).getStringExtra("selectTagName"));

        View row = picked.get(contents(picked).indexOf(HOTPOT));
        // Taps the 火锅 tag on the HOTPOT row from the picked list kept above, which opens that
        // tag's screen.
        find(row, v -> v instanceof ThumbTagView && withText(v, "火锅") != null).performClick();
        Activity tag = next(detail);
        assertEquals("火锅", text(tag, R.id.title_text));
        GridView grid = (GridView) tag.findViewById(R.id.grid);
        TestServer.waitFor(() -> grid.getAdapter().getCount() > 0);
        // Post 501 is expected as the last item of the tag's grid.
        assertEquals("501", ((TagCase) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1)).subThumb.id);
        click(tag, R.id.list_layout);
        ShadowLooper.idleMainLooper();
        assertTrue(contents(rows(tag)).contains(HOTPOT));
        assertFalse(contents(rows(tag)).contains(NOODLES));
    }

    /** 达人: users with followers and newest posts; 关注 follows and unfollows on the server. */
    @Test
    public void topUsers() throws Exception {
        // Signs in as user 103 and opens the top-users list; one listed user has no 关注 button at
        // all.
        HallHome hall = hall("13800000003", "888888");
        menu(hall, "发现");
        click(hall, R.id.master);
        Activity master = next(hall);
        View row = master(master, "阿花");
        assertTrue(text(row, R.id.attend_count).endsWith("人喜欢你"));
        assertTrue(((ViewGroup) row.findViewById(R.id.thumb_layout)).getChildCount() > 0);
        assertEquals(View.GONE, master(master, "老王").findViewById(R.id.attend).getVisibility());

        assertEquals("关注", text(row, R.id.attend));
        for (String state : new String[] {"已关注", "关注"}) {
            // The row is looked up again by name on each pass, because the list may be rebuilt
            // after a click.
            click(master(master, "阿花"), R.id.attend);
            TestServer.waitFor(() -> state.equals(text(master(master, "阿花"), R.id.attend))
                    && master(master, "阿花").findViewById(R.id.attend).isEnabled());
            // User 103 must follow 102 after the first click and not after the second, so the
            // backend ends as it began.
            assertEquals(state.equals("已关注"), stored("users", "103", "follows", "102"));
        }
    }

    static View master(Activity master, String name) {
        List<View> rows = rows(master);
        // Picks the row by its user_text; a name not listed gives index -1, and get throws
        // IndexOutOfBoundsException.
        return rows.get(texts(rows, R.id.user_text).indexOf(name));
    }

    /** Taps the 加载更多 footer of the screen's pull list. */
    static void loadMore(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.pull_list);
        // Builds the adapter's last item and asserts that it is the 加载更多 footer before clicking
        // it.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("加载更多", ((TextView) footer).getText().toString());
        footer.performClick();
    }

    static void assertBefore(String first, String then, List<String> list) {
        // Passes only if first is present and comes before then; an absent then gives index -1 and
        // fails too, with the list as the message.
        assertTrue(list.toString(), list.indexOf(first) >= 0 && list.indexOf(first) < list.indexOf(then));
    }
}
