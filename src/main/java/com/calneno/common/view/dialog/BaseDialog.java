/*
 * Abstract Android dialog that wraps a subclass-built content view in a FrameLayout and gives it a
 * minimum width. The constructors chain down to the three-argument one. For bottom dialogs, it
 * pins the window to the lower-left and sets a bottom animation before the dialog is created.
 * onCreate then asks createContentView for the view and sizes it with getDialogWidth.
 */
package com.calneno.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.calneno.common.R;

public abstract class BaseDialog extends Dialog {

    public boolean bottom;//是否底部弹窗

    public BaseDialog(Context context) {
        this(context, false);
    }

    public BaseDialog(Context context, boolean bottom) {
        this(context, R.style.ZDialog, bottom);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        this(context, themeResId, false);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId, boolean bottom) {
        super(context, themeResId);

        this.bottom = bottom;

        if (bottom) {
            // Edited gravity is handed back through onWindowAttributesChanged so the window picks
            // up the new attributes.
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.gravity = Gravity.LEFT | Gravity.BOTTOM;
            onWindowAttributesChanged(attr);
            getWindow().setWindowAnimations(R.style.DialogAnim_Bottom);
        }

    }

    public int getDialogWidth() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Bottom dialogs span the full screen width and others take three quarters, e.g. a 1080 px
        // wide screen gives 810 px.
        return bottom ? dm.widthPixels : (int) (dm.widthPixels * 0.75);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wrapper gives createContentView a parent to inflate against, and the minimum width
        // keeps the content from shrinking below getDialogWidth.
        ViewGroup parent = new FrameLayout(getContext());
        View view = createContentView(parent);
        view.setMinimumWidth(getDialogWidth());
        parent.addView(view);
        setContentView(parent);
    }

    public abstract View createContentView(ViewGroup parent);
}
