/* Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), which is not served: a small pull-to-refresh layout written from the app's callers. */
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.NonNull;

/** What a header or footer may ask of the layout. */
public interface RefreshKernel {
    @NonNull
    RefreshLayout getRefreshLayout();

    /** Paints the area behind internal (its background colour). */
    RefreshKernel requestDrawBackgroundFor(@NonNull RefreshInternal internal, int backgroundColor);

    /** Measures internal again (its height changed). */
    RefreshKernel requestRemeasureHeightFor(@NonNull RefreshInternal internal);

    RefreshKernel moveSpinner(int spinner, boolean isDragging);
}
