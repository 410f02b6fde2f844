// Stand-in for the UMeng share SDK's listener interfaces.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** stCode 200 means the share was sent. */
        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
