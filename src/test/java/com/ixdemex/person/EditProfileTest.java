package com.ixdemex.person;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.person.PersonMeHome;

import org.json.JSONObject;
import org.junit.Test;

public class EditProfileTest extends PersonCase {

    /** Name, sex and city changed on PersonMeDetail are stored, and settings and the 我 tab show them. */
    @Test
    public void editedProfileIsStoredAndShown() throws Exception {
        JSONObject u = TestServer.backend().find("users", "103");
        try {
            PersonMeHome home = me("13800000003", "888888");
            Activity setting = open(home, R.id.setting);
            Activity detail = open(setting, R.id.my_zl);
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
            TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
            list.performItemClick(null, 2, 2); // 北京
            returnResult(detail, city);

            click(detail, R.id.update);
            TestServer.waitFor(detail::isFinishing);
            assertEquals("王大厨 1 北京", u.optString("nickname") + " " + u.optInt("sex") + " " + u.optString("address"));
            assertEquals("王大厨 女", AccountService.getName() + " " + AccountService.getSex());
            comeBack(setting);
            assertEquals("王大厨", text(setting, R.id.user));
            comeBack(home.getActivity());
            TestServer.waitFor(() -> "常住北京".equals(text(home.getView(), R.id.addre_text)));
            assertEquals("王大厨", text(home.getView(), R.id.title));
        } finally {
            u.put("nickname", "老王").put("sex", 0).put("address", "重庆市渝中区");
        }
    }
}
