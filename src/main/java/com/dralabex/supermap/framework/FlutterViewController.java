/*
 * Hosts up to three Flutter views for a FragmentActivity, the main, page and homepage views, each
 * built by SuperFlutterView from one shared FlutterEngineGroup with launch parameters serialized
 * as JSON by buildJsonObject. The constructor loads config, registers for the activity's lifecycle
 * and blocks until the Flutter loader is ready, so it must run before any create method. Host
 * events such as activity results, permission results, resume, login changes and back presses are
 * forwarded to whichever views exist. Plugin intents are broadcast on every existing view's
 * channel. Map click listeners turn taps on map features into plugin intents or camera moves, and
 * releaseFlutter destroys the engines.
 */
package com.dralabex.supermap.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dralabex.map.location.service.db.LocationJobEntity;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.sdk.MapCommonInterface;
import com.dralabex.sdk.PoiInfo;
import com.dralabex.sdk.util.PoiHelper;
import com.dralabex.supermap.utils.ConfigUtil;
import com.dralabex.supermap.utils.FlutterUtil;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;

public class FlutterViewController implements LifecycleObserver {

    /**
     * Channel name given only to the main view; the homepage and page views both share
     * PAGE_CHANNEL below.
     */
    private static final String MAIN_CHANNEL = "com.dralabex.supermap/framework/main";
    private static final String PAGE_CHANNEL = "com.dralabex.supermap/framework/page";

    /**
     * Values written under "rootKey" in the launch JSON, telling the Dart side which root the view
     * is; MAIN also serves as the default entrypoint name.
     */
    public static final String HOMEPAGE = "homepage";

    public static final String MAIN = "main";

    public static final String PAGE = "page";

    /**
     * Base context of the hosting activity; config loading, the engine group and the Flutter
     * loader use its application context.
     */
    private final Context context;
    /**
     * Kept so onDestroy can unregister this observer from the same lifecycle it joined.
     */
    private FragmentActivity activity;
    /**
     * Each state stays null until its create method runs; most dispatch methods null-check them,
     * but hide, show and setMainFlutterViewVisible require the states they touch to exist.
     */
    private FlutterMainViewState mainState;
    private FlutterPageViewState pageState;
    private FlutterPageViewState homepageState;
    /**
     * Engines are held apart from the states so onRequestPermissionsResult and releaseFlutter can
     * reach them; releaseFlutter sets all three to null.
     */
    private FlutterEngine mainFlutterEngine;
    private FlutterEngine pageFlutterEngine;
    private FlutterEngine homePageFlutterEngine;
    private Callback callback;
    private ExclusiveAppComponent<Activity> exclusiveAppComponent;
    private SuperMapEventListener eventListener;
    private SuperFlutterView mainFlutterView;
    private HomePageEventListener homePageEventListener;
    private FlutterEngineGroup flutterEngineGroup;
    private MapViewEventListener mapViewEventListener;
    /**
     * Entrypoint name handed to SuperFlutterView.create for all three views; set it before
     * creating views, because views already created keep the name they were given.
     */
    private String mainDartFunctionName = MAIN;

    /**
     * Starts with no listeners; they can be supplied later through setEventListener.
     */
    public FlutterViewController(ExclusiveAppComponent<FragmentActivity> exclusiveAppComponent) {
        this(exclusiveAppComponent, null, null);
    }

    /**
     * Order matters: context must be set before ConfigUtil.loadConfig and the engine group lookup,
     * and initFlutterEngines runs last so the loader is ready before any view creates an engine.
     */
    public FlutterViewController(ExclusiveAppComponent<FragmentActivity> exclusiveAppComponent,
                                 SuperMapEventListener eventListener,
                                 MapViewEventListener mapViewEventListener) {
        this.eventListener = eventListener;
        this.mapViewEventListener = mapViewEventListener;
        context = exclusiveAppComponent.getAppComponent().getBaseContext();
        ConfigUtil.loadConfig(context);
        // Java generics are invariant, so the typed component is widened through the raw type;
        // this is an unchecked cast that keeps the same object.
        this.exclusiveAppComponent = (ExclusiveAppComponent<Activity>) (ExclusiveAppComponent) exclusiveAppComponent;
        this.activity = exclusiveAppComponent.getAppComponent();
        // After this, onResume and onDestroy below run on the activity's ON_RESUME and ON_DESTROY
        // events.
        activity.getLifecycle().addObserver(this);
        this.flutterEngineGroup = FlutterUtil.getFlutterEngineGroup(context.getApplicationContext());
        initFlutterEngines();
    }

    /**
     * Sizes are converted with SuperFlutterView.toLogicPixel before writing. Extras are put last,
     * so an extra whose key matches a built-in field such as "rootKey" replaces it, and under
     * org.json a null extra value removes that key. A JSONException is printed and whatever was
     * put so far is returned.
     */
    public static JSONObject buildJsonObject(Context context, int screenW, int screenH, int statusBarHeight, String rootKey, Map<String, Object> extras) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("screenWidth", SuperFlutterView.toLogicPixel(context, screenW));
            jsonObject.put("screenHeight", SuperFlutterView.toLogicPixel(context, screenH));
            jsonObject.put("statusBarHeight", SuperFlutterView.toLogicPixel(context, statusBarHeight));
            jsonObject.put("isTestMode", FlutterUtil.isTestEnv());
            jsonObject.put("version", ConfigUtil.getVersionName() + "-" + ConfigUtil.getVersionCode());
            jsonObject.put("rootKey", rootKey);
            // Map style comes from shared preferences and falls back to "amap" when none is
            // stored.
            jsonObject.put("mapStyleType", AppSp.getString("map_style_type", "amap"));
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    jsonObject.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * startInitialization begins loading and ensureInitializationComplete blocks the calling
     * thread until it finishes, so engines created afterwards find the Flutter runtime ready.
     */
    private void initFlutterEngines() {
        FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader();
        flutterLoader.startInitialization(context.getApplicationContext());
        flutterLoader.ensureInitializationComplete(context.getApplicationContext(), null);
    }

    /**
     * Clears the handlers of two plugin channels and the accessibility handler, detaches platform
     * views, then destroys the engine. Every exception is swallowed, including the
     * NullPointerException a null engine raises at getDartExecutor, so releaseFlutter can pass
     * engines whose views were never created.
     */
    private void releaseFlutterEngine(FlutterEngine flutterEngine) {
        try {
            BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
            String[] channelsList = new String[]{"plugins.lykhonis.com/image_crop", "multi_image_picker"};
            for (String channel : channelsList) {
                binaryMessenger.setMessageHandler(channel, null);
            }
            flutterEngine.getAccessibilityChannel().setAccessibilityMessageHandler(null);
            flutterEngine.getPlatformViewsController().onDetachedFromJNI();
            flutterEngine.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Same as the overload below with no extras.
     */
    public void createDoubleViews(FragmentActivity activity, final ViewGroup rootView, int height, int width, int statusBarHeight, SuperFlutterView.InitCallback initCallback) {
        createDoubleViews(activity, rootView, height, width, statusBarHeight, null, initCallback);
    }

    /**
     * The main view goes into rootView, while the page view is created without a root view and so
     * is not added here; FlutterPageViewState receives isAddAsView true. Both views share the same
     * initCallback.
     */
    public void createDoubleViews(FragmentActivity activity, final ViewGroup rootView, int height, int width, int statusBarHeight, Map<String, Object> extras, SuperFlutterView.InitCallback initCallback) {
        createMainView(activity, rootView, height, width, statusBarHeight, extras, initCallback);
        createPageView(activity, height, width, statusBarHeight, extras, initCallback);
    }

    public void createHomepageView(FragmentActivity activity, final ViewGroup rootView,
                                   int height, int width, int statusBarHeight,
                                   HomePageEventListener homePageEventListener,
                                   FirstFrameListener firstFrameListener, Map<String, Object> extras, SuperFlutterView.InitCallback initCallback) {
        // Defaults the render mode to RenderMode.surface.
        createHomepageView(activity, rootView, RenderMode.surface,
                height, width, statusBarHeight,
                homePageEventListener, firstFrameListener, extras, initCallback);
    }

    /**
     * Builds the JSON with rootKey HOMEPAGE and creates the view on PAGE_CHANNEL. The listener is
     * stored so homePageEventListener() can return it, and the first-frame listener is wired only
     * to onFlutterUiDisplayed, so it fires when the UI first shows and ignores the UI being
     * hidden.
     */
    public void createHomepageView(FragmentActivity activity, final ViewGroup rootView,
                                   RenderMode renderMode,
                                   int height, int width, int statusBarHeight,
                                   HomePageEventListener homePageEventListener,
                                   final FirstFrameListener firstFrameListener,
                                   Map<String, Object> extras, SuperFlutterView.InitCallback initCallback) {
        JSONObject jsonObject = buildJsonObject(activity, height, width, statusBarHeight, HOMEPAGE, extras);
        this.homePageEventListener = homePageEventListener;
        SuperFlutterView homepageFlutterView = SuperFlutterView.create(activity, renderMode, jsonObject.toString(), PAGE_CHANNEL, flutterEngineGroup,
                mainDartFunctionName);
        homePageFlutterEngine = homepageFlutterView.getFlutterEngine();
        homepageFlutterView.setInitCallback(initCallback);

        if (firstFrameListener != null) {
            homepageFlutterView.addOnFirstFrameRenderedListener(new FlutterUiDisplayListener() {
                @Override
                public void onFlutterUiDisplayed() {
                    firstFrameListener.onFirstFrame();
                }

                @Override
                public void onFlutterUiNoLongerDisplayed() {

                }
            });
        }
        // The homepage state gets no activity and isAddAsView false, because the view is added to
        // rootView directly on the next line.
        homepageState = new FlutterPageViewState(null, homepageFlutterView, this, false);
        rootView.addView(homepageFlutterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Same as the overload below with no extras.
     */
    public void createMainView(FragmentActivity activity, final ViewGroup rootView, int height, int width, int statusBarHeight, SuperFlutterView.InitCallback initCallback) {
        createMainView(activity, rootView, height, width, statusBarHeight, null, initCallback);
    }

    /**
     * Defaults the render mode to RenderMode.surface.
     */
    public void createMainView(FragmentActivity activity, final ViewGroup rootView, int height, int width, int statusBarHeight, Map<String, Object> extras, SuperFlutterView.InitCallback initCallback) {
        createMainView(activity, rootView, RenderMode.surface, height, width, statusBarHeight, extras, initCallback);
    }

    public void createMainView(FragmentActivity activity, final ViewGroup rootView, RenderMode renderMode, int screenW, int screenH,
                               int statusBarHeight, Map<String, Object> extras, SuperFlutterView.InitCallback initCallback) {
        // The main view's JSON carries rootKey MAIN and the view talks on MAIN_CHANNEL. The view
        // is kept in mainFlutterView so onMapViewVisibleChange can toggle its method handling.
        JSONObject jsonObject = buildJsonObject(activity, screenW, screenH, statusBarHeight, MAIN, extras);
        mainFlutterView = SuperFlutterView.create(activity, RenderMode.texture, jsonObject.toString(), MAIN_CHANNEL, flutterEngineGroup,
                mainDartFunctionName);
        mainFlutterEngine = mainFlutterView.getFlutterEngine();
        mainFlutterView.setInitCallback(initCallback);
        // Later calls reach the main view through mainState.fv.
        mainState = new FlutterMainViewState(mainFlutterView, this);
        rootView.addView(mainFlutterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * No extras and no init callback.
     */
    public void createPageView(FragmentActivity activity, int screenW, int screenH, int statusBarHeight) {
        createPageView(activity, screenW, screenH, statusBarHeight, null, null);
    }

    public void createPageView(FragmentActivity activity, int screenW, int screenH, int statusBarHeight, Map<String, Object> extras, SuperFlutterView.InitCallback initCallback) {
        createPageView(activity, RenderMode.surface, screenW, screenH, statusBarHeight, extras, initCallback);
    }

    /**
     * Passes a null root view, so the page view is not attached here.
     */
    public void createPageView(FragmentActivity activity, RenderMode renderMode, int screenW, int screenH, int statusBarHeight, Map<String, Object> extras, SuperFlutterView.InitCallback initCallback) {
        createPageView(activity, null, renderMode, screenW, screenH, statusBarHeight, extras, initCallback);
    }

    /**
     * With rootView null the view is left for FlutterPageViewState to place, signalled by
     * isAddAsView true; otherwise it fills rootView. Immersion is on only for a positive status
     * bar height, e.g. 24 gives true and 0 gives false.
     */
    public void createPageView(FragmentActivity activity, final ViewGroup rootView, RenderMode renderMode, int screenW, int screenH, int statusBarHeight, Map<String, Object> extras, SuperFlutterView.InitCallback initCallback) {
        JSONObject jsonObject = buildJsonObject(activity, screenW, screenH, statusBarHeight, PAGE, extras);
        SuperFlutterView mPageFlutterView = SuperFlutterView.create(activity, RenderMode.surface, jsonObject.toString(), PAGE_CHANNEL, flutterEngineGroup,
                mainDartFunctionName);
        pageFlutterEngine = mPageFlutterView.getFlutterEngine();
        mPageFlutterView.setInitCallback(initCallback);
        boolean isAddAsView = rootView == null;
        pageState = new FlutterPageViewState(activity, mPageFlutterView, this, isAddAsView);
        pageState.setImmersion(statusBarHeight > 0);
        if (rootView != null) {
            rootView.addView(mPageFlutterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Invokes "handlePluginIntent" with the same object on each existing view's channel, in the
     * order main, page, homepage; views not yet created are skipped.
     */
    public void dispatchPluginIntent(Object object) {
        if (mainState != null) {
            mainState.fv.channel.invokeMethod("handlePluginIntent", object);
        }
        if (pageState != null) {
            pageState.fv.channel.invokeMethod("handlePluginIntent", object);
        }
        if (homepageState != null) {
            homepageState.fv.channel.invokeMethod("handlePluginIntent", object);
        }
    }

    public SuperMapEventListener eventListener() {
        return eventListener;
    }

    /**
     * Replaces both listeners at once; either argument may be null.
     */
    public void setEventListener(SuperMapEventListener eventListener, MapViewEventListener mapViewEventListener) {
        this.eventListener = eventListener;
        this.mapViewEventListener = mapViewEventListener;
    }

    public MapViewEventListener mapEventListener() {
        return mapViewEventListener;
    }

    public HomePageEventListener homePageEventListener() {
        return homePageEventListener;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMainDartFunctionName(String mainDartFunctionName) {
        this.mainDartFunctionName = mainDartFunctionName;
    }

    /**
     * Stored on the main and page states only; the homepage state does not receive the margin.
     */
    public void setTopicBarBottomMargin(double topicBarBottomMargin) {
        if (mainState != null) {
            mainState.mTopicBarBottomMargin = topicBarBottomMargin;
        }
        if (pageState != null) {
            pageState.mTopicBarBottomMargin = topicBarBottomMargin;
        }
    }

    public FlutterMainViewState mainViewState() {
        return mainState;
    }

    public FlutterPageViewState pageViewState() {
        return pageState;
    }

    public FlutterPageViewState homepageViewState() {
        return homepageState;
    }

    /**
     * Each existing engine's activity control surface receives the result, in the order homepage,
     * main, page; no single engine consumes it for the others.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ActivityControlSurface mainActivityControlSurface = mainState != null ? mainState.fv.getFlutterEngine().getActivityControlSurface() : null;
        ActivityControlSurface pageActivityControlSurface = pageState != null ? pageState.fv.getFlutterEngine().getActivityControlSurface() : null;
        ActivityControlSurface homepageActivityControlSurface = homepageState != null ? homepageState.fv.getFlutterEngine().getActivityControlSurface() : null;
        if (homepageActivityControlSurface != null) {
            homepageActivityControlSurface.onActivityResult(requestCode, resultCode, data);
        }
        if (mainActivityControlSurface != null) {
            mainActivityControlSurface.onActivityResult(requestCode, resultCode, data);
        }
        if (pageActivityControlSurface != null) {
            pageActivityControlSurface.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called through the lifecycle observer on ON_RESUME; brings each existing view state to the
     * foreground, homepage first.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (homepageState != null) {
            homepageState.onForeground();
        }
        if (mainState != null) {
            mainState.onForeground();
        }
        if (pageState != null) {
            pageState.onForeground();
        }
    }

    /**
     * Uses the engine fields rather than the states, so after releaseFlutter nulls them no
     * permission result is forwarded.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mainFlutterEngine != null) {
            mainFlutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (pageFlutterEngine != null) {
            pageFlutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (homePageFlutterEngine != null) {
            homePageFlutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Notifies the page view and then the main view; the homepage view is not told of login
     * changes here.
     */
    @Keep
    public void onLoginStateChange(boolean isLogin) {
        if (pageState != null) {
            pageState.onLoginStateChange(isLogin);
        }
        if (mainState != null) {
            mainState.onLoginStateChange(isLogin);
        }
    }

    /**
     * Sends to the existing views without asking for a new page.
     */
    public void sendPluginIntent(PluginIntent pluginIntent) {
        sendPluginIntent(pluginIntent, false);
    }

    /**
     * Wraps the intent's map under "data" with the "newPage" flag and broadcasts it, e.g. {data:
     * {...}, newPage: false}.
     */
    public void sendPluginIntent(PluginIntent pluginIntent, boolean openNewPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", pluginIntent.toMap());
        map.put("newPage", openNewPage);
        dispatchPluginIntent(map);
    }

    /**
     * Only unregisters the observer; the engines are torn down separately through releaseFlutter.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        activity.getLifecycle().removeObserver(this);
    }

    public void showMapView() {
        onMapViewVisibleChange(true);
    }

    public void hideMapView() {
        onMapViewVisibleChange(false);
    }

    /**
     * Hiding the map sets stop-method-handle on the main view, showing clears it; the new
     * visibility is then broadcast to every view as a framework intent with {"visible": visible}.
     */
    public void onMapViewVisibleChange(boolean visible) {
        if (mainFlutterView != null) {
            mainFlutterView.setStopMethodHandle(!visible);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("visible", visible);
        PluginIntent pluginIntent = new PluginIntent(PluginIntent.frameworkUri("onMapViewVisibleChange"), null, map, null);
        sendPluginIntent(pluginIntent);
    }

    /**
     * Broadcasts the logo visibility as a framework intent with {"visible": visible}.
     */
    public void onAmapLogoVisibleChanged(boolean visible) {
        Map<String, Object> map = new HashMap<>();
        map.put("visible", visible);
        PluginIntent pluginIntent = new PluginIntent(PluginIntent.frameworkUri("map_onVisibleAmapLogoChange"), null, map, null);
        sendPluginIntent(pluginIntent);
    }

    /**
     * Uses INVISIBLE rather than GONE so the view keeps its layout space; a view already not
     * visible is left alone.
     */
    private void hide(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void show(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires both the main and page views to have been created.
     */
    public void hide() {
        hide(mainState.fv);
        hide(pageState.fv);
    }

    public void show() {
        show(mainState.fv);
        show(pageState.fv);
    }

    /**
     * Requires the main view to have been created.
     */
    @Keep
    public void setMainFlutterViewVisible(boolean visible) {
        mainState.fv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns whether the main view handled the back press; false when there is no main view.
     */
    public boolean onMainBackPressed() {
        if (mainState != null) {
            return mainState.fv.onBackPressed();

        }
        return false;
    }

    public boolean onHomepageBackPressed() {
        if (homepageState != null) {
            return homepageState.fv.onBackPressed();
        }
        return false;
    }

    public boolean onPageBackPressed() {
        if (pageState != null) {
            return pageState.fv.onBackPressed();
        }
        return false;
    }

    /**
     * Gives the page view the first chance, then the main view, and returns true at the first one
     * that handles it; views that are not visible are skipped, so with neither visible the result
     * is false.
     */
    public boolean onMapViewBackPressed() {
        if (pageState != null && pageState.fv.getVisibility() == View.VISIBLE) {
            if (pageState.fv.onBackPressed()) {
                return true;
            }
        }
        if (mainState != null && mainState.fv.getVisibility() == View.VISIBLE) {
            if (mainState.fv.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the main view holds topic selection.
     */
    @Keep
    public void unSelectTopic() {
        if (mainState != null) {
            mainState.unSelectTopic();
        }
    }

    /**
     * Only the page view's stack is popped.
     */
    @Keep
    public void topViewPopAll() {
        if (pageState != null) {
            pageState.popAll();
        }
    }

    public interface Callback {
        void initThirdSDK();
    }

    /**
     * Each listener returns true when it handled the tap; under MapLibre's OnMapClickListener
     * contract a true return consumes the click, so this order sets priority: topic data,
     * bookmarks, city and country icons, intent POIs, raster POIs, then a last listener that
     * always returns false.
     */
    public void registerOnMapClickForStandalone() {
        MapController.map().addOnMapClickListener(onMapClickListenerForTopicData);
        MapController.map().addOnMapClickListener(onMapClickListenerForBookmarkPoint);
        MapController.map().addOnMapClickListener(onMapClickListenerForTTIcon);
        MapController.map().addOnMapClickListener(onMapClickListenerForIntentPOI);
        MapController.map().addOnMapClickListener(onMapClickListenerForRasterPOI);
        MapController.map().addOnMapClickListener(latLng -> {
            // The debug toast appears only when the APK is debuggable and the config debug flag is
            // on.
            if (ConfigUtil.isApkDebuggable(context) && ConfigUtil.isIsDebug()) {
                Toast.makeText(context, "fallback 给地图处理", Toast.LENGTH_SHORT).show();
            }
            return false;
        });
    }

    /**
     * Delegates to the main view state; without a main view the tap is passed on.
     */
    public MapLibreMap.OnMapClickListener onMapClickListenerForTopicData = latLng -> {
        if (mainState != null) {
            return mainState.onMapClick(latLng);
        }
        return false;
    };

    /**
     * Projects the tap to a screen point and queries rendered Point features in the city, country
     * and recommended-city layers. City and recommended-city taps fly to zoom 10; a country tap
     * zooms in four levels from the current zoom, e.g. 3 becomes 7. The camera targets the tapped
     * coordinate, and the first feature with a matching category ends the loop.
     */
    public MapLibreMap.OnMapClickListener onMapClickListenerForTTIcon = latLng -> {
        // handle city, country and recommended city icons
        MapCommonInterface mapCommonInterface = MapController.map();
        PointF screenPoint = mapCommonInterface.getMapCtrl().getProjection().toScreenLocation(latLng);
        for (Feature feature : mapCommonInterface.getMapCtrl().queryRenderedFeatures(screenPoint, Expression.eq(Expression.geometryType(), "Point"), "poi-tt_icon-city", "poi-tt_icon-country", "poi-recomcity")) {
            String poiCategory = feature.getStringProperty("category_type");
            if (!TextUtils.isEmpty(poiCategory)) {
                boolean isCity = TextUtils.equals(poiCategory, "tt_icon-city");
                boolean isCountry = TextUtils.equals(poiCategory, "tt_icon-country");
                // Recommended cities match by prefix, so any category starting with
                // "tt_amenity-recomcity" counts.
                boolean isRecomCity = poiCategory.startsWith("tt_amenity-recomcity");

                if (isCity) {
                    mapCommonInterface.flyTo(latLng.getLatitude(), latLng.getLongitude(), 10.0);
                    return true;
                } else if (isCountry) {
                    mapCommonInterface.flyTo(latLng.getLatitude(), latLng.getLongitude(), mapCommonInterface.getZoom() + 4);
                    return true;
                } else if (isRecomCity) {
                    mapCommonInterface.flyTo(latLng.getLatitude(), latLng.getLongitude(), 10.0);
                    return true;
                }
            }
        }
        return false;
    };

    /**
     * Uses the main view's context when it exists, else the controller's context, for
     * PoiHelper.findPoi. Type 1 maps to "/poi/attractions" and type 3 to "/poi/hotel"; any other
     * type leaves schemaUrl null, so the tap falls through and returns false.
     */
    public MapLibreMap.OnMapClickListener onMapClickListenerForIntentPOI = latLng -> {
        List<Feature> poiList = MapController.map().getFeaturesAtPosition(latLng);
        PoiInfo selected = PoiHelper.findPoi(mainState != null ? mainState.fv.getContext() : FlutterViewController.this.context, poiList, latLng.getLatitude(), latLng.getLongitude());
        if (selected != null) {
            int poiType = PoiHelper.getPoiType(selected);
            String schemaUrl = null;
            switch (poiType) {
                case 1:
                    schemaUrl = "/poi/attractions";
                    break;
                case 3:
                    schemaUrl = "/poi/hotel";
                    break;
            }

            if (!TextUtils.isEmpty(schemaUrl)) {
                double lat = selected.getLatitude();
                double lng = selected.getLongitude();
                // Keys are filled from the PoiInfo getters as written; the pin marker uses the
                // POI's own coordinates rather than the tapped ones.
                Map<String, Object> data = new HashMap<>();
                data.put("cn_name", selected.getCategory());
                data.put("en_name", selected.getAddress());
                data.put("poiId", selected.getId());
                data.put("lat", lat);
                data.put("lng", lng);
                data.put("source", "");
                PluginIntent intent = new PluginIntent(PluginIntent.superMapUri(schemaUrl), null, data, null);
                sendPluginIntent(intent);
                MapController.map().addPinMarker(lat, lng);
                return true;
            }
        }
        return false;
    };

    /**
     * The first Point feature that is either a bookmark (type property "bookmark",
     * case-insensitive) or a cluster sends its GeoJSON to "/bookmark"; non-point features are
     * skipped.
     */
    public MapLibreMap.OnMapClickListener onMapClickListenerForBookmarkPoint = latLng -> {
        List<Feature> poiList = MapController.map().getFeaturesAtPosition(latLng);
        for (Feature poi : poiList) {
            String type = poi.geometry().type();
            if ("Point".equalsIgnoreCase(type) && "bookmark".equalsIgnoreCase(poi.getStringProperty("type"))) {
                Map<String, Object> data = new HashMap<>();
                data.put("feature", poi.toJson());
                PluginIntent pluginIntent = new PluginIntent(PluginIntent.superMapUri("/bookmark"), null, data, null);
                sendPluginIntent(pluginIntent);
                return true;
            } else if ("Point".equalsIgnoreCase(type) && poi.hasProperty("cluster") && poi.getBooleanProperty("cluster")) {
                Map<String, Object> data = new HashMap<>();
                data.put("feature", poi.toJson());
                PluginIntent pluginIntent = new PluginIntent(PluginIntent.superMapUri("/bookmark"), null, data, null);
                sendPluginIntent(pluginIntent);
                return true;
            }
        }
        return false;
    };

    /**
     * Acts only inside the mainland area. Satellite style is checked first with zoom above 3, then
     * the AMap style with zoom above 9. E.g. zoom 8 with satellite off and AMap on leaves source
     * empty and returns false, while zoom 10 sends source "amap".
     */
    public MapLibreMap.OnMapClickListener onMapClickListenerForRasterPOI = latLng -> {
        double lat = latLng.getLatitude();
        double lng = latLng.getLongitude();
        if (MapController.get().isInsideMainland(latLng)) {
            double zoom = MapController.map().getCameraPosition().zoom;
            String source = "";
            if (zoom > 3 && MapController.get().isSatelliteStyleEnabled()) {
                source = "google";
            } else if (zoom > 9 && MapController.get().isAMapStyleEnabled()) {
                source = "amap";
            }
            if (!TextUtils.isEmpty(source)) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "raster");
                data.put("lat", lat);
                data.put("lng", lng);
                data.put("zoom", zoom);
                data.put("source", source);
                PluginIntent intent = new PluginIntent(PluginIntent.superMapUri("poi/default"), null, data, null);
                sendPluginIntent(intent);
                return true;
            }
        }
        return false;
    };

    /**
     * Releases all three engines, tolerating ones never created, and nulls the engine fields; the
     * view state fields are not cleared.
     */
    public void releaseFlutter() {
        releaseFlutterEngine(mainFlutterEngine);
        releaseFlutterEngine(pageFlutterEngine);
        releaseFlutterEngine(homePageFlutterEngine);
        mainFlutterEngine = null;
        pageFlutterEngine = null;
        homePageFlutterEngine = null;
    }

    /**
     * onAlreadyCreated defaults to doing nothing, so implementers must supply only created();
     * instances are handed to HomePageEventListener.openMap.
     */
    public static abstract class MainViewCreateListener {

        public void onAlreadyCreated() {
        }

        public abstract void created();
    }

    /**
     * Host-side callbacks the Flutter views rely on. Methods that take a MethodChannel.Result
     * receive the Flutter-side reply object. Only setZZCTabBarVisibility and returnChooseRegion
     * have empty default bodies; every other method must be implemented.
     */
    public static abstract class SuperMapEventListener {
        public abstract void eventReport(String event, JSONObject param);

        public abstract void setLocationComponentEnabled(boolean enabled);

        public abstract void getUserLocation(MethodChannel.Result result);

        public abstract void addPin(double lat, double lng);

        public abstract void openWebView(String url, Map<String, String> headers, Map<String, Object> options, boolean openExternal);

        public abstract void onShare(Map<String, String> shareItems);

        public abstract void launchMiniProgram(String userName, String path, int releaseType);

        public abstract void isLogin(MethodChannel.Result result);

        public abstract void onLogin(String from);

        public abstract void queryLoginUserId(MethodChannel.Result result);

        public abstract void queryLoginCookies(MethodChannel.Result result);

        public abstract void queryLoginUserInfo(MethodChannel.Result result);

        public abstract void queryLoginPlatformInfo(MethodChannel.Result result);

        public abstract void isBindWeChat(MethodChannel.Result result);

        public abstract void bindWeChat(MethodChannel.Result result);

        public abstract void onOpenNativePoiPopup(LatLng latLng);

        public abstract void onSetFavorite(boolean favorite, LatLng location, @Nullable String poiName, int poiId, int poiType, boolean showAlert, MethodChannel.Result result);

        public abstract void isPoiFavourite(String poiName, LatLng location, MethodChannel.Result result);

        public abstract void onNavigateFrom(LatLng latLng);

        public abstract void onNavigateTo(LatLng latLng, int poiId, int poiType, String poiName);

        public abstract void checkAppInstalled(MethodChannel.Result result, String packageName);

        public abstract void setStatusBarDarkTheme(boolean darkTheme);

        public abstract void saveImageToGallery(byte[] imageData);

        public abstract void openPageByScheme(String scheme);

        public abstract void wxPreEntrust(String jsonString, MethodChannel.Result result);

        public abstract void showNotification(String title, int id, String message, String channel);

        public abstract void openIntent(String action, String data, String packageName, int flag);

        public abstract void getUserAgent(MethodChannel.Result result);

        public abstract void openAskCard(Map<String, Object> askCard);

        public abstract void call(String phoneNumber);

        public abstract void poiPageDidPop(Map<String, Object> poiDetailMap);

        public abstract void onQueryPoiFromNative(int poiId, int poiType, boolean offline, MethodChannel.Result result);

        public abstract void getPoiFavorites(MethodChannel.Result result);

        public void setZZCTabBarVisibility(boolean visibility) {
        }

        public void returnChooseRegion(String id, List<Map<String, Object>> regions) {
        }

        public abstract void updateLocationJob(String activityId, int jobType, int status);

        public abstract void updateLocationJobs(List<LocationJobEntity> jobs);

        public abstract void stopLocationJob(String jobId);

        public abstract void onTopicBarRectChange(RectF rectF);

        public abstract void topicSelected(boolean hasSelect);
    }

    /**
     * Stored through the constructor or setEventListener and exposed by mapEventListener().
     */
    public interface MapViewEventListener {
        void onTapPoi(String jsonString);

        void closeMap();
    }

    /**
     * Invoked from onFlutterUiDisplayed when the homepage view first shows its UI.
     */
    public interface FirstFrameListener {
        void onFirstFrame();
    }

    /**
     * Stored by createHomepageView and exposed by homePageEventListener().
     */
    public interface HomePageEventListener {
        void closeHomePage();

        void openMap(MainViewCreateListener listener);
    }
}
