/*
 * Abstract contract for types that convert to and from a string-keyed map; fromMap must return a
 * non-null BaseInfo.
 */
package com.dralabex.supermap.bookmark.bookmark;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class BaseInfo {
    @NotNull
    public abstract BaseInfo fromMap(@NotNull Map<String, ? extends Object> map);

    @NotNull
    public abstract Map<String, Object> toMap();
}
