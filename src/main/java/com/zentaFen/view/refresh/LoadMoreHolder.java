/*
 * Recycler-view holder that draws the load-more row from the status of its bound data. Status 2
 * shows a loading caption with pulsing arrow and progress icons, status 3 shows a version line
 * with the icons hidden, and any other status leaves the row blank. Every payload update redraws
 * the whole row from the current status, and a tap on the row sends an empty payload through
 * publish. The pulse animator is built once on first use and reused, so startAnimation and
 * stopAnimation can be called any number of times.
 */
package com.zentaFen.view.refresh;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.util.AppUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.srl_classics_footer_zzc)
public class LoadMoreHolder extends com.calneno.common.widget.recyclerview.support.LoadMoreHolder {

    /**
     * Stays null until the first startAnimation, then is kept and reused for the life of the
     * holder.
     */
    public ValueAnimator mLoadmoreVa;      //加载动画
    public ImageView arrowView;            //箭头图像
    public ImageView progressView;         //加载动画图像

    public LoadMoreHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        textView = findView(R.id.srl_classics_title);

        int mPaddingTop = SizeUtils.dp2px(30f);
        // Top and bottom padding both become 30dp. The right padding is taken from getPaddingLeft,
        // so left and right end up equal.
        itemView.setPadding(itemView.getPaddingLeft(), mPaddingTop, itemView.getPaddingLeft(), mPaddingTop);

        itemView.setOnClickListener(view -> {
            onItemClick(view);
        });

        arrowView = findView(R.id.srl_classics_arrow);
        progressView = findView(R.id.srl_classics_progress);

        // The row starts blank, so it shows nothing until render picks a state from the status.
        showIdle();
    }

    private void onItemClick(View view) {
        // Every tap sends the same empty-string payload.
        publish("");
    }

    @Override
    public void onPayload(Object data) {
        // The payload value is ignored; any partial update redraws from the bound status.
        render();
    }

    @Override
    public void render() {
        // Only 2 and 3 have their own branches; 0, 1, negative or any other value falls to the
        // idle state.
        switch (data.getStatus()) {
            case 2:
                showLoading();
                break;
            case 3:
                showNoMore();
                break;
            default:
                showIdle();
                break;
        }
    }

    /**
     * 显示加载完成
     */
    public void showNoMore() {
        showAppVersion();
        arrowView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        // stopAnimation also puts the icons back to full alpha, although they are hidden at this
        // point.
        stopAnimation();
    }

    public final void stopAnimation() {
        if (null != mLoadmoreVa && mLoadmoreVa.isRunning()) {
            // end jumps the animator to its final value before stopping; alpha is then forced to 1
            // so the icons never stay half faded.
            mLoadmoreVa.end();
        }
        setIconAlpha(1f);
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        setIconAlpha((float) animator.getAnimatedValue());
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        textView.setText(R.string.zzc_srl_footer_loading);
        arrowView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        startAnimation();
    }

    /**
     * 展示空闲
     */
    public void showIdle() {
        textView.setText("");
        arrowView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        stopAnimation();
    }

    /**
     * 展示版本
     */
    public void showAppVersion() {
        // bindServiceCode fills the text view first, and that text becomes the prefix of the
        // version line.
        AppUtils.bindServiceCode(textView);
        CharSequence charSequence = textView.getText();

        // If the text view is still empty, the line is the version label, a space and the version
        // name. Otherwise the existing text is kept and followed by two spaces, the label, a space
        // and the version name.
        String text = TextUtils.isEmpty(charSequence) ? itemView.getContext().getString(R.string.mine_login_footer_app_version) + " " + com.calneno.common.util.AppUtils.getAppVersionName() :
                charSequence + "  " + itemView.getContext().getString(R.string.mine_login_footer_app_version) + " " + com.calneno.common.util.AppUtils.getAppVersionName();
        textView.setText(text);
    }

    public final void startAnimation() {
        if (mLoadmoreVa == null) {
            // Alpha runs from 0 to 1 in 500 ms and then reverses without end, so one full fade out
            // and back in takes one second.
            mLoadmoreVa = ValueAnimator.ofFloat(0, 1);
            mLoadmoreVa.setDuration(500);
            mLoadmoreVa.setRepeatMode(ValueAnimator.REVERSE);
            mLoadmoreVa.setRepeatCount(ValueAnimator.INFINITE);
            mLoadmoreVa.addUpdateListener(animation -> {
                onAnimationUpdate(animation);
            });
        }
        // The isStarted check stops a repeated call from restarting a running pulse from 0.
        if (!mLoadmoreVa.isStarted()) {
            mLoadmoreVa.start();
        }
    }

    public final void setIconAlpha(float alpha) {
        arrowView.setAlpha(alpha);
        progressView.setAlpha(alpha);
    }
}
