/*
 * Prepares the map engine: on first install it copies a bundled offline database from assets to
 * the offline database path, then starts the engine with a tile-request interceptor.
 */
package com.dralabex.supermap.framework;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dralabex.module.common.file.FileUtils;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.sdk.MapboxUtils;
import com.dralabex.sdk.DralabexMapBox;

public class MapboxInitializer {
    public static void init(Context context, @Nullable String accessToken) {
        if (AppSp.getFirstInstall()) {
            FileUtils.copyAssetToPath("standalone_mbgl_offline.db", MapboxUtils.getOfflineDbPath(context));
        }

        DralabexMapBox.init(context,
                null,
                new MapboxUtils.TileCallInterceptor(context));
    }
}
