/*
 * Abstract dialog that sizes a subclass-supplied view: onCreate puts createContentView's result
 * into a new FrameLayout with a minimum width from getDialogWidth. All constructors funnel into
 * the three-argument one, which applies the theme and, for full-width dialogs, anchors the window
 * to the bottom-left with the DialogAnim_Bottom animation.
 */
package com.dralabex.module.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.dralabex.map.common.R;

public abstract class BaseDialog extends Dialog {

    public boolean fullWidth;

    public BaseDialog(Context context) {
        this(context, false);
    }

    public abstract View createContentView(ViewGroup parent);

    public int getDialogWidth() {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        if (fullWidth){
            return screenWidth;
        }
        // Default minimum width is 75% of the screen, e.g. 1080 px gives 810; a full-width dialog
        // takes all 1080. Subclasses may override this.
        return (int) (screenWidth * 0.75);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(getContext());
        // The returned view is added to the FrameLayout below, so createContentView must return a
        // view that has no parent yet.
        View contentView = createContentView(frameLayout);
        contentView.setMinimumWidth(getDialogWidth());
        frameLayout.addView(contentView);
        setContentView(frameLayout);
    }

    public BaseDialog(Context context, boolean fullWidth) {
        this(context, R.style.Dialog, fullWidth);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeresid) {
        this(context, themeresid, false);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId, boolean fullWidth) {
        super(context, themeResId);
        this.fullWidth = fullWidth;
        // fullWidth is stored first; getDialogWidth reads it later, during onCreate.
        if (fullWidth){
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            onWindowAttributesChanged(params);
            getWindow().setWindowAnimations(R.style.DialogAnim_Bottom);
        }
    }

}
