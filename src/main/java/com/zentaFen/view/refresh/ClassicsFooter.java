/*
 * Subclass of the library's classic footer that opens its protected caption fields to setters.
 * Each setter only assigns a field and leaves the title view alone, so updateText is the only
 * method here that writes to the title directly.
 */
package com.zentaFen.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 经典底部，扩展ClassicsFooter
 **/
public class ClassicsFooter extends com.scwang.smartrefresh.layout.footer.ClassicsFooter {
    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateText() {
        // The layout editor preview shows the loading caption, while a running app shows the
        // pulling caption.
        mTitleText.setText(isInEditMode() ? mTextLoading : mTextPulling);
    }

    public void setTextFailed(String textFailed) {
        mTextFailed = textFailed;
    }

    public void setTextFinish(String textFinish) {
        mTextFinish = textFinish;
    }

    public void setTextLoading(String textLoading) {
        mTextLoading = textLoading;
    }

    public void setTextNothing(String textNothing) {
        mTextNothing = textNothing;
    }

    public void setTextPulling(String textPulling) {
        mTextPulling = textPulling;
    }

    public void setTextRefreshing(String textRefreshing) {
        mTextRefreshing = textRefreshing;
    }

    public void setTextRelease(String textRelease) {
        mTextRelease = textRelease;
    }
}
