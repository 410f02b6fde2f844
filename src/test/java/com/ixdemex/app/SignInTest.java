/*
 * Drives the sign-in and sign-up screens started from AppEntry against the TestServer backend:
 * phone sign-in with a password, phone sign-up with a sent code and a cropped head picture, the
 * two third-party sign-ups, the form's error messages, and a registration answer that arrives
 * after the form was cancelled. The static helpers build on each other: signInChoice opens the
 * choice screen, type fills a field once it exists, and phoneStep goes on to the verification
 * field. Each test checks the screen it reaches, AccountService's stored values and the records in
 * the backend. Tests that change system properties or the backend's users list undo that in
 * finally blocks.
 */
package com.ixdemex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.AppCase;
import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicClip;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class SignInTest extends AppCase {

    /** Starts the app with no stored account and waits for the sign-in choice. */
    static AppEntry signInChoice() {
        // The Intent carries no extras, so what the entry screen shows depends only on the stored
        // account state.
        AppEntry entry = start(AppEntry.class, new Intent());
        // The skip button exists only once the choice screen is laid out, so callers' clicks do
        // not miss their views.
        TestServer.waitFor(() -> entry.findViewById(R.id.skip) != null);
        return entry;
    }

    /**
     * Waits for the field first, because a step's views may not exist right after the click that
     * opens it; the cast throws ClassCastException if id is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        TestServer.waitFor(() -> a.findViewById(id) != null);
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** AppLogin → phone → AccountLogin with the phone → the next step (AccountVerify). */
    static AppEntry phoneStep(String phone) {
        AppEntry entry = signInChoice();
        click(entry, R.id.phone);
        type(entry, R.id.phone_number, phone);
        click(entry, R.id.step_next);
        // phone_verification is the field for both branches, a password field for a known number
        // and a code field for a new one, so waiting on it covers either case.
        TestServer.waitFor(() -> entry.findViewById(R.id.phone_verification) != null);
        return entry;
    }

    /**
     * A known number gets the password hint; a wrong password shows the error, and the right one
     * reaches the hall with user id 102 and the phone stored as the account code.
     */
    @Test
    public void phoneSignIn() {
        AppEntry entry = phoneStep("13800000002");
        EditText field = entry.findViewById(R.id.phone_verification);
        assertEquals("请输入您的密码", field.getHint().toString());

        field.setText("wrong1");
        click(entry, R.id.step_next);
        TextView err = entry.findViewById(R.id.err);
        // The error is checked only after it turns visible, since the password check is answered
        // by the backend later.
        TestServer.waitFor(() -> err.getVisibility() == View.VISIBLE);
        assertEquals("密码错误!", err.getText().toString());

        field.setText("abc123");
        click(entry, R.id.step_next);
        assertTrue(next(entry) instanceof HallHome);
        assertEquals("102", AccountService.getUserId());
        assertEquals("13800000002", AccountService.getCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneSignUp() throws Exception {
        // Native graphics mode is set above so that the Bitmap and its PNG compression produce
        // real pixels and bytes.
        AppEntry entry = phoneStep("13900000009");
        EditText field = entry.findViewById(R.id.phone_verification);
        assertEquals("请输入您的验证码", field.getHint().toString());
        // The code is read back from the backend's phoneCodes list, so the test does not depend on
        // how codes are generated.
        field.setText(sentCode("13900000009"));
        click(entry, R.id.step_next);

        type(entry, R.id.user, "新食客");
        click(entry, R.id.head);
        // Tapping the head picture opens a popup window, which is found as the application's
        // latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StartTest.find(popup, Button.class, "本地照片").performClick();
        PicClip clip = (PicClip) next(entry);
        // A 300×200 PNG filled with green, written into PicClip's cache dir, serves as the picked
        // image.
        Bitmap green = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File file = new File(clip.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker request PicClip started is answered with RESULT_OK and the file's Uri, the
        // way a gallery answer would arrive.
        Intent asked = shadowOf(clip).getNextStartedActivity();
        shadowOf(clip).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The condition is already true, so this call is made only for what TestServer.waitFor
        // does before checking it.
        TestServer.waitFor(() -> true);
        click(clip, R.id.ok);
        // After OK, returnResult hands PicClip's result to the entry screen; the same result's
        // "pic" extra names the cropped file compared at the end.
        returnResult(entry, clip);
        PicAdapter pic = (PicAdapter) shadowOf(clip).getResultIntent().getSerializableExtra("pic");

        type(entry, R.id.password, "pw1234");
        type(entry, R.id.confirm, "pw1234");
        click(entry, R.id.register);
        assertTrue(next(entry) instanceof HallHome);
        assertEquals("新食客", AccountService.getName());
        JSONObject user = TestServer.backend().find("users", AccountService.getUserId());
        assertEquals("13900000009", user.getString("phone"));
        // The stored head picture must equal the local cropped file byte for byte, so the upload
        // sent exactly that file.
        assertArrayEquals(Files.readAllBytes(new File(pic.getLocalDir(), pic.getLocalName()).toPath()),
                TestServer.backend().picture(user.getString("headPicId")));
    }

    @Test
    public void weChatAndWeiboSignUp() throws Exception {
        // Each property takes the form "id:nickname": the part before the colon becomes the
        // account code and the part after prefills the user field.
        System.setProperty("ixdemex.wx.account", "wx-openid-7:微信食客");
        System.setProperty("ixdemex.weibo.account", "wb-uid-7:微博食客");
        try {
            AppEntry entry = signInChoice();
            click(entry, R.id.wx);
            // Consumes the activity started for the wx answer before the register form is awaited.
            next(entry); // WeChat answers through WXEntryActivity
            TestServer.waitFor(() -> entry.findViewById(R.id.register) != null);
            assertEquals("微信食客", ((EditText) entry.findViewById(R.id.user)).getText().toString());
            click(entry, R.id.register);
            assertTrue(next(entry) instanceof HallHome);
            assertEquals("wx-openid-7", AccountService.getCode());
            assertEquals("微信食客", TestServer.backend().find("users", AccountService.getUserId()).getString("nickname"));

            // the next start signs the stored WeChat account in again
            assertTrue(next(start(AppEntry.class, new Intent())) instanceof HallHome);

            // State "0" makes the next choice screen appear instead of the stored wx account
            // signing in again, as happened just above.
            AccountService.setState("0"); // signed out
            AppEntry weibo = signInChoice();
            click(weibo, R.id.sina);
            TestServer.waitFor(() -> weibo.findViewById(R.id.register) != null);
            assertEquals("微博食客", ((EditText) weibo.findViewById(R.id.user)).getText().toString());
            click(weibo, R.id.register);
            assertTrue(next(weibo) instanceof HallHome);
            // Type "2" is what the weibo sign-up stores; the user's weibo field keeps the id part
            // of the property.
            assertEquals("2", AccountService.getType());
            assertEquals("wb-uid-7", TestServer.backend().find("users", AccountService.getUserId()).getString("weibo"));
        } finally {
            // Cleared in finally, so a failing assertion does not leave these accounts set for
            // other tests.
            System.clearProperty("ixdemex.wx.account");
            System.clearProperty("ixdemex.weibo.account");
        }
    }

    @Test
    public void phoneFormRules() throws Exception {
        AppEntry entry = signInChoice();
        click(entry, R.id.phone);
        // A ten-digit number is refused with the format message before any verification step is
        // shown.
        type(entry, R.id.phone_number, "1390000000");
        click(entry, R.id.step_next);
        assertEquals("请正确输入您的手机号码", ((TextView) entry.findViewById(R.id.err)).getText().toString());

        type(entry, R.id.phone_number, "13900000008");
        click(entry, R.id.step_next);
        TestServer.waitFor(() -> entry.findViewById(R.id.phone_verification) != null);
        // A five-digit code is refused as invalid by its form alone.
        type(entry, R.id.phone_verification, "12345");
        click(entry, R.id.step_next);
        assertEquals("无效验证码", ((TextView) entry.findViewById(R.id.err)).getText().toString());
        String code = sentCode("13900000008");
        // Picks a six-digit code sure to differ from the sent one: if the sent code is 000000 it
        // types 111111, otherwise 000000.
        type(entry, R.id.phone_verification, code.equals("000000") ? "111111" : "000000");
        click(entry, R.id.step_next);
        // A well-formed but wrong code is answered with a toast, and no register form opens.
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(entry.findViewById(R.id.register));

        type(entry, R.id.phone_verification, code);
        click(entry, R.id.step_next);
        type(entry, R.id.user, "食客");
        type(entry, R.id.password, "pw1234");
        // Password and confirmation differ, so the form shows the mismatch error and nothing is
        // registered.
        type(entry, R.id.confirm, "pw4321");
        click(entry, R.id.register);
        assertEquals("密码和确认密码不一致", ((TextView) entry.findViewById(R.id.err)).getText().toString());
        // The whole users list is searched as text, so the number appears in no stored user.
        assertFalse(TestServer.backend().list("users").toString().contains("13900000008"));
    }

    /** The registration's answer (here: phone taken meanwhile) comes after the user cancelled the form. */
    @Test
    public void registrationAnsweredAfterCancel() throws Exception {
        // The test reaches the register form, makes the phone taken in the backend, registers and
        // cancels at once, then checks that the late refusal leaves the screen on the sign-in
        // choice.
        AppEntry entry = phoneStep("13900000007");
        type(entry, R.id.phone_verification, sentCode("13900000007"));
        click(entry, R.id.step_next);
        type(entry, R.id.user, "食客");
        type(entry, R.id.password, "pw1234");
        type(entry, R.id.confirm, "pw1234");
        JSONArray users = TestServer.backend().list("users");
        // A user with the same phone is appended so the registration is refused; the finally block
        // removes the last element, so nothing else may be appended before it runs.
        users.put(new JSONObject().put("id", "x").put("phone", "13900000007"));
        try {
            // The loading layout is taken while the form fragment is still the one tagged
            // "fragment", since cancelling changes the fragments.
            View loading = entry.getSupportFragmentManager().findFragmentByTag("fragment").getView().findViewById(R.id.load_layout);
            click(entry, R.id.register);
            click(entry, R.id.cancel);
            // Applies the cancel's fragment change now, before waiting on the answer.
            entry.getSupportFragmentManager().executePendingTransactions();
            // The loading layout turning GONE is taken as the sign that the late answer was
            // handled.
            TestServer.waitFor(() -> loading.getVisibility() == View.GONE); // the answer is handled
            assertNotNull(entry.findViewById(R.id.skip));
        } finally {
            users.remove(users.length() - 1);
        }
    }

    /** The code the stand-in sent (printed on its console) for a phone. */
    static String sentCode(String phone) throws Exception {
        // Scans phoneCodes in order and returns the first entry for the phone, so if one phone has
        // several codes the earliest listed one wins.
        JSONArray codes = TestServer.backend().list("phoneCodes");
        for (int i = 0; i < codes.length(); i++) {
            if (phone.equals(codes.getJSONObject(i).getString("phone"))) {
                return codes.getJSONObject(i).getString("validCode");
            }
        }
        // Failing with AssertionError instead of returning null makes a missing code fail the test
        // at this point.
        throw new AssertionError("no code sent to " + phone);
    }
}
