package com.ixdemex.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.hall.HallHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class CreatePostTest extends FoundCase {

    @After
    public void noFix() {
        System.clearProperty("ixdemex.location");
    }

    /**
     * The hall's camera → a gallery picture → crop → watermark → a food and another tag → text →
     * published (result 19, "发布成功！"), stored with its picture and tags and listed in 最新.
     */
    @Test
    public void createPostFromTheHallCamera() throws Exception {
        System.setProperty("ixdemex.location", "30.6574,104.0805,成都,028,春熙路,成都市锦江区春熙路8号");
        HallHome hall = hall("13800000002", "abc123");
        ThumbCreate create = openCreate(hall);
        pick(create, picture());

        click(create, R.id.ok); // crop
        View water = waitForView(create, () -> withText(create.findViewById(R.id.water_mark_layout), "火锅"));
        ((View) water.getParent().getParent()).performClick();
        click(create, R.id.camera_ok);

        tagAt(create, 40, 60);
        click(create, R.id.tag_food);
        ListView shops = (ListView) waitForView(create, () -> create.findViewById(R.id.search_List));
        TestServer.waitFor(() -> withText(shops, "老码头火锅") != null);
        shops.performItemClick(null, 1, 0);
        tagAt(create, 120, 100);
        click(create, R.id.tag_other);
        ((EditText) create.findViewById(R.id.search_edit)).setText("约饭");
        ((ListView) create.findViewById(R.id.search_List)).performItemClick(null, 1, 0);
        click(create, R.id.next);
        ShadowLooper.idleMainLooper();

        ((EditText) create.findViewById(R.id.share_comm)).setText("今晚的锅");
        click(create, R.id.next);
        TestServer.waitFor(create::isFinishing);
        assertEquals(19, shadowOf(create).getResultCode());
        returnResult(hall, create);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

        JSONObject post = latestPost();
        assertEquals("102", post.getString("authorId"));
        assertEquals("今晚的锅 #火锅#", post.getString("content"));
        assertEquals("春熙路", post.getString("address"));
        assertNotNull(TestServer.backend().picture(post.getString("picId")));
        JSONArray tags = post.getJSONArray("tags");
        assertEquals(3, tags.length());
        assertEquals("老码头火锅", tags.getJSONObject(0).getString("name"));
        assertEquals("3", tags.getJSONObject(0).getString("type"));
        assertEquals("约饭", tags.getJSONObject(1).getString("name"));
        assertEquals("2", tags.getJSONObject(2).getString("type"));

        menu(hall, "发现");
        click(hall, R.id.last);
        Activity last = next(hall);
        click(last, R.id.action_head_all);
        assertEquals("今晚的锅 #火锅#", contents(rows(last)).get(0));
    }

    /** Opens ThumbCreate from the hall's centre camera, picking from the gallery. */
    static ThumbCreate openCreate(HallHome hall) {
        click(hall, R.id.main_tab_pz);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        withText(popup, "本地照片").performClick();
        return (ThumbCreate) next(hall);
    }

    /** Answers ThumbCreate's gallery request with the picture, as the gallery app does. */
    static void pick(ThumbCreate create, File picture) {
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
    }

    /** A 600 x 400 photo on disk. */
    static File picture() throws Exception {
        Bitmap bm = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.rgb(200, 80, 40));
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the picture being tagged at x, y (px). */
    static void tagAt(Activity create, int x, int y) {
        View layer = waitForView(create, () -> create.findViewById(R.id.tag_lable_layout));
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    interface ViewSource {
        View get();
    }

    static View waitForView(Activity a, ViewSource source) {
        TestServer.waitFor(() -> source.get() != null);
        return source.get();
    }

    /** The post stored last. */
    static JSONObject latestPost() throws Exception {
        JSONArray posts = TestServer.backend().data.getJSONArray("posts");
        return posts.getJSONObject(posts.length() - 1);
    }
}
