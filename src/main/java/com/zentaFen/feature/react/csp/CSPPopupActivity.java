/*
 * React Native activity that shows the CustomServicePopup component as a dimmed popup managed by
 * CSPPopupService. onCreate registers with the service using a launch token from the intent and
 * finishes at once if the service returns 0. Otherwise it adds a full-size dim view under the
 * React content and sends back presses to the service's dismiss. dispatchTouchEvent passes every
 * event to CSPDimTouchDetector; when a tap landed on the dim area but the dim's click listener did
 * not run, it performs that click itself. Creation failure, recovery requests and onDestroy all
 * report to the service with the same token.
 */
package com.zentaFen.feature.react.csp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.feature.react.MainReactActivity;
import com.zentaFen.feature.react.MainReactActivityDelegate;
import com.zentaFen.feature.react.ReactNativeFailureFallback;
import com.calneno.react.center.page.ReactActivity;
import com.calneno.react.center.test.RNDebugConfig;

public class CSPPopupActivity extends MainReactActivity implements ReactNativeFailureFallback {

    public static final String DIM_TAG = "csp_native_dim";
    /**
     * Half-transparent black: alpha 128 of 255.
     */
    public static final int DIM_COLOR = Color.argb(128, 0, 0, 0);

    public long launchToken;
    public CSPDimTouchDetector touchDetector;
    /**
     * Lets dispatchTouchEvent tell whether normal dispatch already delivered a dim click.
     */
    public long dimClickCount;

    public static Intent getIntent(@NonNull Context context, @NonNull String url) {
        // Marks CustomServicePopup as the active Metro bundle when the URL is recognised as a
        // Metro URL for it.
        if (RNDebugConfig.isMetroUrl("CustomServicePopup", url)) RNDebugConfig.setActiveMetroBundle("CustomServicePopup");
        Intent intent = ReactActivity.buildIntent(context, url, CSPPopupActivity.class);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing intent or extra gives 0, and the service is still asked about it.
        long token = (intent == null) ? 0L : intent.getLongExtra("csp_launch_token", 0L);
        launchToken = CSPPopupService.getInstance().onActivityStarted(this, token);
        // finish runs before super.onCreate, so the base class still completes creation for a
        // rejected launch.
        if (launchToken == 0L) {
            finish();
        }

        try {
            super.onCreate(savedInstanceState);
        } catch (RuntimeException error) {
            // 创建失败时通知服务结束本次展示。
            CSPPopupService.getInstance().onPresentationDismissed(this, launchToken);
            throw error;
        }

        // A rejected launch has passed through super.onCreate but gets no back callback and no dim
        // view.
        if (launchToken == 0L) {
            return;
        }
        registerBackCallback();
        addDimView();
    }

    @Override
    public void onDestroy() {
        // Reports the stop with this activity's token, which is 0 for a rejected launch.
        CSPPopupService.getInstance().onActivityStopped(this, launchToken);
        super.onDestroy();
    }

    @Override
    public MainReactActivityDelegate createReactActivityDelegate() {
        return new CSPPopupActivityDelegate(this, getMainComponentName());
    }

    @NonNull
    @Override
    public String getMainComponentName() {
        return "CustomServicePopup";
    }

    public void dismiss() {
        CSPPopupService.getInstance().dismiss();
    }

    @Override
    public boolean tryRecover(Exception e) {
        // Recovery asks the service whether this token can be dismissed. A true result makes the
        // exception handler skip the downgrade URL, but the page is still finished.
        return CSPPopupService.getInstance().canRequestDismiss(this, launchToken);
    }

    @NonNull
    public final CSPDimTouchDetector getTouchDetector() {
        // Created lazily on first touch, since it needs a Context for the touch slop and screen
        // density.
        if (touchDetector == null) {
            touchDetector = new CSPDimTouchDetector(this);
        }
        return touchDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Looked up on every event, so a missing content view or dim view simply disables the
        // fallback click.
        View dimViewToRemove = (contentView == null) ? null : contentView.findViewWithTag(DIM_TAG);
        boolean matched = contentView != null
                && getTouchDetector().handleTouch(ev, contentView, rootView, dimViewToRemove);
        long beforeDispatch = dimClickCount;
        boolean handled = super.dispatchTouchEvent(ev);

        // An unchanged dimClickCount means onDimClicked did not run during this dispatch, so the
        // click is performed once here and never twice.
        if (matched && dimViewToRemove != null && dimClickCount == beforeDispatch) {
            // 确认点在遮罩区域，且分发过程中遮罩未收到点击时，补发一次点击。
            dimViewToRemove.performClick();
        }

        // Returns the normal dispatch result even when the click was performed here.
        return handled;
    }

    public final void registerBackCallback() {
        // Tied to this activity's lifecycle and enabled from the start, so every back press goes
        // through the service's dismiss instead of finishing directly.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                dismiss();
            }
        });
    }

    public final void addDimView() {
        ViewGroup contentView = findViewById(android.R.id.content);
        // Returns when the dim view already exists, so repeated calls never stack dim views.
        if (contentView == null || contentView.findViewWithTag(DIM_TAG) != null) {
            return;
        }

        // 将遮罩插入 content 视图的最底层。
        View dimView = new View(this);
        dimView.setTag(DIM_TAG);
        dimView.setBackgroundColor(DIM_COLOR);
        dimView.setClickable(true);
        dimView.setFocusable(true);
        dimView.setOnClickListener(this::onDimClicked);
        // Index 0 places the dim behind the existing children; because it is clickable, taps that
        // no React view takes reach its listener.
        contentView.addView(dimView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void onDimClicked(@NonNull View dimView) {
        // Incremented before dismiss, so a click during dispatch is seen by the check in
        // dispatchTouchEvent.
        dimClickCount++;
        dismiss();
    }
}
