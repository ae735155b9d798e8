/*
 * Lets a host expose and replace its PluginManager, which may be null.
 */
package io.flutter.plugins;

import org.jetbrains.annotations.Nullable;

public interface IFlutterHost {
    @Nullable
    PluginManager getPluginManager();

    void setPluginManager(@Nullable PluginManager pluginManager);
}
