// Stand-in for the Doodle library (cn.hzw.doodle), which is not served: callbacks of a DoodleView.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {
    /** The view has been laid out and can be drawn on. */
    void onReady(IDoodle doodle);

    /** save() produced the picture with the marks drawn in; run callback when done with it. */
    void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback);
}
