// Stand-in for com.yhao.floatwindow (JitPack only, not served): a floating view handle.
package com.yhao.floatwindow;

import android.view.View;

public abstract class IFloatWindow {
    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    public abstract View getView();
}
