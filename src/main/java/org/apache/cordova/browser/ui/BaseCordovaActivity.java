package org.apache.cordova.browser.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.cordova.browser.controller.CordovaController;

/**
 * A screen whose web page lives in a {@link CordovaController}: the controller is made in
 * onCreate and gets the screen's lifecycle.
 */
public abstract class BaseCordovaActivity<C extends CordovaController> extends BaseActivity {
    protected C mCordovaController;
    protected BrowserInfo mBrowserInfo;

    @NonNull
    public abstract C createCordovaController();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCordovaController = createCordovaController();
        mCordovaController.setControllerView(this);
        onControllerCreated(savedInstanceState);
    }

    /** The controller exists; its views and web view are not made yet. */
    public void onControllerCreated(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mCordovaController != null) {
            mCordovaController.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCordovaController != null) {
            mCordovaController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCordovaController != null) {
            mCordovaController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCordovaController != null) {
            mCordovaController.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCordovaController != null) {
            mCordovaController.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mCordovaController != null) {
            mCordovaController.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCordovaController != null) {
            mCordovaController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mCordovaController != null) {
            mCordovaController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCordovaController != null) {
            mCordovaController.onSaveInstanceState(outState);
        }
    }
}
