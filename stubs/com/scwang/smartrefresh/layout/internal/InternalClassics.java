/* Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), which is not served: a small pull-to-refresh layout written from the app's callers. */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * The classic header or footer: a title, an arrow and a progress image. Subclasses fill the three
 * views; the accent colour tints the title and images, the primary colour is the background.
 */
public abstract class InternalClassics<T extends InternalClassics> extends InternalAbstract {
    public TextView mTitleText;
    public ImageView mArrowView;
    public ImageView mProgressView;
    public RefreshKernel mRefreshKernel;
    public int mFinishDuration = 500;
    public int mBackgroundColor;
    public boolean mSetPrimaryColor;
    public boolean mSetAccentColor;
    public int mPaddingTop = 20;
    public int mPaddingBottom = 20;

    protected InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setPrimaryColor(int primaryColor) {
        mSetPrimaryColor = true;
        mBackgroundColor = primaryColor;
        setBackgroundColor(primaryColor);
        if (mRefreshKernel != null) {
            mRefreshKernel.requestDrawBackgroundFor(this, primaryColor);
        }
        return self();
    }

    public T setAccentColor(int accentColor) {
        mSetAccentColor = true;
        if (mTitleText != null) {
            mTitleText.setTextColor(accentColor);
        }
        if (mArrowView != null) {
            mArrowView.setColorFilter(accentColor);
        }
        if (mProgressView != null) {
            mProgressView.setColorFilter(accentColor);
        }
        return self();
    }

    public T setFinishDuration(int delay) {
        mFinishDuration = delay;
        return self();
    }

    public T setTextSizeTitle(float size) {
        if (mTitleText != null) {
            mTitleText.setTextSize(size);
        }
        return self();
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        mRefreshKernel = kernel;
        mRefreshKernel.requestDrawBackgroundFor(this, mBackgroundColor);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (mProgressView != null) {
            mProgressView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        onStartAnimator(refreshLayout, height, maxDragHeight);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (mProgressView != null) {
            mProgressView.setVisibility(GONE);
        }
        return mFinishDuration;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0 && !mSetPrimaryColor) {
            setPrimaryColor(colors[0]);
            mSetPrimaryColor = false;
        }
        if (colors.length > 1 && !mSetAccentColor) {
            setAccentColor(colors[1]);
            mSetAccentColor = false;
        }
    }
}
