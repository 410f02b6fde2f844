// Stand-in for the UMeng share SDK's share service: no platform is reached, so every share is reported as not sent.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    /** Any code but 200 means the share was not sent. */
    private static final int NOT_SENT = -1;

    /** For tests only: when true, shares answer sent (200). No main code sets it. */
    public static boolean sentForTests = false;

    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** The share text: nothing is sent, so it is not kept. */
    public void setShareContent(String content) {
    }

    /** The share picture: nothing is sent, so it is not kept. */
    public void setShareMedia(UMImage image) {
    }

    public void registerListener(SnsPostListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SnsPostListener listener) {
        listeners.remove(listener);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        openShare(activity, null);
    }

    /**
     * Opens no share board: on the main thread, after the caller has returned (so a listener
     * registered right after this call hears it too), the given listener and the registered ones
     * get onStart, then onComplete with a code other than 200 and no platform.
     */
    public void openShare(Activity activity, final SnsPostListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<SnsPostListener> targets = new ArrayList<SnsPostListener>(listeners);
                if (listener != null) {
                    targets.add(0, listener);
                }
                for (SnsPostListener target : targets) {
                    target.onStart();
                    target.onComplete(null, sentForTests ? 200 : NOT_SENT, entity);
                }
            }
        });
    }

    /** No share board is ever shown. */
    public void dismissShareBoard() {
    }
}
