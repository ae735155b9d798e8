/*
 * Stand-in for the LikeButton library's heart button (com.like), written from its callers in
 * com.calneno.shortvideo. A tap on an enabled button asks the listener's onInterceptClick first;
 * unless that stops it, the button flips between liked and not liked and tells the listener
 * (liked or unLiked). resetToUnliked undoes a like whose request failed. No animation.
 */
package com.like;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView implements View.OnClickListener {

    public static final int COLOR_LIKED = 0xFFFF4D5A;
    public static final int COLOR_UNLIKED = 0x66FFFFFF;

    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        refresh();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.likeListener = listener;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        refresh();
    }

    public boolean getEnable() {
        return isEnabled();
    }

    /**
     * Back to not liked and tappable again.
     */
    public void resetToUnliked() {
        setEnabled(true);
        setLiked(false);
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        if (likeListener != null && likeListener.onInterceptClick(this)) {
            return;
        }
        setLiked(!liked);
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    private void refresh() {
        setImageDrawable(new ColorDrawable(liked ? COLOR_LIKED : COLOR_UNLIKED));
    }
}
