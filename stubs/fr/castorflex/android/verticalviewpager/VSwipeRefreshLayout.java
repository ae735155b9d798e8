/*
 * Stand-in for the VerticalViewPager library's refresh layout (fr.castorflex), written from its
 * callers in com.calneno.shortvideo: the AndroidX SwipeRefreshLayout, whose pull-down gesture and
 * OnRefreshListener are what the callers use.
 */
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VSwipeRefreshLayout extends SwipeRefreshLayout {

    public VSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
