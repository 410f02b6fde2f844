/*
 * Drives the settings screen opened from the 我 tab: feedback, cache clearing and the version check
 * in one test, logging out in another. The feedback and version steps read and change the
 * TestServer backend's data directly. The version change is undone in a finally block, so later
 * tests see the first value.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.person.PersonMeHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends PersonCase {

    /** Feedback is stored; the cache is emptied; the version check answers up to date, or offers a newer one. */
    @Test
    public void feedbackCacheAndVersion() throws Exception {
        Activity setting = open(me(), R.id.setting);
        Activity comment = open(setting, R.id.my_comment);
        // An empty submit must only show a toast and leave the screen open for the real submit
        // below.
        click(comment, R.id.commit);
        assertEquals("请填写反馈意见", ShadowToast.getTextOfLatestToast());
        type(comment, R.id.comm_edit, "菜品图片再大一点");
        click(comment, R.id.commit);
        TestServer.waitFor(comment::isFinishing);
        JSONArray feedback = TestServer.backend().list("feedback");
        // The newest feedback is the array's last entry, so earlier stored entries don't affect
        // the check.
        JSONObject last = feedback.getJSONObject(feedback.length() - 1);
        assertEquals("101 小食客 菜品图片再大一点",
                last.optString("userId") + " " + last.optString("userName") + " " + last.optString("content"));

        File cached = new File(LocalPath.getLocalDir("/imgCache"), "cached.png");
        // A file placed in the image cache directory is the proof that clearing worked: the wait
        // ends only when the file is gone.
        assertTrue(cached.createNewFile());
        click(setting, R.id.my_clear);
        TestServer.waitFor(() -> !cached.exists());

        click(setting, R.id.my_version);
        TestServer.waitFor(() -> "已经是最新版本，无需更新!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject version = TestServer.backend().data.getJSONObject("version");
        // Raising newVersion makes the same button show an update dialog instead of the up-to-date
        // toast. The finally block restores 1 even when the wait fails.
        version.put("newVersion", "2");
        try {
            click(setting, R.id.my_version);
            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            version.put("newVersion", "1");
        }
    }

    /** Logging out clears the account and closes the hall; the app then starts signed out. */
    @Test
    public void logoutSignsOut() throws Exception {
        PersonMeHome home = me();
        Activity setting = open(home, R.id.setting);
        click(setting, R.id.exit);
        TestServer.waitFor(setting::isFinishing);
        // After logout the user id is empty and the state is 0, so the joined string is " 0".
        assertEquals(" 0", AccountService.getUserId() + " " + AccountService.getState());
        // Handing the settings result back to the hall's activity is what must make it finish.
        returnResult(home.getActivity(), setting);
        assertTrue(home.getActivity().isFinishing());

        // The app starts again from the entry and skips sign-in, so the 我 tab is reached with no
        // account.
        Activity entry = start(AppEntry.class, new Intent());
        TestServer.waitFor(() -> entry.findViewById(R.id.skip) != null);
        Activity hall = open(entry, R.id.skip);
        click(hall, R.id.main_tab_wo);
        assertEquals("", AccountService.getUserId());
    }
}
