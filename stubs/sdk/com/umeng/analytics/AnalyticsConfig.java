// Stand-in for the UMeng analytics SDK's settings: nothing is reported, so the channel is not kept.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setChannel(String channel) {
    }
}
