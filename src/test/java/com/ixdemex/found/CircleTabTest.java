package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.view.circle2.ActivityItem;
import com.ixdemex.view.circle2.CircleHome2;
import com.ixdemex.view.circle2.DarenCell;
import com.ixdemex.view.circle2.LocalSubjectCell;
import com.ixdemex.view.circle2.SubjectItem;
import com.ixdemex.view.found.action.ActionDetail;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.person.other.PersonOtherHome;
import com.ixdemex.utils.RoundImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class CircleTabTest extends FoundCase {

    /** The 圈子 tab: famous people, activities, newest posts (like, tag) and local posts. */
    @Test
    public void circleTabSectionsAndLike() throws Exception {
        HallHome hall = hall("13800000001", "123456");
        click(hall, R.id.main_tab_qz);
        ShadowLooper.idleMainLooper();
        View circle = null;
        for (Fragment f : hall.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleHome2) {
                circle = f.getView();
            }
        }
        View tab = circle;
        TestServer.waitFor(() -> find(tab, v -> v instanceof SubjectItem) != null);

        View activity = find(tab, v -> v instanceof ActivityItem);
        assertEquals("火锅", text(activity, R.id.tag_name));
        assertTrue(text(activity, R.id.tag_count).endsWith("人参加"));
        assertTrue(text(activity, R.id.end_time).matches("还有\\d+天结束"));
        assertTrue(((ViewGroup) find(tab, v -> v instanceof LocalSubjectCell).findViewById(R.id.container_image)).getChildCount() > 0);

        View daren = find(find(tab, v -> v instanceof DarenCell), v -> v instanceof RoundImageView && v.isShown());
        daren.performClick();
        Intent person = shadowOf(hall).getNextStartedActivity();
        assertEquals(PersonOtherHome.class.getName(), person.getComponent().getClassName());

        View item = find(tab, v -> v instanceof SubjectItem);
        String tag = text(item, R.id.tag_name1);
        assertTrue(tag.matches("#[^#]+#"));
        click(item, R.id.tag_name1);
        Intent action = shadowOf(hall).getNextStartedActivity();
        assertEquals(ActionDetail.class.getName(), action.getComponent().getClassName());
        assertEquals(tag.replace("#", ""), ((TagIntroduction) action.getSerializableExtra("action")).tagName);

        View like = item.findViewById(R.id.img_like1);
        JSONObject post = TestServer.backend().find("posts", ((JSONObject) like.getTag()).getString("id"));
        boolean liked = post.getJSONArray("lauds").toString().contains("\"101\"");
        assertEquals(liked, like.isSelected());
        like.performClick();
        TestServer.waitFor(() -> like.isSelected() != liked);
        assertEquals(!liked, post.getJSONArray("lauds").toString().contains("\"101\""));
        like.performClick();
        TestServer.waitFor(() -> like.isSelected() == liked);
        assertEquals(liked, post.getJSONArray("lauds").toString().contains("\"101\""));
    }
}
