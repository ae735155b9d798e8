/*
 * Casts any object to Toast.Callback, throwing ClassCastException for other types.
 */
package ui.toast;

import android.widget.Toast;

public final class ToastCallbackCaster {
    public static Toast.Callback asToastCallback(Object callback) {
        return (Toast.Callback) callback;
    }
}
