/*
 * Maps a loading-back style, or a numeric navigation level, to the back button's drawable, and
 * picks the matching close icon instead when showClose is set.
 */
package com.zentaFen.feature.browser;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.zentaFen.R;

import org.apache.cordova.browser.ui.LoadingBackStyle;

final class BrowserBackButtonPresentation {

    public BrowserBackButtonPresentation() {
    }

    @DrawableRes
    public static int iconForStyle(@NonNull LoadingBackStyle style, boolean showClose) {
        switch (style) {
            case BLACK:
                return showClose ? R.drawable.browser_black_closed : R.drawable.selector_icon_back;
            case WHITE:
                return showClose ? R.drawable.browser_white_closed : R.drawable.selector_icon_back_white;
            case WHITE_WITH_BACKGROUND:
                return showClose ? R.drawable.browser_black_closed_bg_new : R.drawable.selector_icon_back_white_with_bg_new;
            default:
                // Every style other than the three handled ones lands here and throws, so callers
                // must rule out such styles before asking for an icon.
                throw new IllegalArgumentException("HIDDEN has no drawable");
        }
    }

    @DrawableRes
    public static int iconForLevel(int navLevel, boolean showClose) {
        // Level 2 gives the black pair and level 1 the white pair. Level 0, 3, a negative value or
        // any other number gets the white-with-background pair.
        switch (navLevel) {
            case 2:
                return showClose ? R.drawable.browser_black_closed : R.drawable.selector_icon_back;
            case 1:
                return showClose ? R.drawable.browser_white_closed : R.drawable.selector_icon_back_white;
            default:
                return showClose ? R.drawable.browser_black_closed_bg_new : R.drawable.selector_icon_back_white_with_bg_new;
        }
    }
}
