// Stand-in for GuideView (com.binioter.guideview, not served): a view shown beside the
// highlighted target of a guide. Anchor: 1 left, 2 right, 3 top, 4 bottom, 5 over the target;
// fit position: 16 start, 32 end, 48 centre.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {

    int ANCHOR_LEFT = 1;
    int ANCHOR_RIGHT = 2;
    int ANCHOR_TOP = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;
    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
