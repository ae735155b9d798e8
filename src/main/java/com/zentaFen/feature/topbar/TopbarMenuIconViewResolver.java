/*
 * Finds the ImageView behind a topbar menu view: the view itself, or the icon of a
 * TopbarIconLabelView. Any other view gives null.
 */
package com.zentaFen.feature.topbar;

import android.view.View;
import android.widget.ImageView;

public final class TopbarMenuIconViewResolver {

    public static ImageView resolveIconView(View menuItemView) {
        if (menuItemView instanceof ImageView) {
            return (ImageView) menuItemView;
        }
        if (menuItemView instanceof TopbarIconLabelView) {
            return ((TopbarIconLabelView) menuItemView).getIconView();
        }
        return null;
    }
}
