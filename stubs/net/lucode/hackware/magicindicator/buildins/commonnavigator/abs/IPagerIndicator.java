// Stand-in for MagicIndicator (not served): the mark under the chosen tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {

    /** Marks the given title view, the one of the chosen page. */
    void onPageSelected(View titleView);
}
