// Stand-in for the Sina Weibo SDK's request parameters; no request is sent (see AsyncWeiboRunner), so they are not kept.
package com.sina.weibo.sdk.net;

public class WeiboParameters {

    public WeiboParameters(String appKey) {
    }

    public void add(String key, String value) {
    }

    public void add(String key, int value) {
    }
}
