/*
 * Drives the app under Robolectric against TestServer's backend and checks each step both on
 * screen and in the backend's stored JSON. postDetail goes from a 最新 feed row to a post's page and
 * tries likers, comments, like, follow, the shop link and a #tag# span. createPost goes from the
 * hall's camera through a gallery picture, crop, watermark, two tags and text to a published post.
 * The last two tests check that a cancelled picture or a signed-out tap changes nothing. latest,
 * openCreate, picture and tagAt hold the shared steps, and createPost's location property is
 * cleared after every test.
 */
package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.backend.Backend;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.found.tag.TagHome;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.person.LaudPerson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A post's page, and a new post from the hall's camera. */
public class PostTest extends FoundCase {

    /**
     * Runs after every test, failed ones included, so the location set by createPost never reaches
     * a later test.
     */
    @After
    public void noFix() {
        System.clearProperty("ixdemex.location");
    }

    /** Likers, comments (an empty one refused), like and follow stored, the shop and #tag# links. */
    @Test
    public void postDetail() throws Exception {
        HallHome hall = hall("13800000003", "888888");
        Activity last = latest(hall);
        // rows is called twice, and the index found among the first call's post texts picks the
        // row from the second call, which relies on the adapter keeping the same order both times.
        View row = rows(last).get(contents(rows(last)).indexOf(HOTPOT));
        click(row, R.id.user_count_text);
        // The likers page must get the post's id, 501, as subjectId, the same id noted beside
        // HOTPOT in FoundCase.
        assertEquals("501", opened(last, LaudPerson.class).getStringExtra("subjectId"));
        click(row, R.id.comm_look);
        Activity detail = next(last);
        // The page fills asynchronously, so the test waits for the author's name before it reads
        // the content or the comment rows.
        TestServer.waitFor(() -> "阿花".equals(text(detail, R.id.user_text)));
        TextView content = (TextView) detail.findViewById(R.id.content_layout).findViewById(R.id.content);
        assertEquals(HOTPOT, content.getText().toString());
        assertTrue(texts(rows(detail), R.id.content).contains("看着就好吃"));

        JSONObject post = TestServer.backend().find("posts", "501");
        // The count is taken before the empty send, so the later check for exactly one more
        // comment also proves that the refused send stored nothing.
        int comments = post.getJSONArray("comments").length();
        click(detail, R.id.send_msg);
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edit_msg)).setText("好想去");
        click(detail, R.id.send_msg);
        // The new comment must appear as row 0, at the top, with the signed-in user's name beside
        // it.
        TestServer.waitFor(() -> "好想去".equals(text(rows(detail).get(0), R.id.content)));
        assertEquals("老王", text(rows(detail).get(0), R.id.user_name));
        assertEquals(comments + 1, post.getJSONArray("comments").length());

        int likes = post.getJSONArray("lauds").length();
        // Two taps toggle the like: the first must select the button, raise the shown count by one
        // and store user 103 in the lauds; the second must undo all three. With 4 stored lauds,
        // for example, the count reads "5" and then "4". Each check waits until the button is
        // enabled again.
        for (boolean liked : new boolean[] {true, false}) {
            click(detail, R.id.like_fill);
            TestServer.waitFor(() -> detail.findViewById(R.id.like_fill).isEnabled());
            assertEquals(liked, detail.findViewById(R.id.like_fill).isSelected());
            assertEquals(String.valueOf(likes + (liked ? 1 : 0)), text(detail, R.id.user_count_text));
            assertEquals(liked, stored("posts", "501", "lauds", "103"));
        }
        // Following toggles the same way: the label must reach the expected state with the button
        // enabled, and user 103's follows must hold 102 only while the label reads 已关注.
        for (String state : new String[] {"已关注", "关注"}) {
            click(detail, R.id.attend);
            TestServer.waitFor(() -> state.equals(text(detail, R.id.attend)) && detail.findViewById(R.id.attend).isEnabled());
            assertEquals(state.equals("已关注"), stored("users", "103", "follows", "102"));
        }

        // The shop link must open ShJiaHome with the post's shop id, 201.
        click(detail, R.id.link_layout);
        assertEquals("201", opened(detail, ShJiaHome.class).getStringExtra("id"));
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        // The content's first ClickableSpan is clicked directly, and its TagHome must get the
        // tag's name without the # marks.
        assertEquals("火锅", opened(detail, TagHome.class).getStringExtra("tagName"));
    }

    /**
     * The camera → a gallery picture → crop → watermark → a food tag and another tag → text →
     * refused once, then published (result 19, "发布成功！"), stored with its picture and tags, first in 最新's all.
     */
    @Test
    public void createPost() throws Exception {
        // The location is given through this system property, and the stored post must carry its
        // fifth comma field, 春熙路, as its address.
        System.setProperty("ixdemex.location", "30.6574,104.0805,成都,028,春熙路,成都市锦江区春熙路8号");
        HallHome hall = hall("13800000002", "abc123");
        ThumbCreate create = openCreate(hall);
        // Opening the creation must first ask for a picture with ACTION_GET_CONTENT, and the test
        // answers with the file written by picture().
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Idling the main looper lets the result's handling finish before the crop is confirmed.
        ShadowLooper.idleMainLooper();

        // ok confirms the crop and the watermark list loads. The 火锅 watermark is then chosen by
        // clicking the view two levels above its label.
        click(create, R.id.ok);
        TestServer.waitFor(() -> withText(create.findViewById(R.id.water_mark_layout), "火锅") != null);
        ((View) withText(create.findViewById(R.id.water_mark_layout), "火锅").getParent().getParent()).performClick();
        click(create, R.id.camera_ok);
        ShadowLooper.idleMainLooper();
        // Each tag starts with a tap on the picture at a pixel spot. At (40,60) the food tag takes
        // the shop search row at position 1, and at (120,100) the other tag takes the row for the
        // typed text 约饭.
        tagAt(create, 40, 60);
        click(create, R.id.tag_food);
        ListView shops = (ListView) create.findViewById(R.id.search_List);
        TestServer.waitFor(() -> withText(shops, "老码头火锅") != null);
        shops.performItemClick(null, 1, 0);
        tagAt(create, 120, 100);
        click(create, R.id.tag_other);
        ((EditText) create.findViewById(R.id.search_edit)).setText("约饭");
        ((ListView) create.findViewById(R.id.search_List)).performItemClick(null, 1, 0);
        click(create, R.id.next);
        ShadowLooper.idleMainLooper();
        ((EditText) create.findViewById(R.id.share_comm)).setText("今晚的锅");
        // The publish action is answered with a failure once. The earlier handler goes back in
        // finally, so later tests see the normal backend even if this part fails.
        String action = "/socialContactController.do?generateSubject";
        Backend.Handler was = answer(action, r -> new JSONObject().put("success", false).put("msg", "稍后再试"));
        try {
            click(create, R.id.next);
            TestServer.waitFor(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            answer(action, was);
        }
        click(create, R.id.next); // published on the second try, its watermark tag sent once
        // On success the creation finishes itself; returnResult then passes its result to the
        // hall, which shows the toast.
        TestServer.waitFor(create::isFinishing);
        returnResult(hall, create);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

        JSONArray posts = TestServer.backend().data.getJSONArray("posts");
        // The new post is the last entry of the backend's posts array.
        JSONObject post = posts.getJSONObject(posts.length() - 1);
        assertEquals("102", post.getString("authorId"));
        assertEquals("今晚的锅 #火锅#", post.getString("content"));
        assertEquals("春熙路", post.getString("address"));
        byte[] pic = TestServer.backend().picture(post.getString("picId"));
        Bitmap square = BitmapFactory.decodeByteArray(pic, 0, pic.length); // the crop
        // The 600 x 400 picture comes back square, which shows the crop took effect.
        assertEquals(square.getWidth(), square.getHeight());
        // Tags are joined as name, type and a space, in stored order. The expected string gives
        // the shop tag type 3, the typed tag 0 and the watermark 2, and the watermark appears only
        // once although publishing was tried twice.
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < post.getJSONArray("tags").length(); i++) {
            JSONObject t = post.getJSONArray("tags").getJSONObject(i);
            tags.append(t.getString("name")).append(t.getString("type")).append(' ');
        }
        assertEquals("老码头火锅3 约饭0 火锅2 ", tags.toString());
        Activity last = latest(hall);
        // After publishing, the all tab of 最新 must list the new post first.
        click(last, R.id.action_head_all);
        assertEquals("今晚的锅 #火锅#", contents(rows(last)).get(0));
    }

    /** A cancelled picture closes the creation with nothing published. */
    @Test
    public void cancelledPictureClosesCreation() throws Exception {
        HallHome hall = hall("13800000002", "abc123");
        // The post count taken before and compared after proves the cancel published nothing.
        int posts = TestServer.backend().data.getJSONArray("posts").length();
        ThumbCreate create = openCreate(hall);
        // Answering the picture request with RESULT_CANCELED and no data must finish the creation
        // at once.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(create.isFinishing());
        assertEquals(posts, TestServer.backend().data.getJSONArray("posts").length());
    }

    /** Signed out, a feed row's like and follow open the sign-in and send nothing. */
    @Test
    public void signedOutLikeAndFollowAskForSignIn() throws Exception {
        AppEntry entry = start(AppEntry.class, new Intent());
        TestServer.waitFor(() -> entry.findViewById(R.id.skip) != null);
        // Skipping at AppEntry reaches the hall without signing in.
        click(entry, R.id.skip);
        Activity last = latest((HallHome) next(entry));
        // The lauds are kept as JSON text, so the later comparison catches any change and not only
        // a change in length.
        String lauds = TestServer.backend().find("posts", "501").getJSONArray("lauds").toString();
        View row = rows(last).get(contents(rows(last)).indexOf(HOTPOT));
        // After each tap, opened must find AppEntry started.
        for (int button : new int[] {R.id.like_fill, R.id.attend}) {
            click(row, button);
            opened(last, AppEntry.class);
        }
        // Idling lets any request the taps posted run before the backend is read again.
        ShadowLooper.idleMainLooper();
        assertEquals(lauds, TestServer.backend().find("posts", "501").getJSONArray("lauds").toString());
        assertFalse(row.findViewById(R.id.like_fill).isSelected());
    }

    /** 发现 → 最新. */
    static Activity latest(HallHome hall) {
        // The hall's 发现 entry and then the R.id.last tab open the 最新 screen, which is returned as
        // the next started activity.
        menu(hall, "发现");
        click(hall, R.id.last);
        return next(hall);
    }

    static ThumbCreate openCreate(HallHome hall) {
        // The camera tab shows a popup, and its 本地照片 entry, found by text in the latest popup
        // window, starts ThumbCreate.
        click(hall, R.id.main_tab_pz);
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "本地照片").performClick();
        return (ThumbCreate) next(hall);
    }

    /** A 600 x 400 photo on disk. */
    static File picture() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank PNG at full quality is written; its 3:2 shape lets createPost recognise the
            // crop from a square result.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the picture being tagged at x, y (px). */
    static void tagAt(Activity create, int x, int y) {
        View layer = create.findViewById(R.id.tag_lable_layout);
        // A down and an up at the same point, both at time 0 with no meta state, make a tap; x and
        // y are relative to the tag layer.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
