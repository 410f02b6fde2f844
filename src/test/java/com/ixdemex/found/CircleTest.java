/*
 * Tests the hall's circle tab, the circle screen and the find-friends screen reached from the side
 * menu, each after signing in with hall(...), and checks both what is shown and what the backend
 * then stores. Likes and follows are toggled there and back, so the backend ends as it began.
 * circleTab finds the tab's fragment view, and child builds a row of an expandable list. The weibo
 * account property that findFriends sets partway through is cleared after every test by noWeibo.
 */
package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.view.circle.CircleHome;
import com.ixdemex.view.circle2.ActivityItem;
import com.ixdemex.view.circle2.CircleCell;
import com.ixdemex.view.circle2.CircleHome2;
import com.ixdemex.view.circle2.DarenCell;
import com.ixdemex.view.circle2.LocalSubjectCell;
import com.ixdemex.view.circle2.SubjectItem;
import com.ixdemex.view.found.action.ActionDetail;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.person.SendMsg;
import com.ixdemex.view.person.other.PersonOtherHome;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The 圈子 tab, 圈子 and 找朋友 in the side menu. */
public class CircleTest extends FoundCase {

    /**
     * Runs even when findFriends fails midway, so no later test finds the weibo account set.
     */
    @After
    public void noWeibo() {
        System.clearProperty("ixdemex.weibo.account");
    }

    /** Famous people, activities, local posts, newest posts with their tag and like. */
    @Test
    public void circleTab() throws Exception {
        HallHome hall = hall("13800000001", "123456");
        View circle = circleTab(hall);
        // The first SubjectItem is awaited as the sign that the tab is filled; the other cells are
        // then looked up without waiting.
        TestServer.waitFor(() -> find(circle, v -> v instanceof SubjectItem) != null);
        View activity = find(circle, v -> v instanceof ActivityItem);
        assertEquals("火锅", text(activity, R.id.tag_name));
        assertTrue(text(activity, R.id.tag_count).endsWith("人参加"));
        // The end time must read "还有N天结束" with one or more digits for N.
        assertTrue(text(activity, R.id.end_time).matches("还有\\d+天结束"));
        assertTrue(((ViewGroup) find(circle, v -> v instanceof LocalSubjectCell).findViewById(R.id.container_image)).getChildCount() > 0);
        // Taps the first shown RoundImageView inside the DarenCell; isShown skips hidden ones.
        find(find(circle, v -> v instanceof DarenCell), v -> v instanceof RoundImageView && v.isShown()).performClick();
        opened(hall, PersonOtherHome.class);

        View item = find(circle, v -> v instanceof SubjectItem);
        String tag = text(item, R.id.tag_name1);
        // The tag reads as one name between two # signs, with no # inside; it is compared below
        // with the # signs removed.
        assertTrue(tag.matches("#[^#]+#"));
        click(item, R.id.tag_name1);
        TagIntroduction action = (TagIntroduction) opened(hall, ActionDetail.class).getSerializableExtra("action");
        assertEquals(tag.replace("#", ""), action.tagName);

        View like = item.findViewById(R.id.img_like1);
        String id = ((JSONObject) like.getTag()).getString("id");
        // The like view's tag holds the post's JSON, and its selection must match whether user 101
        // is in the post's lauds.
        boolean liked = stored("posts", id, "lauds", "101");
        assertEquals(liked, like.isSelected());
        // Clicks twice, first to the opposite state and then back, and checks the backend after
        // each click, so the stored likes end as they began.
        for (boolean now : new boolean[] {!liked, liked}) {
            like.performClick();
            TestServer.waitFor(() -> like.isSelected() == now);
            assertEquals(now, stored("posts", id, "lauds", "101"));
        }

        click(hall, R.id.main_tab_zhs); // two tabs away and back: only the new circle cell listens for messages
        // Runs main-looper work for one second so the tab switch completes before the circle tab
        // is opened again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View again = circleTab(hall);
        // A different view is required, so the tab was built anew rather than reused.
        TestServer.waitFor(() -> again != circle && find(again, v -> v instanceof CircleCell) != null);
        // Exactly one registered receiver has a class name starting with CircleCell's, which also
        // matches its nested classes, so the earlier cell's receiver is gone.
        assertEquals(1, shadowOf(hall.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getName().startsWith(CircleCell.class.getName())).count());
    }

    static View circleTab(HallHome hall) {
        click(hall, R.id.main_tab_qz);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View tab = null;
        // Keeps the view of the last CircleHome2 fragment listed, or null when there is none.
        for (Fragment f : hall.getSupportFragmentManager().getFragments()) {
            tab = f instanceof CircleHome2 ? f.getView() : tab;
        }
        return tab;
    }

    /** 圈子: followed users' posts, notices opening their post or person, a chat in 私信. */
    @Test
    public void myCircle() {
        // Signs in as user 102 and opens the circle screen, whose rows show followed users' posts:
        // the NOODLES post but not the HOTPOT one.
        HallHome hall = hall("13800000002", "abc123");
        menu(hall, "圈子");
        Activity circle = next(hall);
        assertEquals(CircleHome.class, circle.getClass());
        assertTrue(contents(rows(circle)).contains(NOODLES));
        assertFalse(contents(rows(circle)).contains(HOTPOT));

        click(circle, R.id.notify);
        ShadowLooper.idleMainLooper();
        // Notice rows are clicked by the position of their type name, so the order the backend
        // lists them in does not matter.
        List<String> kinds = texts(rows(circle), R.id.type_name);
        clickRow(circle, kinds.indexOf("主题回复"));
        assertEquals("501", opened(circle, ThumbDetailEdit.class).getStringExtra("thumbId"));
        clickRow(circle, kinds.indexOf("关注"));
        assertEquals("101", opened(circle, PersonOtherHome.class).getStringExtra("userId"));

        click(circle, R.id.attend); // a followed author's page → 私信
        ShadowLooper.idleMainLooper();
        // Opens the author of the NOODLES row through its head image and from there the chat
        // screen.
        click(rows(circle).get(contents(rows(circle)).indexOf(NOODLES)), R.id.head_img);
        Activity author = next(circle);
        TestServer.waitFor(() -> author.findViewById(R.id.send_msg) != null);
        click(author, R.id.send_msg);
        Activity talk = next(author);
        ((EditText) talk.findViewById(R.id.edit_msg)).setText("周末约火锅？");
        click(talk, R.id.send_msg);
        // The message is sent once it shows up anywhere in the backend data.
        TestServer.waitFor(() -> TestServer.backend().data.toString().contains("周末约火锅？"));
        click(circle, R.id.self_mail);
        ShadowLooper.idleMainLooper();
        // The newest message is expected in the first row of the mail list, and that row opens the
        // chat with user 101.
        assertEquals("周末约火锅？", text(rows(circle).get(0), R.id.self_content));
        clickRow(circle, 0);
        assertEquals("101", opened(circle, SendMsg.class).getStringExtra("userId"));
    }

    /** 找朋友: Weibo sign-in (cancelled, then done), the friends in three groups, follow, invite. */
    @Test
    public void findFriends() throws Exception {
        // Starts as user 101; the first weibo sign-in has no account property, so it is cancelled
        // and the list stays hidden.
        HallHome hall = hall("13800000001", "123456");
        menu(hall, "找朋友");
        Activity friends = next(hall);
        click(friends, R.id.sina_auth); // no Weibo account: cancelled
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, friends.findViewById(R.id.list_layout).getVisibility());
        System.setProperty("ixdemex.weibo.account", "w101:小食客的微博");
        click(friends, R.id.sina_auth);
        ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.pull_list);
        TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.list_layout).getVisibility());
        // Pairs of a group header and the one member of that group: group g uses groups[2*g] and
        // groups[2*g+1], so group 1 pairs index 2 with index 3.
        String[] groups = {"待添加", "老王在重庆", "可邀请", "路人甲", "已添加", "阿花爱拍"};
        for (int g = 0; g < 3; g++) {
            assertEquals(1, list.getExpandableListAdapter().getChildrenCount(g));
            assertEquals(groups[2 * g], text(list.getExpandableListAdapter().getGroupView(g, true, null, list), R.id.cai_name));
            assertEquals(groups[2 * g + 1], text(child(list, g, 0), R.id.user_name));
        }

        for (boolean follow : new boolean[] {true, false}) {
            // Each pass looks the row up again through child(), because a row built earlier does
            // not follow later changes.
            click(child(list, 0, 0), R.id.attention);
            // The button must also be enabled again, so the next click is not made while the
            // follow request is still being handled.
            TestServer.waitFor(() -> child(list, 0, 0).findViewById(R.id.attention).isSelected() == follow
                    && child(list, 0, 0).findViewById(R.id.attention).isEnabled());
            // Follows and then unfollows user 103, leaving the backend as it was.
            assertEquals(follow, stored("users", "101", "follows", "103"));
        }
        assertEquals("邀请", text(child(list, 1, 0), R.id.attention));
        // The invite is expected to fail with a toast.
        click(child(list, 1, 0), R.id.attention);
        // the Weibo stand-in reaches no outside host
        TestServer.waitFor(() -> "发送失败!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a new child view on each call, passing no view to reuse, so it shows the adapter's
     * current data.
     */
    static View child(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }
}
