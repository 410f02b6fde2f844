/*
 * Tests the two comment editors: a goods comment with a #tag# and device photos, and a shop
 * comment with its refusals. Media serves a fixed list of file paths under the authority media,
 * and ImageGridActivity lists those paths as the device's pictures. goodsCommentWithTagAndPhotos
 * writes six backend pictures into the temporary folder and registers Media. It then builds the
 * comment and checks the stored comment and its post. shopComment checks each refusal toast before
 * the comment is stored under its shop.
 */
package com.ixdemex.goods;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.mall.comment.CommentEditHome;
import com.ixdemex.view.mall.comment.SpCommentEditHome;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.pic.ImageGridActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CommentTest extends GoodsCase {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the photo files
     * do not outlast the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The device's pictures, as MediaStore lists them to ImageGridActivity. */
    public static class Media extends ContentProvider {
        /**
         * Static, so it is shared by every Media instance and every test; query reads it at call
         * time, so it must be filled before the grid asks for pictures.
         */
        static final List<String> paths = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the _data column is offered, one row per path in list order; the projection,
            // selection and sort order are ignored.
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            for (String p : paths) {
                c.addRow(new Object[] {p});
            }
            return c;
        }

        /**
         * The other operations do nothing: onCreate reports success, and inserts, deletes and
         * updates change no data.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** SpCommentEditHome: text with a #tag#, five photos from the device → saveGoodsComment, and the post when shared. */
    @Test
    public void goodsCommentWithTagAndPhotos() throws Exception {
        // Six files, from backend pictures 11 to 16, are one more than the editor accepts, so the
        // sixth pick must be refused.
        Media.paths.clear();
        for (int i = 0; i < 6; i++) {
            File f = dir.newFile("p" + i + ".png");
            Files.write(f.toPath(), TestServer.backend().picture(String.valueOf(11 + i)));
            Media.paths.add(f.getPath());
        }
        // Registers Media under the authority "media" before the editor's grid queries it.
        Robolectric.setupContentProvider(Media.class, "media");
        hall("13800000001", "123456");
        SpDetail detail = start(SpDetail.class, new Intent().putExtra("goodsId", "401"));
        // Waits for the goods name so the page has loaded before anything is clicked.
        text(root(detail), "手剥山核桃");
        click(detail, R.id.pl);
        TestServer.waitFor(() -> detail.findViewById(R.id.edit) != null);
        click(detail, R.id.edit);
        Activity edit = next(detail);
        assertEquals(SpCommentEditHome.class, edit.getClass());

        ((EditText) edit.findViewById(R.id.comm_edit)).setText("好吃");
        click(edit, R.id.comm_add_tag);
        ((EditText) edit.findViewById(R.id.search_edit)).setText("坚果");
        // Choosing the 坚果 row must append #坚果# straight after the typed text, with no space.
        open(edit.findViewById(R.id.search_List), "坚果");
        assertEquals("好吃#坚果#", ((EditText) edit.findViewById(R.id.comm_edit)).getText().toString());

        click(edit, R.id.comm_add_camera);
        tap(text(popup(), "本地照片"));
        ImageGridActivity grid = (ImageGridActivity) next(edit);
        GridView cells = grid.findViewById(R.id.grid);
        // Waits until all six cells are laid out. Each cell is then tapped, and the sixth tap must
        // leave the limit toast.
        TestServer.waitFor(() -> cells.getChildCount() == 6);
        for (int i = 0; i < 6; i++) {
            cells.performItemClick(cells.getChildAt(i), i, i);
        }
        assertEquals("最多选择5张图片", ShadowToast.getTextOfLatestToast());
        click(grid, R.id.ok);
        // returnResult passes the grid's result back to the editor, whose count must then read 5.
        returnResult(edit, grid);
        assertEquals("5", text(root(edit), R.id.count));

        // With share_to_self tapped, the comment must also appear as the newest post, with the
        // same content.
        click(edit, R.id.share_to_self);
        click(edit, R.id.ok);
        TestServer.waitFor(edit::isFinishing);
        JSONObject comment = newest("goodsComments");
        assertEquals("401", comment.getString("goodsId"));
        assertEquals("好吃#坚果#", comment.getString("content"));
        assertEquals(5, comment.getJSONArray("picIds").length());
        assertEquals("好吃#坚果#", newest("posts").getString("content"));
    }

    /** A shop's comment box → CommentEditHome → saveBusinessComment; nothing is sent without text, or shared without a photo. */
    @Test
    public void shopComment() throws Exception {
        hall("13800000002", "abc123");
        Activity shop = start(ShJiaHome.class,
                new Intent().putExtra("id", "202").putExtra("name", "蜀香面馆"));
        click(shop, R.id.edit);
        Activity edit = next(shop);
        assertEquals(CommentEditHome.class, edit.getClass());
        // With the text still empty, ok must be refused with a toast.
        click(edit, R.id.ok);
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.comm_edit)).setText("面条劲道");
        // Sharing turned on without a photo must be refused. The second tap on share_to_self turns
        // sharing off again, so the comment then goes through.
        click(edit, R.id.share_to_self);
        click(edit, R.id.ok);
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.share_to_self);
        click(edit, R.id.ok);
        TestServer.waitFor(edit::isFinishing);
        // The comment is stored under shop 202's comments, newest last, with user 102 as the
        // sign-in's id.
        JSONArray comments = TestServer.backend().find("shops", "202").getJSONArray("comments");
        JSONObject comment = comments.getJSONObject(comments.length() - 1);
        assertEquals("102", comment.getString("userId"));
        assertEquals("面条劲道", comment.getString("content"));
    }
}
