package com.zentaFen.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.zentaFen.R;

/**
 * The home feed's refresh header: the classic arrow, spinner and title (srl_classics_header_zzc);
 * while the page is pulled the arrow turns and the title fades in with the pull.
 */
public class ZZCHomeHeader extends InternalClassics<ZZCHomeHeader> implements RefreshHeader {

    public final ProgressDrawable progressDrawable = new ProgressDrawable();

    public ZZCHomeHeader(Context context) {
        this(context, null);
    }

    public ZZCHomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View.inflate(context, R.layout.srl_classics_header_zzc, this);
        mArrowView = findViewById(R.id.srl_classics_arrow);
        mProgressView = findViewById(R.id.srl_classics_progress);
        mTitleText = findViewById(R.id.srl_classics_title);
        mProgressView.setImageDrawable(progressDrawable);
        mProgressView.setVisibility(GONE);
        mTitleText.setText(R.string.zzc_srl_header_pulling);
    }

    /** Follows the pull: percent 1 is a full header height. */
    public void onHeaderMoving(RefreshState state, boolean isDragging, float percent) {
        float clamped = Math.max(0f, Math.min(1f, percent));
        mTitleText.setAlpha(clamped);
        if (state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh) {
            mArrowView.setRotation(180f * clamped);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mTitleText.setText(R.string.zzc_srl_header_pulling);
                mArrowView.setVisibility(VISIBLE);
                mProgressView.setVisibility(GONE);
                progressDrawable.stop();
                break;
            case ReleaseToRefresh:
                mTitleText.setText(R.string.zzc_srl_header_release);
                break;
            case Refreshing:
            case RefreshReleased:
                mTitleText.setText(R.string.zzc_srl_header_refreshing);
                mArrowView.setVisibility(GONE);
                mProgressView.setVisibility(VISIBLE);
                progressDrawable.start();
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressDrawable.stop();
        return super.onFinish(refreshLayout, success);
    }
}
