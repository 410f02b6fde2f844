// Stand-in for the UMeng share SDK's share entity, passed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
