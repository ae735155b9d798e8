/* Stand-in for the UMeng share SDK (com.umeng.socialize), which is not served: a plain share service written from the app's callers. No platform is reached; shares and logins report an error. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("wxsession", "com.tencent.mm"),
    WEIXIN_CIRCLE("wxtimeline", "com.tencent.mm"),
    SINA("sina", "com.sina.weibo"),
    QQ("qq", "com.tencent.mobileqq"),
    QZONE("qzone", "com.tencent.mobileqq"),
    FACEBOOK("facebook", "com.facebook.katana"),
    INSTAGRAM("instagram", "com.instagram.android"),
    PINTEREST("pinterest", "com.pinterest"),
    TWITTER("twitter", "com.twitter.android");

    public final String shareName;
    public final String packageName;

    SHARE_MEDIA(String shareName, String packageName) {
        this.shareName = shareName;
        this.packageName = packageName;
    }

    public String getName() {
        return shareName;
    }

    public String getPackageName() {
        return packageName;
    }
}
