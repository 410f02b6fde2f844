// Stand-in for the UMeng share SDK's Tencent Weibo handler.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
