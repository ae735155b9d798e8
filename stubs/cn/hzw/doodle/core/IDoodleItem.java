// Stand-in for the Doodle library (cn.hzw.doodle), which is not served: one mark drawn on the picture.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {
    /** Draws the item in picture coordinates. */
    void draw(Canvas canvas);
}
