// Stand-in for com.yhao.floatwindow (JitPack only, not served): keeps floating views by tag and
// shows them through the WindowManager of the context they were built with.
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {
    private static final Map<String, IFloatWindow> WINDOWS = new HashMap<>();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static IFloatWindow get(String tag) {
        return WINDOWS.get(tag);
    }

    public static void destroy(String tag) {
        IFloatWindow window = WINDOWS.remove(tag);
        if (window != null) {
            window.hide();
        }
    }

    public static class Builder {
        private final Context context;
        private String tag = "default_float_window_tag";
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int xType;
        private float xRatio;
        private int yType;
        private float yRatio;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** screenType 0 = a share of the screen width, 1 = of the height. */
        public Builder setX(int screenType, float ratio) {
            this.xType = screenType;
            this.xRatio = ratio;
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            this.yType = screenType;
            this.yRatio = ratio;
            return this;
        }

        public Builder setFilter(boolean show, Class<?>... activities) {
            return this;
        }

        public IFloatWindow build() {
            if (WINDOWS.containsKey(tag)) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.x = (int) ((xType == 0 ? dm.widthPixels : dm.heightPixels) * xRatio);
            lp.y = (int) ((yType == 0 ? dm.widthPixels : dm.heightPixels) * yRatio);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            IFloatWindow window = new IFloatWindow() {
                private boolean showing;

                @Override
                public void show() {
                    if (!showing) {
                        wm.addView(view, lp);
                        showing = true;
                    }
                }

                @Override
                public void hide() {
                    if (showing) {
                        wm.removeView(view);
                        showing = false;
                    }
                }

                @Override
                public boolean isShowing() {
                    return showing;
                }

                @Override
                public View getView() {
                    return view;
                }
            };
            WINDOWS.put(tag, window);
            return window;
        }
    }
}
