/* Stand-in for the UMeng share SDK (com.umeng.socialize), which is not served: a plain share service written from the app's callers. No platform is reached; shares and logins report an error. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

/** One share: a media, a text, a platform and a listener; share() reports the outcome. */
public class ShareAction {
    public final Activity activity;
    public BaseMediaObject media;
    public String text;
    public SHARE_MEDIA platform;
    public UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        callback.onError(platform, new UnsupportedOperationException("No share service for " + (platform == null ? null : platform.getName())));
    }
}
