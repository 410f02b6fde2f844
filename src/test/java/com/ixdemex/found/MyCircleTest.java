package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.circle.CircleHome;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.person.SendMsg;
import com.ixdemex.view.person.other.PersonOtherHome;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class MyCircleTest extends FoundCase {

    /** 圈子 in the menu: followed users' posts, notices that open their post or person, chats. */
    @Test
    public void myCircleFollowedPostsNoticesAndChats() {
        HallHome hall = hall("13800000002", "abc123");
        menu(hall, "圈子");
        Activity circle = next(hall);
        assertEquals(CircleHome.class, circle.getClass());
        List<View> posts = rows(circle);
        assertTrue(contents(posts).contains(FeedsTest.NOODLES));
        assertFalse(contents(posts).contains(FeedsTest.HOTPOT));

        click(circle, R.id.notify);
        ShadowLooper.idleMainLooper();
        List<String> kinds = texts(rows(circle), R.id.type_name);
        clickRow(circle, kinds.indexOf("主题回复"));
        Intent post = shadowOf(circle).getNextStartedActivity();
        assertEquals(ThumbDetailEdit.class.getName(), post.getComponent().getClassName());
        assertEquals("501", post.getStringExtra("thumbId"));
        clickRow(circle, kinds.indexOf("关注"));
        Intent person = shadowOf(circle).getNextStartedActivity();
        assertEquals(PersonOtherHome.class.getName(), person.getComponent().getClassName());
        //TMP assertEquals("101", person.getStringExtra("userId"));

        // a chat started from a followed author's page shows in 私信
        click(circle, R.id.attend);
        ShadowLooper.idleMainLooper();
        click(rows(circle).get(contents(rows(circle)).indexOf(FeedsTest.NOODLES)), R.id.head_img);
        Activity author = next(circle);
        TestServer.waitFor(() -> author.findViewById(R.id.send_msg) != null);
        click(author, R.id.send_msg);
        Activity talk = next(author);
        ((EditText) talk.findViewById(R.id.edit_msg)).setText("周末约火锅？");
        click(talk, R.id.send_msg);
        TestServer.waitFor(() -> TestServer.backend().data.toString().contains("周末约火锅？"));
        click(circle, R.id.self_mail);
        ShadowLooper.idleMainLooper();
        View session = rows(circle).get(0);
        assertEquals("周末约火锅？", text(session, R.id.self_content));
        clickRow(circle, 0);
        Intent chat = shadowOf(circle).getNextStartedActivity();
        assertEquals(SendMsg.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getStringExtra("userId"));
    }
}
