package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.person.LaudPerson;
import com.ixdemex.view.found.tag.TagHome;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class PostDetailTest extends FoundCase {

    /** A post's page: comments, a new comment, like and follow stored on the server, its links. */
    @Test
    public void postDetailCommentLikeFollowAndLinks() throws Exception {
        HallHome hall = hall("13800000003", "888888");
        menu(hall, "发现");
        click(hall, R.id.last);
        Activity last = next(hall);
        List<View> rows = rows(last);
        View row = rows.get(contents(rows).indexOf(FeedsTest.HOTPOT));
        click(row, R.id.user_count_text);
        Intent likers = shadowOf(last).getNextStartedActivity();
        assertEquals(LaudPerson.class.getName(), likers.getComponent().getClassName());
        assertEquals("501", likers.getStringExtra("subjectId"));

        click(row, R.id.comm_look);
        Activity detail = next(last);
        assertEquals(ThumbDetailEdit.class, detail.getClass());
        TestServer.waitFor(() -> "阿花".equals(text(detail, R.id.user_text)));
        TextView content = (TextView) detail.findViewById(R.id.content_layout).findViewById(R.id.content);
        assertEquals(FeedsTest.HOTPOT, content.getText().toString());
        assertTrue(texts(rows(detail), R.id.content).contains("看着就好吃"));

        ((EditText) detail.findViewById(R.id.edit_msg)).setText("好想去");
        click(detail, R.id.send_msg);
        TestServer.waitFor(() -> "好想去".equals(text(rows(detail).get(0), R.id.content)));
        assertEquals("老王", text(rows(detail).get(0), R.id.user_name));
        JSONObject post = TestServer.backend().find("posts", "501");
        JSONArray comments = post.getJSONArray("comments");
        assertEquals("好想去", comments.getJSONObject(comments.length() - 1).getString("content"));

        int likes = post.getJSONArray("lauds").length();
        click(detail, R.id.like_fill);
        TestServer.waitFor(() -> detail.findViewById(R.id.like_fill).isEnabled());
        assertTrue(detail.findViewById(R.id.like_fill).isSelected());
        assertEquals(String.valueOf(likes + 1), text(detail, R.id.user_count_text));
        assertTrue(post.getJSONArray("lauds").toString().contains("\"103\""));
        click(detail, R.id.like_fill);
        TestServer.waitFor(() -> detail.findViewById(R.id.like_fill).isEnabled());
        assertFalse(detail.findViewById(R.id.like_fill).isSelected());
        assertEquals(likes, post.getJSONArray("lauds").length());

        click(detail, R.id.attend);
        TestServer.waitFor(() -> "已关注".equals(text(detail, R.id.attend)) && detail.findViewById(R.id.attend).isEnabled());
        assertTrue(TopUsersTest.follows("103").toString().contains("\"102\""));
        click(detail, R.id.attend);
        TestServer.waitFor(() -> "关注".equals(text(detail, R.id.attend)) && detail.findViewById(R.id.attend).isEnabled());
        assertFalse(TopUsersTest.follows("103").toString().contains("\"102\""));

        click(detail, R.id.link_layout);
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShJiaHome.class.getName(), shop.getComponent().getClassName());
        assertEquals("201", shop.getStringExtra("id"));
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        Intent tag = shadowOf(detail).getNextStartedActivity();
        assertEquals(TagHome.class.getName(), tag.getComponent().getClassName());
        assertEquals("火锅", tag.getStringExtra("tagName"));
    }

}
