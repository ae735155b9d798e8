/*
 * Implementers supply the two abstract kotlinCompat$ methods; the named setProperty and
 * receiveCommand defaults and the nullable-args variant only turn nullable inputs into non-null
 * ones with checkNotNull, which throws IllegalStateException on null, and then forward. @JvmName
 * fixes each method's JVM-level name, so callers resolving setProperty or receiveCommand reach
 * these forwarding defaults.
 */
package com.facebook.react.uimanager

import android.view.View
import com.facebook.react.bridge.ReadableArray

/**
 * Defines what a delegate for a view manager must expose: setting properties on a view and
 * receiving commands for it. The nullable overloads are kept for older callers and reject null
 * values before delegating.
 */
@Suppress("NOTHING_TO_INLINE", "INAPPLICABLE_JVM_NAME")
public interface ViewManagerDelegate<T : View> {
    /**
     * The fixed JVM name keeps this method apart from setProperty, whose parameters erase to the
     * same JVM types.
     */
    @JvmName("kotlinCompat\$setProperty")
    public fun `kotlinCompat$setProperty`(viewToUpdate: View, propName: String, value: Any?)

    @JvmName("kotlinCompat\$receiveCommand")
    public fun `kotlinCompat$receiveCommand`(root: View, commandId: String, args: ReadableArray)

    @Deprecated(
        message = "propName is not nullable, please update your method signature",
        replaceWith = ReplaceWith(expression = "setProperty(view, propName, value)"),
    )
    @JvmName("setProperty")
    public fun setProperty(view: T, propName: String?, value: Any?): Unit =
        `kotlinCompat$setProperty`(view, checkNotNull(propName), value)

    @Deprecated(
        message = "commandName is not nullable, please update your method signature",
        replaceWith = ReplaceWith(expression = "receiveCommand(view, commandName, args)"),
    )
    @JvmName("receiveCommand")
    public fun receiveCommand(view: T, commandName: String?, args: ReadableArray?) {
        `kotlinCompat$receiveCommand`(view, checkNotNull(commandName), checkNotNull(args))
    }

    @Suppress("deprecation")
    @Deprecated(
        message = "args is not nullable, please update your method signature",
        replaceWith = ReplaceWith(expression = "receiveCommand(view: T, commandName: String, args: ReadableArray)"),
    )
    @JvmName("kotlinCompat\$receiveCommandNullableArgs")
    public fun `kotlinCompat$receiveCommandNullableArgs`(view: View, commandName: String, args: ReadableArray?) {
        // view is typed as View rather than T, so any view is forwarded as is; only args is
        // null-checked.
        `kotlinCompat$receiveCommand`(view, commandName, checkNotNull(args))
    }
}
