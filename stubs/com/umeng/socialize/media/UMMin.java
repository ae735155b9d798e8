/* Stand-in for the UMeng share SDK (com.umeng.socialize), which is not served: a plain share service written from the app's callers. No platform is reached; shares and logins report an error. */
package com.umeng.socialize.media;

/** A WeChat mini-program card; url is the page shown where mini programs can't open. */
public class UMMin extends BaseMediaObject {
    public final String url;
    public String path;
    public String userName;

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
