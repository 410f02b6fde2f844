/*
 * Changes the avatar from the 我 page. The head opens a popup, and 本地照片 opens PicClip, which asks
 * for content. The test answers with a file URI to a 300×200 green PNG, confirms the clip and
 * hands the result back. It waits until the account's head URL differs from the seeded "1" and
 * checks it equals user 101's stored headPicId. Then it waits for the head to draw green; finally
 * headPicId is reset to "1".
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.pic.PicClip;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Real pictures are decoded and drawn here (the clip, the head). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends PersonCase {

    /** The head → 本地照片 → PicClip (a picked picture) → uploadHeadPic → the new head shows. */
    @Test
    public void pickedPictureBecomesTheHead() throws Exception {
        JSONObject u = TestServer.backend().find("users", "101");
        try {
            PersonMeHome home = me();
            click(home.getView(), R.id.head);
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            withText(popup, "本地照片").performClick();
            PicClip clip = (PicClip) next(home.getActivity());

            // the gallery answers with the uri of a green picture
            Bitmap green = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            green.eraseColor(Color.GREEN);
            // The picture is written into the clip activity's cache dir, so the file URI points to
            // storage the app can read.
            File file = new File(clip.getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                green.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Only the action of the request is checked; the reply to it carries the file URI as
            // its data.
            Intent asked = shadowOf(clip).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
            shadowOf(clip).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            TestServer.waitFor(() -> true);
            click(clip, R.id.ok);
            // Hands PicClip's result back to the 我 page's activity, which goes on to upload the
            // head.
            returnResult(home.getActivity(), clip);

            TestServer.waitFor(() -> !"1".equals(AccountService.getHeaderurl()));
            assertEquals(AccountService.getHeaderurl(), u.optString("headPicId"));
            // 0x00FF00 is the RGB of Color.GREEN, the colour the picked picture was filled with.
            waitForHead(home.getView(), 0x00FF00);
        } finally {
            u.put("headPicId", "1");
        }
    }
}
