/*
 * Transparent frame holding one image view that fills it. Every constructor runs init to add that
 * image, so mImg is set before any other method runs. hideSnapshot clears the bitmap and reports
 * true; showSnapshot draws nothing and reports false.
 */
package com.dralabex.supermap.framework;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.android.FlutterView;

public class SnapshotView extends FrameLayout {
    private ImageView mImg;

    public SnapshotView(@NonNull Context context) {
        super(context);
        init();
    }

    public SnapshotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnapshotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SnapshotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);

        mImg = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // FIT_XY stretches the bitmap to the view's full size without keeping its aspect ratio,
        // matching the MATCH_PARENT layout.
        mImg.setScaleType(ImageView.ScaleType.FIT_XY);
        mImg.setLayoutParams(lp);
        addView(mImg);
    }

    public boolean hideSnapshot() {
        mImg.setImageBitmap(null);
        return true;
    }

    public boolean showSnapshot(FlutterView flutterView) {
        return false;
    }
}
