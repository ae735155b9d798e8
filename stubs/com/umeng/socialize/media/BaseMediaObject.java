/* Stand-in for the UMeng share SDK (com.umeng.socialize), which is not served: a plain share service written from the app's callers. No platform is reached; shares and logins report an error. */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    public String title;
    public String description;
    public UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
