// Stand-in for the Getui push SDK: initialize hands the app a client id, as Getui's broadcast does; no push server is reached.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    /** The extra "action" value of a client-id broadcast. */
    private static final int GET_CLIENTID = 10002;

    private static final PushManager INSTANCE = new PushManager();
    /** One client id per process. */
    private static final String CLIENT_ID = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Broadcasts "com.igexin.sdk.action." + the app id (the application meta-data PUSH_APPID)
     * within the app, with the extras "action" = 10002 and "clientid". Without PUSH_APPID it
     * logs an error and sends nothing.
     */
    public void initialize(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String appId = metaData == null ? null : metaData.getString("PUSH_APPID");
        if (appId == null) {
            Log.e("PushManager", "no PUSH_APPID meta-data in the manifest");
            return;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", CLIENT_ID);
        context.sendBroadcast(intent);
    }
}
