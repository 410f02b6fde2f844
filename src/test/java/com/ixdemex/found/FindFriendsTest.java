package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.firend.FriendHome;
import com.ixdemex.view.hall.HallHome;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsTest extends FoundCase {

    @After
    public void noWeibo() {
        System.clearProperty("ixdemex.weibo.account");
    }

    /** 找朋友: Weibo sign-in, the Weibo friends in their three groups, follow and invite. */
    @Test
    public void weiboFriendsGroupsFollowAndInvite() throws Exception {
        System.setProperty("ixdemex.weibo.account", "w101:小食客的微博");
        HallHome hall = hall("13800000001", "123456");
        menu(hall, "找朋友");
        Activity friends = next(hall);
        assertEquals(FriendHome.class, friends.getClass());
        assertEquals(View.GONE, friends.findViewById(R.id.list_layout).getVisibility());
        click(friends, R.id.sina_auth);
        ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.pull_list);
        TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.list_layout).getVisibility());
        assertEquals("[待添加: 老王在重庆, 可邀请: 路人甲, 已添加: 阿花爱拍]", groups(list).toString());

        View laowang = child(list, 0, 0);
        assertFalse(laowang.findViewById(R.id.attention).isSelected());
        click(laowang, R.id.attention);
        TestServer.waitFor(() -> child(list, 0, 0).findViewById(R.id.attention).isEnabled());
        assertTrue(child(list, 0, 0).findViewById(R.id.attention).isSelected());
        assertTrue(TopUsersTest.follows("101").toString().contains("\"103\""));
        click(child(list, 0, 0), R.id.attention);
        TestServer.waitFor(() -> !child(list, 0, 0).findViewById(R.id.attention).isSelected());
        assertFalse(TopUsersTest.follows("101").toString().contains("\"103\""));

        View stranger = child(list, 1, 0);
        assertEquals("邀请", text(stranger, R.id.attention));
        click(stranger, R.id.attention);
        // the Weibo stand-in reaches no outside host
        TestServer.waitFor(() -> "发送失败!".equals(ShadowToast.getTextOfLatestToast()));
    }

    static View child(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** "group: names" for each group. */
    static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View head = adapter.getGroupView(g, true, null, list);
            List<String> names = new ArrayList<String>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(text(child(list, g, c), R.id.user_name));
            }
            out.add(text(head, R.id.cai_name) + ": " + String.join(", ", names));
        }
        return out;
    }
}
