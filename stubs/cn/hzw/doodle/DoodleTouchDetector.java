// Stand-in for the Doodle library (cn.hzw.doodle), which is not served: passes a view's touches to its gesture listener.
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;

public class DoodleTouchDetector {
    private final DoodleOnTouchGestureListener listener;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
    }

    DoodleOnTouchGestureListener getListener() {
        return listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return listener.onTouch(event);
    }
}
