package com.ixdemex.net;

import static org.junit.Assert.assertEquals;

import com.ixdemex.AppCase;
import com.ixdemex.TestServer;
import com.ixdemex.app.XetApplication;

import org.junit.Test;

public class NetLayerTest extends AppCase {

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
