// Stand-in for the Doodle library (cn.hzw.doodle), which is not served: a drag on the view draws one shape item
// from where it starts to where it ends, in the view's current shape, colour and size.
package cn.hzw.doodle;

import android.view.MotionEvent;

public class DoodleOnTouchGestureListener {
    private final DoodleView doodle;
    private DoodleView.ShapeItem current;

    public DoodleOnTouchGestureListener(DoodleView doodle) {
        this.doodle = doodle;
    }

    boolean onTouch(MotionEvent event) {
        float x = doodle.toPictureX(event.getX());
        float y = doodle.toPictureY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = doodle.newItem(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.moveTo(x, y);
                    doodle.invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.moveTo(x, y);
                    if (current.hasLength()) {
                        doodle.addItem(current);
                    }
                    current = null;
                    doodle.invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                doodle.invalidate();
                return true;
            default:
                return false;
        }
    }

    DoodleView.ShapeItem getCurrent() {
        return current;
    }
}
