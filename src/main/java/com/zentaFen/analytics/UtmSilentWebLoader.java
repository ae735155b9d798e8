/*
 * Loads one URL in a hidden, zero-sized WebView attached to an activity's content view, and tears
 * it down when the page finishes, a main-frame error occurs, the activity is destroyed or a
 * timeout expires. Each entry point moves to the main thread through the handler. An atomic flag
 * guards release, so the first trigger does the cleanup and later triggers return at once.
 */
package com.zentaFen.analytics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UtmSilentWebLoader implements DefaultLifecycleObserver {

    /**
     * Default time after which the load is abandoned and the WebView released.
     */
    public static final long TIMEOUT_MS = 15_000L;

    public final Handler handler;
    public final long timeoutMs;
    public final AtomicBoolean released = new AtomicBoolean();
    /**
     * Kept as one instance so release can remove exactly this callback from the handler.
     */
    public final Runnable timeoutTask = this::release;

    public WebView webView;
    public ViewGroup parentView;
    public Lifecycle lifecycle;
    public boolean started;

    public UtmSilentWebLoader(Handler handler, long timeoutMs) {
        this.handler = handler;
        this.timeoutMs = timeoutMs;
    }

    public static UtmSilentWebLoader load(FragmentActivity activity, String url) {
        UtmSilentWebLoader loader = new UtmSilentWebLoader(new Handler(Looper.getMainLooper()), TIMEOUT_MS);
        loader.runOnMainThread(() -> loader.loadUrl(activity, url));
        return loader;
    }

    /**
     * Runs once, because the compare-and-set lets only the first caller through. The timeout, the
     * lifecycle observer and the field references are detached before the view is torn down. Each
     * teardown step swallows runtime errors, so a failure in one step does not skip the rest.
     */
    public void release() {
        if (!isMainThread()) {
            runOnMainThread(this::release);
            return;
        }
        if (!released.compareAndSet(false, true)) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }

        Lifecycle lifecycleToRemove = lifecycle;
        lifecycle = null;
        if (lifecycleToRemove != null) {
            try {
                lifecycleToRemove.removeObserver(this);
            } catch (RuntimeException ignored) {
            }
        }

        final WebView webViewToRelease = webView;
        final ViewGroup parentViewToRelease = parentView;
        webView = null;
        parentView = null;
        if (webViewToRelease != null) {
            try {
                webViewToRelease.stopLoading();
            } catch (RuntimeException ignored) {
            }
            try {
                // A plain client replaces the loader's client, so page events raised during
                // teardown no longer reach this loader.
                webViewToRelease.setWebViewClient(new WebViewClient());
            } catch (RuntimeException ignored) {
            }
            if (parentViewToRelease != null) {
                try {
                    parentViewToRelease.removeView(webViewToRelease);
                } catch (RuntimeException ignored) {
                }
            }
            try {
                // Destroyed last, after it has been stopped and detached from its parent.
                webViewToRelease.destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReleased() {
        return released.get();
    }

    public boolean isJavaScriptEnabled() {
        return webView != null && webView.getSettings().getJavaScriptEnabled();
    }

    public final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public final void loadOnMainThread(FragmentActivity activity, String url) {
        loadUrl(activity, url);
    }

    public void onPageLoaded() {
        release();
    }

    public void onLoadFailed() {
        release();
    }

    /**
     * Runs inline on the main thread and posts otherwise; with a null handler the runnable is
     * dropped.
     */
    public final void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
            return;
        }
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Returns true only when the load actually started on the main thread; a call from another
     * thread is posted again and reports false.
     */
    public boolean loadUrl(FragmentActivity activity, String url) {
        if (!isMainThread()) {
            runOnMainThread(() -> loadOnMainThread(activity, url));
            return false;
        }

        // started is set even when the inputs are rejected, and the loader is then released at
        // once.
        started = true;
        if (activity == null || TextUtils.isEmpty(url) || activity.isFinishing() || activity.isDestroyed()) {
            release();
            return false;
        }

        final View root = activity.findViewById(android.R.id.content);
        if (!(root instanceof ViewGroup)) {
            release();
            return false;
        }
        parentView = (ViewGroup) root;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.GONE);
        // It is added at 0 by 0 and GONE, so the page loads without being seen.
        parentView.addView(webView, new ViewGroup.LayoutParams(0, 0));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors end the load, and a null request counts as main-frame;
                // failing sub-resources are ignored.
                if (request == null || request.isForMainFrame()) {
                    onLoadFailed();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onLoadFailed();
            }
        });
        // The lifecycle observer releases the WebView in onDestroy if the page has not finished by
        // then.
        lifecycle = activity.getLifecycle();
        lifecycle.addObserver(this);
        // No timeout is scheduled when timeoutMs is zero or negative.
        if (handler != null && timeoutMs > 0) {
            handler.postDelayed(timeoutTask, timeoutMs);
        }
        // Loading starts only after the client, the observer and the timeout are in place, so no
        // finish or error event is missed.
        webView.loadUrl(url);
        return true;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        release();
    }
}
