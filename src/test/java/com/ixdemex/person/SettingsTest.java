package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.backend.Backend;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.person.PersonComment;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.person.PersonSetting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends PersonCase {

    static PersonSetting settings(PersonMeHome home) {
        click(home.getView(), R.id.setting);
        return (PersonSetting) next(home.getActivity());
    }

    /** Feedback is stored; the cache is emptied; the version check answers up to date, or offers a newer one. */
    @Test
    public void feedbackCacheAndVersion() throws Exception {
        Backend b = TestServer.backend();
        PersonSetting setting = settings(me());
        click(setting, R.id.my_comment);
        PersonComment comment = (PersonComment) next(setting);
        click(comment, R.id.commit);
        assertEquals("请填写反馈意见", ShadowToast.getTextOfLatestToast());
        type(comment, R.id.comm_edit, "菜品图片再大一点");
        click(comment, R.id.commit);
        TestServer.waitFor(comment::isFinishing);
        JSONArray feedback = b.list("feedback");
        JSONObject last = feedback.getJSONObject(feedback.length() - 1);
        assertEquals("101 小食客 菜品图片再大一点",
                last.optString("userId") + " " + last.optString("userName") + " " + last.optString("content"));

        File cached = new File(LocalPath.getLocalDir("/imgCache"), "cached.png");
        assertTrue(cached.createNewFile());
        click(setting, R.id.my_clear);
        TestServer.waitFor(() -> !cached.exists());

        click(setting, R.id.my_version);
        TestServer.waitFor(() -> "已经是最新版本，无需更新!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject version = b.data.getJSONObject("version");
        version.put("newVersion", "2");
        try {
            click(setting, R.id.my_version);
            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).isShowing());
        } finally {
            version.put("newVersion", "1");
        }
    }

    /** Logging out clears the account and closes the hall; the app starts again signed out. */
    @Test
    public void logoutSignsOut() throws Exception {
        PersonMeHome home = me();
        HallHome hall = (HallHome) home.getActivity();
        PersonSetting setting = settings(home);
        click(setting, R.id.exit);
        TestServer.waitFor(setting::isFinishing);
        assertEquals("", AccountService.getUserId());
        assertEquals("0", AccountService.getState());
        returnResult(hall, setting);
        assertTrue(hall.isFinishing());

        AppEntry entry = start(AppEntry.class, new android.content.Intent());
        TestServer.waitFor(() -> entry.findViewById(R.id.skip) != null);
        click(entry, R.id.skip);
        HallHome again = (HallHome) next(entry);
        click(again, R.id.main_tab_wo);
        assertEquals("", AccountService.getUserId());
    }
}
