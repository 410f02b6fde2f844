/*
 * Tests profile editing for user 103. Each field screen opened from PersonMeDetail hands its value
 * back through returnResult, and update on the detail saves them all. The first test checks the
 * stored fields, the AccountService values and the refreshed settings and 我 screens. The second
 * makes the profile fetch fail and checks that a save changes nothing. Both put 103's stored
 * fields back in finally.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.backend.Backend;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.person.PersonMeHome;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class EditProfileTest extends PersonCase {

    /** Name, sex and city changed on PersonMeDetail are stored, and settings and the 我 tab show them. */
    @Test
    public void editedProfileIsStoredAndShown() throws Exception {
        JSONObject u = TestServer.backend().find("users", "103");
        try {
            PersonMeHome home = me("13800000003", "888888");
            Activity setting = open(home, R.id.setting);
            Activity detail = open(setting, R.id.my_zl);
            // Waits until the loaded profile fills name and sex, so the edits start from loaded
            // values.
            TestServer.waitFor(() -> "老王 男".equals(text(detail, R.id.name) + " " + text(detail, R.id.sex)));

            Activity name = open(detail, R.id.name_layout);
            assertEquals("我的昵称 老王", text(name, R.id.title) + " " + text(name, R.id.content));
            type(name, R.id.content, "王大厨");
            click(name, R.id.commit);
            returnResult(detail, name);
            Activity sex = open(detail, R.id.sex_layout);
            click(sex, R.id.female);
            returnResult(detail, sex);
            Activity city = open(detail, R.id.address_layout);
            ListView list = (ListView) city.findViewById(R.id.city_list);
            // The city list holds 3 entries once loaded; waiting for that count means the fetch
            // has landed.
            TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
            list.performItemClick(null, 2, 2); // 北京
            returnResult(detail, city);

            click(detail, R.id.update);
            TestServer.waitFor(detail::isFinishing);
            // The server keeps sex as a number: 女 is 1, and 男, the value restored in finally, is
            // 0.
            assertEquals("王大厨 1 北京", u.optString("nickname") + " " + u.optInt("sex") + " " + u.optString("address"));
            assertEquals("王大厨 女", AccountService.getName() + " " + AccountService.getSex());
            comeBack(setting);
            assertEquals("王大厨", text(setting, R.id.user));
            comeBack(home.getActivity());
            // The 我 tab shows the city after 常住 and refreshes only after coming back, so the test
            // waits for it.
            TestServer.waitFor(() -> "常住北京".equals(text(home.getView(), R.id.addre_text)));
            assertEquals("王大厨", text(home.getView(), R.id.title));
        } finally {
            u.put("nickname", "老王").put("sex", 0).put("address", "重庆市渝中区");
        }
    }

    /** A save before the profile has loaded (its fetch failed) sends nothing and fetches it again. */
    @Test
    public void saveBeforeProfileLoadedKeepsStoredProfile() throws Exception {
        Activity setting = open(me("13800000003", "888888"), R.id.setting);
        // The settings screen settles under the normal handler before the profile fetch is made to
        // fail.
        settle();
        String action = "/socialContactController.do?getUserBaseInfoById";
        AtomicInteger fetches = new AtomicInteger();
        Backend.Handler was = answer(action, r -> {
            fetches.incrementAndGet();
            // Each call is counted and answered with success false.
            return new JSONObject().put("success", false);
        });
        JSONObject u = TestServer.backend().find("users", "103");
        try {
            Activity detail = open(setting, R.id.my_zl);
            settle();
            Activity name = open(detail, R.id.name_layout);
            type(name, R.id.content, "王大厨");
            click(name, R.id.commit);
            returnResult(detail, name);

            click(detail, R.id.update);
            settle();
            // All four stored fields, the phone included, must keep their seeded values.
            assertEquals("老王 0 重庆市渝中区 13800000003", u.optString("nickname") + " " + u.optInt("sex")
                    + " " + u.optString("address") + " " + u.optString("phone"));
            assertFalse(detail.isFinishing());
            // 2 is the fetch made when the detail opens plus the one the save makes instead of
            // sending.
            assertEquals(2, fetches.get());
        } finally {
            answer(action, was);
            u.put("nickname", "老王").put("sex", 0).put("address", "重庆市渝中区").put("phone", "13800000003");
        }
    }
}
