/*
 * Tests the address book under 我 → 设置. It covers adding an address from the current location
 * through the edit form and the map picker, changing the default, deleting with a confirm dialog,
 * and a failed set-default. Before each test the stored addresses are copied; afterwards the copy
 * is put back. Afterwards user 101's default is also reset to 801, and the ixdemex.location
 * property, which fakes the located position, is cleared.
 */
package com.ixdemex.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.ixdemex.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends PersonCase {

    /**
     * A separate copy, parsed again from text, so changes the tests make to the stored list do not
     * reach it.
     */
    private JSONArray before;

    @Before
    public void keep() throws Exception {
        before = new JSONArray(TestServer.backend().list("addresses").toString());
    }

    @After
    public void restore() throws Exception {
        // The whole list is replaced rather than edited, which also drops any address a test
        // added.
        TestServer.backend().data.put("addresses", before);
        TestServer.backend().find("users", "101").put("defaultAddressId", "801");
        System.clearProperty("ixdemex.location");
    }

    /** 我 → 设置 → 地址, once it lists rows addresses. */
    static Activity addresses(int rows) {
        Activity list = open(open(me(), R.id.setting), R.id.my_adress);
        // The wait counts child views on screen, not adapter entries, so the list must have laid
        // out that many rows.
        TestServer.waitFor(() -> ((ListView) list.findViewById(R.id.addr_list)).getChildCount() == rows);
        return list;
    }

    static View row(Activity list, int i) {
        // getChildAt counts views on screen, so i is a position on screen, and it returns null
        // before the row is laid out.
        return ((ListView) list.findViewById(R.id.addr_list)).getChildAt(i);
    }

    /** Current location → AddressEdit (name, phone, address required) → map pin → saved and listed. */
    @Test
    public void locatedAddressIsSavedAndListed() throws Exception {
        Activity list = addresses(2);
        // The comma-separated value fakes the located position; its last field is the full address
        // the edit form is expected to show.
        System.setProperty("ixdemex.location", "30.66,104.06,成都市,028,人民南路,成都市青羊区人民南路1号");
        Activity edit = open(list, R.id.curr_layout);
        assertEquals("成都市青羊区人民南路1号", text(edit, R.id.address));
        // Each save with a field still empty gives a toast. The phone is checked before the name,
        // and only when both are filled does update open the map.
        click(edit, R.id.update);
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.phone, "13811112222");
        click(edit, R.id.update);
        assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.name, "张三");
        Activity map = open(edit, R.id.update);
        // The edit screen finishes once the map opens, so the map screen carries out the rest of
        // the save.
        assertTrue(edit.isFinishing());

        // the user moves the map under the pin
        ((MapView) map.findViewById(R.id.map)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.65, 104.07), 16));
        TestServer.waitFor(() -> true);
        click(map, R.id.save);
        TestServer.waitFor(map::isFinishing);
        JSONArray stored = TestServer.backend().list("addresses");
        JSONObject saved = stored.getJSONObject(stored.length() - 1);
        // The saved coordinates are the camera centre after the move (30.65, 104.07), not the
        // located 30.66, 104.06.
        assertEquals("101 张三 30.65 104.07", saved.optString("userId") + " " + saved.optString("contactName")
                + " " + saved.optString("latitude") + " " + saved.optString("longitude"));

        comeBack(list);
        // The new address is the third row after the two stored ones, so the test waits for index
        // 2 after coming back.
        TestServer.waitFor(() -> row(list, 2) != null);
        assertEquals("张三 成都市青羊区人民南路1号", text(row(list, 2), R.id.user_name) + " " + text(row(list, 2), R.id.user_addr));
    }

    /** A row's tick makes it the default; its bin deletes it only after the dialog's 删除. */
    @Test
    public void defaultAndDelete() throws Exception {
        Activity list = addresses(2);
        // Row 0 is address 801, ticked at the start as 101's default.
        assertTrue(row(list, 0).findViewById(R.id.sel).isSelected());
        click(row(list, 1), R.id.sel);
        TestServer.waitFor(() -> row(list, 1) != null && row(list, 1).findViewById(R.id.sel).isSelected());
        assertFalse(row(list, 0).findViewById(R.id.sel).isSelected());
        assertEquals("802", TestServer.backend().find("users", "101").optString("defaultAddressId"));

        click(row(list, 0), R.id.del);
        // In this dialog the positive button is 取消 and the negative one is 删除. So the first press
        // must leave the row in place, and only the second deletes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
        click(row(list, 0), R.id.del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 删除
        TestServer.waitFor(() -> ((ListView) list.findViewById(R.id.addr_list)).getChildCount() == 1);
        // Once 801 is deleted, the single row left shows the other stored address.
        assertEquals("成都市锦江区春熙路8号", text(row(list, 0), R.id.user_addr));
        assertNull(TestServer.backend().find("addresses", "801"));
    }

    /** A set-default the backend fails leaves the rows shown, the old default still ticked. */
    @Test
    public void failedDefaultKeepsRows() throws Exception {
        Activity list = addresses(2);
        String action = "/customserInfoController.do?setDefaultAddress";
        // answer swaps in a handler for this action and returns the old one. The finally block
        // puts the old one back even if the click throws.
        Backend.Handler was = answer(action, r -> {
            throw new IllegalStateException("down");
        });
        try {
            click(row(list, 1), R.id.sel);
            settle();
        } finally {
            answer(action, was);
        }
        ListView rows = (ListView) list.findViewById(R.id.addr_list);
        // Both adapter entries and views on screen are counted, so losing either the data or only
        // the views fails the test.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(2, rows.getChildCount());
        assertTrue(row(list, 0).findViewById(R.id.sel).isSelected());
    }
}
