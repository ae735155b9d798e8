package org.apache.cordova.browser.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the web screens: hooks around setting the content view, and the page resume (the
 * argument tells whether it is the first resume after the screen was made).
 */
public abstract class BaseActivity extends AppCompatActivity implements IControllerView {
    protected boolean isResumed;
    protected boolean onTop;
    private boolean firstResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforSetContentView();
    }

    /** Runs after onCreate, before the subclass sets its content view. */
    public void onBeforSetContentView() {
    }

    /** Subclasses that set a content view call this after it. */
    public void onAfterSetContentView() {
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return getTitle();
    }

    public boolean isOnTop() {
        return onTop;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        onTop = true;
        boolean first = firstResume;
        firstResume = false;
        onPageResume(first);
    }

    /** The page is shown; first is true for the resume that follows creation. */
    public void onPageResume(boolean first) {
    }

    @Override
    protected void onPause() {
        isResumed = false;
        onTop = false;
        super.onPause();
    }
}
