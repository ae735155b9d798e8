/*
 * Builds MapLibre symbol options for car shops and landmarks and adds them to a SymbolManager,
 * loading remote icons first when needed. Both create methods attach a JSON data object holding a
 * type constant and the serialized model, and pick an icon: the shop's logo value or the
 * landmark's icon name. addSymbol creates the symbol at once when the icon is a local style image
 * or an already registered URL. Otherwise it loads the URL with Glide, registers the image under a
 * derived name, and creates the symbol in the load callback. registerNailIcons must run on a
 * loaded style before landmark symbols that use the nail names are created.
 */
package com.zentaFen.feature.landmark.marker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentaFen.R;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataCarShopInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.calneno.common.util.EncryptUtils;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.plugins.annotation.SymbolManager;
import org.maplibre.android.plugins.annotation.SymbolOptions;

public class SymbolOptionsFactory {

    /**
     * Style image names for the three nail drawables; NAIL_VIEW_ICON equals the default icon name
     * that landmark models carry.
     */
    public static final String NAIL_VIEW_ICON = "landmark_choose_map_nail_view";
    public static final String NAIL_AIRPORT_ICON = "landmark_choose_map_nail_airport";
    public static final String NAIL_SELECT_ICON = "landmark_choose_map_nail_select";

    /**
     * Values written under the data object's type key, so a symbol's data tells a car shop from a
     * landmark.
     */
    public static final String CAR_SHOP_SYMBOL_TYPE = "symbol_type_car_shop";
    public static final String LAND_MARK_SYMBOL_TYPE = "symbol_type_land_mark";

    /**
     * Shared across all maps and calls: maps a remote icon URL to the style image name it was
     * registered under, and is filled only after a Glide load completes.
     */
    public static final ArrayMap<String, String> iconNameByUrl = new ArrayMap<>();
    public static final Gson gson = new Gson();

    /**
     * Receives the created symbol; for remote icons this happens later, from the image load
     * callback, not before addSymbol returns.
     */
    public interface OnAddSymbolCallback {
        void onSymbolAdded(Symbol symbol);
    }

    /**
     * Calls getStyle() directly, so the map style must already be loaded.
     */
    public static void registerNailIcons(Context context, MapLibreMap map) {
        map.getStyle().addImage(NAIL_VIEW_ICON, context.getResources().getDrawable(R.drawable.landmark_choose_map_nail_view));
        map.getStyle().addImage(NAIL_AIRPORT_ICON, context.getResources().getDrawable(R.drawable.landmark_choose_map_nail_airport));
        map.getStyle().addImage(NAIL_SELECT_ICON, context.getResources().getDrawable(R.drawable.landmark_choose_map_nail_select));
    }

    @UiThread
    public static void addSymbol(Context context, MapLibreMap map, SymbolManager manager, SymbolOptions symbolOptions, @Nullable OnAddSymbolCallback callback) {
        String icon = symbolOptions.getIconImage();
        // Only icon values starting with http are treated as remote; any other value is passed
        // through as an image name the style must already hold.
        if (icon.startsWith("http")) {

            String iconName = iconNameByUrl.get(icon);
            // A cached name is reused only if the current style still has that image; otherwise
            // the URL is loaded again and registered again.
            if (TextUtils.isEmpty(iconName) || map.getStyle().getImage(iconName) == null) {
                // Remote icon not registered yet: load it, register it with the style, then add the symbol
                Glide.with(context).load(icon)
                        .override(82, 42)
                        .centerCrop()
                        .transform(new SymbolImageBackgroundTransformation(context.getApplicationContext()))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                // Style image name derived from the URL through EncryptUtils and
                                // cached, so later symbols with the same URL skip the load.
                                String iconName = EncryptUtils.encrypt(icon);
                                iconNameByUrl.put(icon, iconName);
                                map.getStyle().addImage(iconName, resource);

                                // withIconImage also changes the caller's options object, swapping
                                // the URL for the registered name before the symbol is created.
                                Symbol symbol = manager.create(symbolOptions.withIconImage(iconName));
                                if (callback != null) {
                                    callback.onSymbolAdded(symbol);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                // Returns with no symbol yet; creation and the callback wait for onResourceReady.
                return;
            } else {
                // Cache hit: swap the URL for the registered style image name and fall through to
                // create the symbol right away.
                symbolOptions.withIconImage(iconName);
            }
        }
        Symbol symbol = manager.create(symbolOptions);
        if (callback != null) {
            callback.onSymbolAdded(symbol);
        }
    }

    /**
     * Symbol of type {@link #CAR_SHOP_SYMBOL_TYPE}, drawn with the shop logo.
     */
    public static SymbolOptions createCarShopOptions(LandmarkChooseDataCarShopInfo carShopInfo) {

        // The whole shop model travels with the symbol as a JSON string under data, next to the
        // type tag.
        JsonObject extra = new JsonObject();
        extra.addProperty("type", CAR_SHOP_SYMBOL_TYPE);
        extra.addProperty("data", gson.toJson(carShopInfo));

        // The logo value becomes the icon image, so addSymbol loads it remotely when it is an http
        // URL.
        return new SymbolOptions()
                .withData(extra)
                .withIconImage(carShopInfo.logo)
                .withLatLng(carShopInfo.getLatLng());
    }

    /**
     * Symbol of type {@link #LAND_MARK_SYMBOL_TYPE}, enlarged when selected.
     */
    public static SymbolOptions createLandmarkOptions(LandmarkChooseDataLandmarkInfo landmarkInfo, boolean selected) {
        JsonObject extra = new JsonObject();
        extra.addProperty("type", LAND_MARK_SYMBOL_TYPE);
        extra.addProperty("data", gson.toJson(landmarkInfo));

        // Selected landmarks draw at 1.2 times the normal size, e.g. a 40 pixel nail becomes 48;
        // the icon name defaults to the view nail registered by registerNailIcons.
        return new SymbolOptions()
                .withData(extra)
                .withIconSize(selected ? 1.2f : 1.0f)
                .withIconImage(landmarkInfo.getMarkerIconName())
                .withLatLng(landmarkInfo.getLatLng());
    }
}
