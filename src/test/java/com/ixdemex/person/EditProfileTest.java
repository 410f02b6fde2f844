package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.person.PersonMeDetail;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.person.PersonSetting;
import com.ixdemex.view.person.PersonSex;
import com.ixdemex.view.person.PersonTextEdit;
import com.ixdemex.view.person.ProvinceCity;

import org.json.JSONObject;
import org.junit.Test;

public class EditProfileTest extends PersonCase {

    /** Name, sex and city changed on PersonMeDetail are stored and shown by settings and the 我 tab. */
    @Test
    public void editedProfileIsStoredAndShown() throws Exception {
        JSONObject u = TestServer.backend().find("users", "103");
        JSONObject before = new JSONObject(u.toString());
        try {
            PersonMeHome home = me("13800000003", "888888");
            click(home.getView(), R.id.setting);
            PersonSetting setting = (PersonSetting) next(home.getActivity());
            click(setting, R.id.my_zl);
            PersonMeDetail detail = (PersonMeDetail) next(setting);
            TestServer.waitFor(() -> "老王".equals(text(detail, R.id.name)));
            assertEquals("男", text(detail, R.id.sex));

            click(detail, R.id.name_layout);
            PersonTextEdit name = (PersonTextEdit) next(detail);
            assertEquals("我的昵称", text(name, R.id.title));
            assertEquals("老王", text(name, R.id.content));
            type(name, R.id.content, "王大厨");
            click(name, R.id.commit);
            returnResult(detail, name);

            click(detail, R.id.sex_layout);
            PersonSex sex = (PersonSex) next(detail);
            click(sex, R.id.female);
            returnResult(detail, sex);

            click(detail, R.id.address_layout);
            ProvinceCity city = (ProvinceCity) next(detail);
            ListView list = (ListView) city.findViewById(R.id.city_list);
            TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
            assertEquals("北京", list.getAdapter().getItem(2));
            list.performItemClick(null, 2, 2);
            returnResult(detail, city);

            click(detail, R.id.update);
            TestServer.waitFor(detail::isFinishing);
            assertEquals("王大厨", u.optString("nickname"));
            assertEquals(1, u.optInt("sex"));
            assertEquals("北京", u.optString("address"));
            assertEquals("王大厨", AccountService.getName());
            assertEquals("女", AccountService.getSex());

            comeBack(setting);
            assertEquals("王大厨", text(setting, R.id.user));
            comeBack(home.getActivity());
            TestServer.waitFor(() -> "常住北京".equals(text(home.getView(), R.id.addre_text)));
            assertEquals("王大厨", text(home.getView(), R.id.title));
        } finally {
            restore(u, before);
        }
    }
}
