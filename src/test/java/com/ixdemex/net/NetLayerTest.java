package com.ixdemex.net;

import static org.junit.Assert.assertEquals;

import com.ixdemex.TestServer;
import com.ixdemex.app.XetApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {

    @BeforeClass
    public static void server() {
        TestServer.backend();
    }

    /** The app's own request layer posts listArea to the server and the city list lands in the app. */
    @Test
    public void listAreaFillsCityList() {
        final XetApplication app = XetApplication.getInstance();
        app.cityList = null;
        app.getCityList(null);
        TestServer.waitFor(() -> app.cityList != null);
        assertEquals("成都", app.cityList.optJSONObject(0).optString("areaName"));
    }
}
