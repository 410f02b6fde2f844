/*
 * A Robolectric test of the notice list that the hall's bell opens. It reseeds a like and a follow
 * on the backend and logs in as the second user. It then checks that each notice type opens its
 * own screen with the right id.
 */
package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.person.other.PersonOtherHome;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

public class NoticeTest extends MallCase {

    /** The bell lists the user's notices; a tap opens the web page, the post or the person by type. */
    @Test
    public void noticesOpenByType() throws Exception {
        // the seeds' like of post 501 and follow of 102 by 101, which other tests may have undone
        JSONArray lauds = TestServer.backend().find("posts", "501").getJSONArray("lauds");
        JSONArray follows = TestServer.backend().find("users", "101").getJSONArray("follows");
        synchronized (TestServer.backend()) {
            // Checking the text for the quoted id keeps the put from adding a duplicate when the
            // seed is still there.
            if (!lauds.toString().contains("\"101\"")) {
                lauds.put("101");
            }
            if (!follows.toString().contains("\"102\"")) {
                follows.put("102");
            }
        }
        HallHome hall = hall("13800000002", "abc123");
        click(hall, R.id.mall_notice);
        Activity notice = next(hall);
        List<View> rows = rows((ListView) notice.findViewById(R.id.pull_list), 4);
        List<String> titles = texts(rows, R.id.title);

        // Rows are found by title rather than position; a missing title makes indexOf return -1,
        // and get then fails.
        View comment = rows.get(titles.indexOf("小食客评论了你：看着就好吃"));
        assertEquals("2024-05-01 20:00:00", text(comment, R.id.time));
        comment.performClick();
        assertEquals("501", opened(notice, ThumbDetailEdit.class).getStringExtra("thumbId"));
        // A like notice opens the same post as the comment notice.
        rows.get(titles.indexOf("小食客赞了你的主题")).performClick();
        assertEquals("501", opened(notice, ThumbDetailEdit.class).getStringExtra("thumbId"));
        rows.get(titles.indexOf("五一美食节开幕啦")).performClick();
        assertEquals("https://www.example.com/festival", opened(notice, WebActivity.class).getStringExtra("url"));
        rows.get(titles.indexOf("小食客关注了你")).performClick();
        assertEquals("101", opened(notice, PersonOtherHome.class).getStringExtra("userId"));
    }
}
