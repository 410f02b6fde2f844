package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ixdemex.R;
import com.ixdemex.TestServer;
import com.ixdemex.view.person.PersonMeHome;
import com.ixdemex.view.person.addr.AddressEdit;
import com.ixdemex.view.person.addr.AddressMapActivity;
import com.ixdemex.view.person.addr.PersonAddrEditHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends PersonCase {

    /** 我 → 设置 → 地址: the user's addresses, shown once the list has loaded. */
    static PersonAddrEditHome addresses(int rows) {
        PersonMeHome home = me();
        click(home.getView(), R.id.setting);
        Activity setting = next(home.getActivity());
        click(setting, R.id.my_adress);
        PersonAddrEditHome list = (PersonAddrEditHome) next(setting);
        ListView view = (ListView) list.findViewById(R.id.addr_list);
        TestServer.waitFor(() -> view.getChildCount() == rows);
        return list;
    }

    static View row(Activity list, int i) {
        return ((ListView) list.findViewById(R.id.addr_list)).getChildAt(i);
    }

    /** Current location → AddressEdit (name, phone, address required) → map pin → saved and listed. */
    @Test
    public void locatedAddressIsSavedAndListed() throws Exception {
        JSONArray stored = TestServer.backend().list("addresses");
        JSONArray before = new JSONArray(stored.toString());
        try {
            PersonAddrEditHome list = addresses(2);
            System.setProperty("ixdemex.location", "30.66,104.06,成都市,028,人民南路,成都市青羊区人民南路1号");
            click(list, R.id.curr_layout);
            AddressEdit edit = (AddressEdit) next(list);
            assertEquals("成都市青羊区人民南路1号", text(edit, R.id.address));
            click(edit, R.id.update);
            assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
            type(edit, R.id.phone, "13811112222");
            click(edit, R.id.update);
            assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
            type(edit, R.id.name, "张三");
            click(edit, R.id.update);
            assertTrue(edit.isFinishing());

            AddressMapActivity map = (AddressMapActivity) next(edit);
            ((MapView) map.findViewById(R.id.map)).getMap()
                    .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.65, 104.07), 16));
            TestServer.waitFor(() -> true);
            click(map, R.id.save);
            TestServer.waitFor(map::isFinishing);
            JSONObject saved = stored.getJSONObject(stored.length() - 1);
            assertEquals("张三", saved.optString("contactName"));
            assertEquals("30.65", saved.optString("latitude"));
            assertEquals("104.07", saved.optString("longitude"));

            comeBack(list);
            TestServer.waitFor(() -> ((ListView) list.findViewById(R.id.addr_list)).getChildCount() == 3);
            assertEquals("张三", text(row(list, 2), R.id.user_name));
            assertEquals("成都市青羊区人民南路1号", text(row(list, 2), R.id.user_addr));
        } finally {
            System.clearProperty("ixdemex.location");
            TestServer.backend().data.put("addresses", before);
        }
    }

    /** A row's tick makes it the default; its bin deletes it only after the dialog's 删除. */
    @Test
    public void defaultAndDelete() throws Exception {
        JSONObject u = TestServer.backend().find("users", "101");
        JSONArray before = new JSONArray(TestServer.backend().list("addresses").toString());
        try {
            PersonAddrEditHome list = addresses(2);
            assertTrue(row(list, 0).findViewById(R.id.sel).isSelected());
            click(row(list, 1), R.id.sel);
            TestServer.waitFor(() -> "802".equals(u.optString("defaultAddressId")));
            TestServer.waitFor(() -> row(list, 1) != null && row(list, 1).findViewById(R.id.sel).isSelected());
            assertTrue(!row(list, 0).findViewById(R.id.sel).isSelected());

            click(row(list, 0), R.id.del);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            click(row(list, 0), R.id.del);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestServer.waitFor(() -> ((ListView) list.findViewById(R.id.addr_list)).getChildCount() == 1);
            assertEquals("成都市锦江区春熙路8号", text(row(list, 0), R.id.user_addr));
            assertNull(TestServer.backend().find("addresses", "801"));
        } finally {
            TestServer.backend().data.put("addresses", before);
            u.put("defaultAddressId", "801");
        }
    }
}
