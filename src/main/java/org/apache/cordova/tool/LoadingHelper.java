/*
 * Wraps a content view in a FrameLayout together with optional error, empty and loading views,
 * then chooses what the user sees by setting each of those views to VISIBLE or GONE. The Builder
 * gathers the Context and the optional views, and createView builds the container and applies an
 * initial state. Because a FrameLayout draws later children on top, the stack is content at the
 * bottom, then error, empty and loading. setOnRetryListener makes the empty and error views
 * clickable so that a click returns to the loading state before the caller's listener runs.
 */
package org.apache.cordova.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public class LoadingHelper {
    private final Context mContext;

    /**
     * Any of these may be null. toggleView skips null views, so a missing view makes the matching
     * show or hide call a no-op for that view.
     */
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    /**
     * Set only by createView, so it stays null until createView has run.
     */
    private View mContentView;

    /**
     * A view that is never set stays null and is not added to the container.
     */
    public static class Builder {
        private View mEmptyView;
        private View mErrorView;
        private View mLoadingView;
        private final Context mContext;

        public Builder(Context mContext) {
            this.mContext = mContext;
        }

        public LoadingHelper create() {
            return new LoadingHelper(mContext, mLoadingView, mEmptyView, mErrorView);
        }

        public Builder setEmptyView(View mEmptyView) {
            this.mEmptyView = mEmptyView;
            return this;
        }

        public Builder setErrorView(View mErrorView) {
            this.mErrorView = mErrorView;
            return this;
        }

        public Builder setLoadingView(View mLoadingView) {
            this.mLoadingView = mLoadingView;
            return this;
        }
    }

    /**
     * Private, so instances can only come from Builder.create().
     */
    private LoadingHelper(Context context, View loadingView, View emptyView, View errorView) {
        this.mContext = context;
        this.mLoadingView = loadingView;
        this.mEmptyView = emptyView;
        this.mErrorView = errorView;
    }

    public View createView(@NonNull View view) {
        return createView(view, false);
    }

    public View createView(@NonNull View view, boolean isContentShow) {
        return createView(view, isContentShow, new FrameLayout(mContext));
    }

    /**
     * When the view already has a parent, it is detached and the container is put back in its
     * slot. For example, a view at index 2 of a LinearLayout ends up inside a container at index 2
     * that carries the view's old layout params. In that case the old parent is returned;
     * otherwise the new MATCH_PARENT container is returned. Each state view can belong to only one
     * parent, so calling createView a second time on the same helper makes Android's addView throw
     * IllegalStateException.
     */
    public View createView(@NonNull View view, boolean isContentShow, @NonNull FrameLayout parent) {
        ViewGroup currentParent = (ViewGroup) view.getParent();
        int indexView = -1;
        if (currentParent != null) {
            indexView = currentParent.indexOfChild(view);
            currentParent.removeViewAt(indexView);
        }
        mContentView = view;
        if (currentParent != null) {
            // Reusing the detached view's params makes the container take exactly the space the
            // view had.
            parent.setLayoutParams(view.getLayoutParams());
        } else {
            parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // The content is added first so the state views added next draw above it.
        parent.addView(mContentView);

        if (mErrorView != null) {
            parent.addView(mErrorView);
        }
        if (mEmptyView != null) {
            parent.addView(mEmptyView);
        }
        if (mLoadingView != null) {
            parent.addView(mLoadingView);
        }
        if (currentParent != null) {
            // indexView was read before the view was removed, so the container goes back to the
            // original position.
            currentParent.addView(parent, indexView);
        }
        // The default is the loading state. The content stays visible underneath and the loading
        // view covers it.
        if (isContentShow) {
            showContentView();
        } else {
            showLoadingView();
        }
        if (currentParent == null) {
            return parent;
        }
        return currentParent;
    }

    public View createView(@LayoutRes int layoutId) {
        return createView(layoutId, false);
    }

    public View createView(@LayoutRes int layoutId, boolean isContentShow) {
        // Inflating with a null root means the layout_ attributes on the XML root are not applied.
        // The container and the state views are then stacked the same way as in the View overload.
        mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        FrameLayout container = new FrameLayout(mContext);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(mContentView);
        if (mErrorView != null) {
            container.addView(mErrorView);
        }
        if (mEmptyView != null) {
            container.addView(mEmptyView);
        }
        if (mLoadingView != null) {
            container.addView(mLoadingView);
        }

        if (isContentShow) {
            showContentView();
        } else {
            showLoadingView();
        }
        return container;
    }

    public View getContentView() {
        return mContentView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public View getErrorView() {
        return mErrorView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    /**
     * Empty and error are hidden only if a content view exists. The loading view is never touched
     * here.
     */
    public void hideContentView() {
        if (toggleView(mContentView, false)) {
            toggleView(mEmptyView, false);
            toggleView(mErrorView, false);
        }
    }

    public void hideLoadingView() {
        toggleView(mLoadingView, false);
    }

    @SuppressWarnings("unused")
    public void setOnRetryListener(final View.OnClickListener l) {
        // The listener is installed only when an empty or error view exists. If both are null, l
        // is ignored.
        if (mEmptyView != null || mErrorView != null) {
            View.OnClickListener retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingView();
                    l.onClick(v);
                }
            };
            if (mEmptyView != null) {
                mEmptyView.setOnClickListener(retryListener);
            }
            if (mErrorView != null) {
                mErrorView.setOnClickListener(retryListener);
            }
        }
    }

    /**
     * Leaves the loading view's visibility unchanged, so callers also call hideLoadingView to
     * uncover the content. Does nothing if the content view is null.
     */
    public void showContentView() {
        if (toggleView(mContentView, true)) {
            toggleView(mEmptyView, false);
            toggleView(mErrorView, false);
        }
    }

    public void showEmptyView() {
        toggleView(mEmptyView, true);
        toggleView(mContentView, false);
        toggleView(mLoadingView, false);
        toggleView(mErrorView, false);
    }

    public void showErrorView() {
        toggleView(mErrorView, true);
        toggleView(mLoadingView, false);
        toggleView(mEmptyView, false);
        toggleView(mContentView, false);
    }

    /**
     * Leaves the content view visible beneath the loading view.
     */
    public void showLoadingView() {
        toggleView(mLoadingView, true);
        toggleView(mEmptyView, false);
        toggleView(mErrorView, false);
    }

    /**
     * Returns whether the view existed so callers can skip steps that depend on it.
     */
    private boolean toggleView(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            return true;
        }
        return false;
    }
}
