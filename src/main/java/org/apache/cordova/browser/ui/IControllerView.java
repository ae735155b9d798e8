package org.apache.cordova.browser.ui;

import android.content.Context;

/**
 * A screen (activity or fragment) that shows a web page through a controller.
 */
public interface IControllerView {

    /** The title to show for the page. */
    CharSequence getPageTitle(Context context);
}
