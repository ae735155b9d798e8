/*
 * Bridges a Flutter method channel to native app services and to a MapLibre map. The constructor
 * registers one handler object per channel method name on the view, and each handler unpacks that
 * call's arguments, acts, and answers through the result. Account, web, favorite, location-job and
 * device requests are forwarded to controller.eventListener(). Some of these handlers pass the
 * result on for the listener to answer later, while others reply success(null) at once. Map
 * handlers read or change MapController.get() and its current Style, using this class's private
 * helpers to build filters and camera updates. Traffic from native to Dart goes through
 * onForeground and onLoginStateChange on the view's channel, and through onMapVisibleRegionChange
 * as a plugin intent.
 */
package com.dralabex.supermap.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxgl.MapboxUtil;
import com.dralabex.map.location.service.db.LocationJobEntity;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.file.StrUtil;
import com.dralabex.supermap.utils.RootCheckerUtils;
import com.dralabex.supermap.utils.XposedCheckManager;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.Projection;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.PropertyValue;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.TileSet;
import org.maplibre.android.style.sources.VectorSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.Polygon;

/**
 * The handlers are inner, non-static classes, so each one reads fv, controller and the helper
 * methods of the state instance that created it. Every new FlutterViewState registers a fresh set
 * of handlers on the view it is given.
 */
public class FlutterViewState {
    /**
     * The view whose channel carries calls in both directions. Handlers also use it for context,
     * resources, size and conversion between logical and physical pixels.
     */
    public final SuperFlutterView fv;
    protected final FlutterViewController controller;

    /**
     * Name of the density subfolder for icon assets, chosen once in the constructor. An empty
     * value tells getAssetIconPath to use the asset path without a density folder.
     */
    public final String imageDensityFolder;

    /**
     * Log tag for the error and warning messages written by the map handlers.
     */
    private final String TAG = FlutterViewState.class.getSimpleName();

    /**
     * Vertical offset handed to getPointOffsetCamera when a bounds request carries exactly one
     * point, in place of fitting bounds.
     */
    protected static final float VERTICAL_OFFSET_DIP = 120f;
    /**
     * Added to the fixed 300-pixel bottom padding in getBoundsCamera. It starts at 0 and nothing
     * in this class changes it, so only subclasses or code in the same package can raise it.
     */
    protected double mTopicBarBottomMargin = 0;

    public FlutterViewState(SuperFlutterView fv, FlutterViewController controller) {
        this.fv = fv;
        this.controller = controller;

        // Thresholds are checked from the highest down. A density of 3.5 picks "3.0x", 2.625 picks
        // "2.0x", and 1.5 falls through to the empty folder.
        float density = fv.getResources().getDisplayMetrics().density;
        if (density >= 3) {
            imageDensityFolder = "3.0x";
        } else if (density >= 2) {
            imageDensityFolder = "2.0x";
        } else {
            // Densities below 2 use the base asset folder, with no density subfolder inserted.
            imageDensityFolder = "";
        }

        // Each string is the method name the Dart side invokes, and the object is the handler that
        // the view runs for that name.
        fv.setMethodHandle("statisticsRecord", new OnStatisticsRecord());
        fv.setMethodHandle("queryLoginStatus", new OnQueryLoginStatus());
        fv.setMethodHandle("login", new OnLogin());
        fv.setMethodHandle("openWebView", new OnOpenWebView());
        fv.setMethodHandle("subscribeLoginState", new OnSubscribeLoginState());
        fv.setMethodHandle("queryLoginCookies", new OnQueryLoginCookies());
        fv.setMethodHandle("queryLoginUserId", new OnQueryLoginUserId());
        fv.setMethodHandle("queryUserInfo", new OnQueryUserInfo());
        fv.setMethodHandle("openPageByScheme", new OnOpenPageByScheme());
        fv.setMethodHandle("launchMiniProgram", new OnLaunchMiniProgram());
        fv.setMethodHandle("bindWeChat", new OnBindWeChat());
        fv.setMethodHandle("isBindWeChat", new OnIsBindWeChat());
        // The Dart name queryPoiFavoriteStatusFromNative is served by IsPoiFavourite. The two
        // names differ, so a search by one will not find the other.
        fv.setMethodHandle("queryPoiFavoriteStatusFromNative", new IsPoiFavourite());
        fv.setMethodHandle("setFavorite", new OnSetFavorite());
        fv.setMethodHandle("AESDecrypt", new OnAESDecrypt());
        fv.setMethodHandle("makePhoneCall", new MakePhoneCall());
        fv.setMethodHandle("getUserAgent", new OnGetUserAgent());
        fv.setMethodHandle("sendPluginIntent", new OnSendPluginIntent());
        fv.setMethodHandle("saveImageToGallery", new OnSaveImageToGallery());
        fv.setMethodHandle("subscribeMapVisibleRegionChange", new OnSubscribeMapVisibleRegionChange());
        fv.setMethodHandle("updateLocationJob", new OnUpdateLocationJob());
        fv.setMethodHandle("updateLocationJobList", new OnUpdateLocationJobList());
        fv.setMethodHandle("stopLocationJob", new OnStopLocationJob());
        fv.setMethodHandle("queryLoginPlatformInfo", new OnQueryLoginPlatformInfo());
        fv.setMethodHandle("wxPreEntrust", new OnWXPreEntrust());
        fv.setMethodHandle("getPoiFavorites", new OnGetPoiFavorites());
        fv.setMethodHandle("openIntent", new OnOpenIntent());
        fv.setMethodHandle("checkAppInstalled", new OnCheckAppInstalled());
        fv.setMethodHandle("showNotification", new OnShowNotification());
        // The root and hook checks below are answered in place from utility classes, not through
        // the event listener.
        fv.setMethodHandle("isRoot", new OnIsRoot());
        fv.setMethodHandle("isXposedExist", new OnIsXposedExist());
        fv.setMethodHandle("setZZCTabBarVisibility",new OnSetZZCTabBarVisibility());

        // Map
        fv.setMethodHandle("map_moveTo", new OnMapMoveTo());
        // Apart from map_moveTo and map_getUserLocation, whose handlers implement ChannelCall
        // directly, every map_ handler registered here extends MapChannelCall and does its work in
        // onCallMapCreated.
        fv.setMethodHandle("map_zoomIn", new OnMapZoomIn());
        fv.setMethodHandle("map_zoomOut", new OnMapZoomOut());
        fv.setMethodHandle("map_setMaxZoom", new OnSetMapMaxZoom());
        fv.setMethodHandle("map_setMinZoom", new OnSetMapMinZoom());
        fv.setMethodHandle("map_zoomToBounds", new OnMapZoomToBounds());
        fv.setMethodHandle("map_latLonToScreenPos", new OnMapLatLonToScreenPos());
        fv.setMethodHandle("map_addPointSymbolLayer", new OnMapAddPointSymbolLayer());
        fv.setMethodHandle("map_addLineLayer", new OnMapAddLineLayer());
        fv.setMethodHandle("map_addPolygonLayer", new OnMapAddPolygonLayer());
        fv.setMethodHandle("map_addImage", new OnMapAddImage());
        fv.setMethodHandle("map_removeLayer", new OnMapRemoveLayer());
        fv.setMethodHandle("map_addSource", new OnMapAddSource());
        fv.setMethodHandle("map_removeSource", new OnMapRemoveSource());
        fv.setMethodHandle("map_addVectorSource", new OnMapAddVectorSource());
        fv.setMethodHandle("map_setLayerVisibility", new OnMapSetLayerVisibility());
        fv.setMethodHandle("map_addRasterSource", new OnMapAddRasterSource());
        fv.setMethodHandle("map_addRasterLayer", new OnMapAddRasterLayer());
        fv.setMethodHandle("map_addPin", new OnMapAddPin());
        fv.setMethodHandle("map_removePin", new OnMapRemovePin());
        fv.setMethodHandle("map_getUserLocation", new OnGetUserLocation());
        fv.setMethodHandle("map_screenPosToLatLon", new OnMapScreenPosToLatLon());
        fv.setMethodHandle("map_moveLatLonToLatLon", new OnMapMoveLatLonToLatLon());
        fv.setMethodHandle("map_zoomAndMoveLatLonToPoint", new OnMapZoomAndMoveLatLonToPoint());
        fv.setMethodHandle("map_closeMap", new OnCloseMap());
        fv.setMethodHandle("map_setLocationComponentEnable", new OnSetLocationComponentEnable());
        fv.setMethodHandle("map_addStyleLayer", new OnMapAddStyleLayer());
        fv.setMethodHandle("map_addGeoJsonSource", new OnMapAddGeoJsonSource());
    }

    public void onForeground() {
        // Dart is told first that the view is in the foreground, and only then is the view's own
        // onResume run.
        fv.channel.invokeMethod("onForeground", null);
        fv.onResume();
    }

    /**
     * Sends a single isLogin entry to Dart. OnSubscribeLoginState stores nothing, so this push is
     * sent whether or not Dart has subscribed.
     */
    public void onLoginStateChange(boolean isLogin) {
        Map<String, Object> args = new HashMap<>();
        args.put("isLogin", isLogin);
        fv.channel.invokeMethod("onLoginStateChange", args);
    }

    /**
     * Reports the camera state to Dart. It collects the visible bounds, a wider set of bounds, the
     * zoom and two flags, then sends them as a plugin intent rather than a direct channel call.
     */
    public void onMapVisibleRegionChange(boolean byGesture, boolean byUser) {
        LatLngBounds bounds = MapController.get().mbx().getProjection().getVisibleRegion().latLngBounds;
        Map<String, Object> args = new HashMap<>();
        args.put("lonWest", bounds.getLonWest());
        args.put("latSouth", bounds.getLatSouth());
        args.put("lonEast", bounds.getLonEast());
        args.put("latNorth", bounds.getLatNorth());

        // The screen rectangle below is built from this constant and the view's width and height,
        // so it reaches beyond the visible area. Its bounds are sent alongside the visible ones
        // under the keys ending in Ext.
        final float loadRegionZoom = 600;
        RectF loadRegion = new RectF(
                -loadRegionZoom,
                -loadRegionZoom,
                -loadRegionZoom + fv.getWidth() + loadRegionZoom,
                loadRegionZoom + fv.getHeight() + loadRegionZoom);
        // MapController converts the screen rectangle into geographic bounds. The result supplies
        // the four keys ending in Ext.
        LatLngBounds extraBounds = MapController.get().getLatLngBounds(loadRegion);
        args.put("lonWestExt", extraBounds.getLonWest());
        args.put("latSouthExt", extraBounds.getLatSouth());
        args.put("lonEastExt", extraBounds.getLonEast());
        args.put("latNorthExt", extraBounds.getLatNorth());
        args.put("zoom", MapController.get().getZoom());
        // The caller's byGesture flag is sent under the key moving, and byUser keeps its own name.
        args.put("moving", byGesture);
        args.put("byUser", byUser);

        // The intent is addressed to the framework path map_onVisibleRegionChange. The map is its
        // only payload, and the other constructor slots stay null.
        controller.sendPluginIntent(
                new PluginIntent(PluginIntent.frameworkUri("map_onVisibleRegionChange"), null, args, null));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////


    private CameraUpdate getBoundsCamera(List<LatLng> points) {
        // Applies the default padding in pixels: 200 on the left, top and right, and 300 plus
        // mTopicBarBottomMargin at the bottom. With a margin of 80 the bottom padding is 380. The
        // double is cast to int, so fractions are dropped.
        return getBoundsOffsetCamera(
                points,
                200, 200,
                200, (int) mTopicBarBottomMargin + 300
        );
    }

    /**
     * Chooses between two camera strategies by point count. A single point gives a point-centred
     * camera from MapController, with horizontal offset 0 and VERTICAL_OFFSET_DIP vertically, and
     * the padding is ignored. Larger lists are fitted as bounds inside the four paddings.
     */
    private CameraUpdate getBoundsOffsetCamera(List<LatLng> points, int left, int top, int right, int bottom) {
        if (points.size() == 1) {
            return MapController
                    .get()
                    .getPointOffsetCamera(
                            fv.getContext(),
                            points.get(0),
                            0,
                            VERTICAL_OFFSET_DIP
                    );
        } else {
            // The builder takes every point, so the camera fits the smallest box holding all of
            // them, inset by left, top, right and bottom.
            return CameraUpdateFactory.newLatLngBounds(
                    new LatLngBounds.Builder().includes(points).build(),
                    left,
                    top,
                    right,
                    bottom);
        }
    }

    /**
     * Builds the layer filter from an optional topic id and an optional {key, value, operator}
     * map. Take topicId "t1" and filter {key: "kind", operator: "==", value: 3}. The result is
     * all(eq(get("Folder"), "t1"), eq(get("kind"), 3)). With only the topic id, it is the single
     * eq on Folder.
     */
    private Expression getFilterExpression(String topicId, MapArg filter) {
        List<Expression> list = new LinkedList<>();
        // Features are matched on their Folder property. An empty or null topic id adds no
        // condition.
        if (!TextUtils.isEmpty(topicId)) {
            Expression in = Expression.eq(
                    Expression.get("Folder"),
                    topicId);
            list.add(in);
        }
        if (filter != null) {
            String key = (String) filter.get("key");
            Object value = filter.get("value");
            String operator = (String) filter.get("operator");

            // Only "==" produces a condition. "!=" just logs, and any other operator is passed
            // over, so that filter adds nothing to the list.
            switch (operator) {
                case "!=":
                    Log.i(TAG, "not implements");
                    break;
                case "==":
                    // The type of value chooses the overload. Strings compare as strings, and
                    // anything else is cast to Number, so the value must be a String or a numeric
                    // type.
                    Expression eq = value instanceof String ?
                            Expression.eq(Expression.get(key), (String) value) :
                            Expression.eq(Expression.get(key), (Number) value);
                    list.add(eq);
                    break;
            }
        }

        // One condition is returned as it is, and two are wrapped in all(), so a feature must pass
        // both.
        if (list.size() == 1) {
            return list.get(0);
        } else if (list.size() > 1) {
            return Expression.all(list.toArray(new Expression[0]));
        } else {
            // Null means no filter at all. The layer handlers check for null and skip setFilter.
            return null;
        }
    }

    /**
     * Maps a Flutter package asset path to its location inside the APK's assets under
     * flutter_assets/packages. When a density folder was chosen, it is placed between the asset's
     * parent directory and its file name.
     */
    public String getAssetIconPath(String assetPath) {
        if (imageDensityFolder.isEmpty()) {
            return joinPath(
                    "flutter_assets/packages",
                    assetPath);
        } else {
            // The asset path is split with File into its parent and file name, and
            // StrUtil.joinPaths puts the density folder between them. The result is then joined
            // under the flutter_assets/packages prefix.
            return joinPath(
                    "flutter_assets/packages",
                    StrUtil.joinPaths(new File(assetPath).getParent(), imageDensityFolder, new File(assetPath).getName())
            );
        }
    }

    /**
     * Folds the parts left to right with File(parent, child), so separators are inserted between
     * the parts. The first part is resolved against an empty parent.
     */
    public String joinPath(String... values) {
        String path = "";
        for (String s : values) {
            File f = new File(path, s);
            path = f.getPath();
        }
        return path;
    }

    ///////// MethodChannel with Flutter ////////////////////////////////////////////////////////

    public class OnStatisticsRecord implements ChannelCall {
        /**
         * Forwards an analytics event to the event listener. A second event name is appended with
         * a dot: primaryEvent "map" and secondEvent "click" become "map.click". The arguments map
         * is copied into a JSONObject.
         */
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // When secondEvent is absent or empty, the event name is primaryEvent alone.
            String primaryKey = methodCall.argument("primaryEvent");
            String subKey = null;
            if (methodCall.hasArgument("secondEvent")) {
                subKey = methodCall.argument("secondEvent");
            }
            Map<String, Object> params = methodCall.argument("arguments");
            JSONObject jsonObjectParams = new JSONObject();
            // Each entry is copied on its own. An entry that JSONObject rejects is printed and
            // skipped, and the remaining keys are still copied.
            for (String key : params.keySet()) {
                try {
                    jsonObjectParams.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Without a listener, the event is dropped, but Dart still gets success below.
            if (controller.eventListener() != null) {
                controller.eventListener().eventReport(
                        (!TextUtils.isEmpty(subKey)) ?
                                primaryKey + "." + subKey : primaryKey,
                        jsonObjectParams);
            }
            // The reply does not wait for the listener's report to finish.
            result.success(null);
        }
    }

    public class OnQueryLoginStatus implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The listener receives the result and is responsible for replying. This handler sends
            // nothing itself.
            controller.eventListener().isLogin(result);
        }
    }


    public class OnLogin implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // sourceUrl is passed through as given, which may be null if Dart omitted it.
            String sourceUrl = methodCall.argument("sourceUrl");
            controller.eventListener().onLogin(sourceUrl);
            result.success(null);
        }
    }

    public class OnOpenWebView implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            String url = methodCall.argument("url");
            Map<String, String> header = methodCall.argument("header");
            Map<String, Object> configurations = methodCall.argument("configurations");
            // The argument is unboxed to a primitive boolean, so Dart must always send
            // usingExternalBrowser.
            boolean usingExternalBrowser = methodCall.argument("usingExternalBrowser");
            controller.eventListener().openWebView(url, header, configurations, usingExternalBrowser);
            result.success(null);
        }
    }

    public class OnSubscribeLoginState implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // Acknowledges only. No subscription is stored, and onLoginStateChange pushes changes
            // regardless.
            result.success(null);
        }
    }

    public class OnQueryLoginCookies implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // As with the other query handlers, the result is handed to the listener, which
            // answers asynchronously.
            controller.eventListener().queryLoginCookies(result);
        }
    }

    public class OnQueryLoginUserId implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            controller.eventListener().queryLoginUserId(result);
        }
    }

    public class OnQueryUserInfo implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            controller.eventListener().queryLoginUserInfo(result);
        }
    }

    public class OnOpenPageByScheme implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            String schemeUrl = methodCall.argument("schemeUrl");
            // Opening the page is fire-and-forget. Dart gets success before the listener has done
            // anything visible.
            controller.eventListener().openPageByScheme(schemeUrl);
            result.success(null);
        }
    }

    public class OnLaunchMiniProgram implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            String miniProgramId = methodCall.argument("miniProgramId");
            String miniProgramPath = methodCall.argument("miniProgramPath");
            // miniProgramType is unboxed to int, so Dart must send it as an integer.
            int miniProgramType = methodCall.argument("miniProgramType");
            controller.eventListener().launchMiniProgram(miniProgramId, miniProgramPath, miniProgramType);
            result.success(null);
        }
    }

    public class OnBindWeChat implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The listener owns the result and reports the binding outcome itself.
            controller.eventListener().bindWeChat(result);
        }
    }

    public class OnIsBindWeChat implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            controller.eventListener().isBindWeChat(result);
        }
    }

    public class IsPoiFavourite implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // Both coordinates are unboxed to double, so Dart must send them as floating-point
            // values.
            double lat = methodCall.argument("lat");
            double lng = methodCall.argument("lng");
            String poiName = methodCall.argument("name");
            // Any exception from building the LatLng or from the listener call is caught and
            // dropped here.
            try {
                LatLng latLng = new LatLng(lat, lng);
                controller.eventListener().isPoiFavourite(poiName, latLng, result);
            } catch (Exception e) {
                //ignore
            }

        }
    }

    public class OnSetFavorite implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            double lat = methodCall.argument("lat");
            double lng = methodCall.argument("lng");
            String poiName = methodCall.argument("name");
            // Both flags and both ids are unboxed to primitives, so each key must be present with
            // the matching type.
            boolean isFavorite = methodCall.argument("isFavorite");
            boolean needShowAlert = methodCall.argument("showAlert");
            int poiId = methodCall.argument("poiId");
            int poiType = methodCall.argument("poiType");

            // The result goes to the listener along with the favorite details, and the listener
            // sends the reply.
            controller.eventListener().onSetFavorite(
                    isFavorite,
                    new LatLng(lat, lng),
                    poiName,
                    poiId,
                    poiType,
                    needShowAlert,
                    result);
        }
    }

    public class OnAESDecrypt implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The whole argument is a single string, not a map. It is passed to
            // AES.getInstance().decrypt, and whatever that returns is sent back.
            String b64 = (String) methodCall.arguments;
            result.success(AES.getInstance().decrypt(b64));
        }
    }

    public class MakePhoneCall implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            String phoneNumber = (String) methodCall.arguments;
            // An empty or null number skips the call, but Dart still receives success.
            if (!TextUtils.isEmpty(phoneNumber)) {
                controller.eventListener().call(phoneNumber);
            }
            result.success(null);
        }
    }

    public class OnGetUserAgent implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The listener supplies the user agent through the result.
            controller.eventListener().getUserAgent(result);
        }
    }

    public class OnSendPluginIntent implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The raw call arguments go to the controller unparsed. The controller decides how to
            // route the intent.
            controller.dispatchPluginIntent(methodCall.arguments);
            result.success(null);
        }
    }

    public class OnSaveImageToGallery implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The argument is the encoded image as a byte array, handed to the listener unchanged.
            byte[] imageBuffer = (byte[]) methodCall.arguments;
            controller.eventListener().saveImageToGallery(imageBuffer);
            result.success(null);
        }
    }

    public class OnSubscribeMapVisibleRegionChange extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            // Subscribing sends the current region at once, with both flags false, so Dart starts
            // with a snapshot before any camera movement.
            onMapVisibleRegionChange(false, false);
            result.success(null);
        }
    }

    /**
     * 更新（添加）定位任务
     */
    public class OnUpdateLocationJob implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            String sessionId = methodCall.argument("id");
            // The startTime and endTime ints are passed as the second and third arguments, in that
            // order.
            int intervalSeconds = methodCall.argument("startTime");
            int expirationSeconds = methodCall.argument("endTime");
            controller.eventListener().updateLocationJob(sessionId, intervalSeconds, expirationSeconds);
            result.success(null);
        }
    }

    /**
     * 更新（添加）定位任务列表
     */
    public class OnUpdateLocationJobList implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            //noinspection unchecked
            List<Map<String, Object>> list = (List<Map<String, Object>>) methodCall.arguments;

            // Each map becomes one LocationJobEntity from its id, startTime and endTime. An empty
            // list passes an empty job list to the listener.
            List<LocationJobEntity> jobList = new ArrayList<>();
            for (Map<String, Object> map : list) {
                jobList.add(
                        new LocationJobEntity(
                                (String)map.get("id"),
                                (int)map.get("startTime"),
                                (int)map.get("endTime")
                        )
                );
            }

            controller.eventListener().updateLocationJobs(jobList);
            result.success(null);
        }
    }

    /**
     * 停止定位任务
     */
    public class OnStopLocationJob implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The argument itself is the job id string.
            controller.eventListener().stopLocationJob((String) methodCall.arguments);
            result.success(null);
        }
    }

    /**
     * 获取第三登录的平台信息
     */
    public class OnQueryLoginPlatformInfo implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            controller.eventListener().queryLoginPlatformInfo(result);
        }
    }

    public class OnWXPreEntrust implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The argument is the request body as a single string. The listener replies through
            // the result.
            String body = (String) methodCall.arguments;
            controller.eventListener().wxPreEntrust(body, result);
        }
    }

    /**
     * 获取收藏的地点
     */
    public class OnGetPoiFavorites implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The listener returns the saved places through the result.
            controller.eventListener().getPoiFavorites(result);
        }
    }

    public class OnOpenIntent implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            String action = methodCall.argument("action");
            // Optional keys are read only when present. A missing uri or pkg becomes null, and
            // missing flags become -1.
            String uriStr = methodCall.hasArgument("uri") ? (String) methodCall.argument("uri") : null;
            String uriPkg = methodCall.hasArgument("pkg") ? (String) methodCall.argument("pkg") : null;
            int intentFlag = methodCall.hasArgument("flags") ? (int) methodCall.argument("flags") : -1;
            controller.eventListener().openIntent(action, uriStr, uriPkg, intentFlag);
            result.success(null);
        }
    }

    /**
     * 检查三方应用是否安装
     */
    public class OnCheckAppInstalled implements ChannelCall {

        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            String pkg = methodCall.argument("pkg");
            // Note the argument order: the result comes first, then the package name.
            controller.eventListener().checkAppInstalled(result, pkg);
        }
    }

    public class OnShowNotification implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // notifyId is passed to the listener as the channel id, and notificationId as the
            // numeric notification id.
            String channelId = methodCall.argument("notifyId");
            String contentTitle = methodCall.argument("title");
            String contentText = methodCall.argument("desc");
            int id = methodCall.argument("notificationId");
            controller.eventListener().showNotification(channelId, id, contentTitle, contentText);
            result.success(null);
        }
    }

    public class OnIsRoot implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // The check runs synchronously and its boolean is the reply.
            result.success(RootCheckerUtils.isRoot(fv.getContext()));
        }
    }

    public class OnIsXposedExist implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // A new XposedCheckManager is created for each call, and its boolean is the reply.
            result.success(new XposedCheckManager().isXposedExist(fv.getContext()));
        }
    }

    public class OnSetZZCTabBarVisibility implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // Unboxed to boolean, so visibility must be present.
            boolean visibility = methodCall.argument("visibility");
            controller.eventListener().setZZCTabBarVisibility(visibility);
            result.success(null);
        }
    }

    ///////// Map ////////////////////////////////////////////////////////////////////////////////

    public class OnMapMoveTo implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // Expects latLon as a nested map with lat and lon, plus zoom, animate, offsetX and
            // offsetY. Each value is cast directly, so all of them must be present.
            MapArg args = new MapArg(methodCall.arguments);
            MapArg latLonMap = (MapArg) args.get("latLon");
            double lat = (double) latLonMap.get("lat");
            double lng = (double) latLonMap.get("lon");
            LatLng latLon = new LatLng(lat, lng);
            double zoom = (double) args.get("zoom");
            boolean animate = (boolean) args.get("animate");

            // The offsets arrive as doubles and are narrowed to float for MapController.moveTo.
            double offsetX = (double) args.get("offsetX");
            double offsetY = (double) args.get("offsetY");

            // The view's context is passed along with the zoom, animation flag, target and
            // offsets. How the offsets shift the target is up to MapController.
            MapController.get().moveTo(
                    fv.getContext(),
                    zoom,
                    animate,
                    latLon,
                    (float) offsetX,
                    (float) offsetY);
            result.success(null);
        }
    }

    public class OnMapZoomIn extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            // Steps the zoom through MapController with no arguments, then replies at once.
            MapController.get().zoomIn();
            result.success(null);
        }
    }

    public class OnMapZoomOut extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            MapController.get().zoomOut();
            result.success(null);
        }
    }

    public class OnSetMapMaxZoom extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            MapArg args = new MapArg(methodCall.arguments);
            // The zoom must arrive as a floating-point value, because it is cast to double.
            double zoom = (double) args.get("zoom");
            MapController.get().setMaxZoom(zoom);
            result.success(null);
        }
    }

    public class OnSetMapMinZoom extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            MapArg args = new MapArg(methodCall.arguments);
            double zoom = (double) args.get("zoom");
            // Sets the lower zoom limit through MapController, with the same double requirement as
            // the maximum.
            MapController.get().setMinZoom(zoom);
            result.success(null);
        }
    }

    public class OnMapZoomToBounds extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            MapArg args = new MapArg(methodCall.arguments);
            // The zoom passed to zoomToBounds is read from the key minZoom.
            double zoom = (double) args.get("minZoom");
            ListArg<MapArg> points = new ListArg<>((List<Map<String, Object>>) args.get("points"));
            List<LatLng> latLonBounds = new LinkedList<>();
            // Each point map supplies lat and lon in that order for LatLng. A single point leads
            // to the point-offset camera in getBoundsOffsetCamera.
            for (MapArg arr : points) {
                double lat = (double) arr.get("lat");
                double lng = (double) arr.get("lon");
                latLonBounds.add(new LatLng(lat, lng));
            }
            boolean animate = (boolean) args.get("animate");

            // An optional margin map overrides the default padding. Its values are in Flutter
            // logical pixels.
            MapArg margin = (MapArg) args.get("margin");
            if (margin != null) {
                double left = (double) margin.get("left");
                double top = (double) margin.get("top");
                double right = (double) margin.get("right");
                double bottom = (double) margin.get("bottom");
                // Each margin is converted to physical pixels and truncated. At 3x density, a left
                // margin of 16.5 becomes 49 after the int cast.
                CameraUpdate cameraUpdate = FlutterViewState.this.getBoundsOffsetCamera(
                        latLonBounds,
                        (int) (fv.fromLogicPixel(left)),
                        (int) (fv.fromLogicPixel(top)),
                        (int) (fv.fromLogicPixel(right)),
                        (int) (fv.fromLogicPixel(bottom)));
                MapController.get().zoomToBounds(zoom, cameraUpdate, animate);
            } else {
                // Without a margin, the default padding from getBoundsCamera is used, including
                // mTopicBarBottomMargin.
                CameraUpdate cameraUpdate = FlutterViewState.this.getBoundsCamera(latLonBounds);
                MapController.get().zoomToBounds(zoom, cameraUpdate, animate);
            }

            result.success(null);
        }
    }

    public class OnMapLatLonToScreenPos extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            // The input is a flat list of alternating latitude and longitude. The output is a flat
            // list of alternating x and y in logical pixels, in the same order.
            List<Double> latLonArr = methodCall.arguments();
            Projection projection = MapController.get().mbx().getProjection();
            PointF point;
            List<Double> list = new ArrayList<>(latLonArr.size());
            // The index steps by two, so [30.1, 120.2, 31.0, 121.5] yields two points and four
            // output numbers. The input length must be even.
            for (int i = 0; i < latLonArr.size(); i += 2) {
                point = projection.toScreenLocation(new LatLng(latLonArr.get(i), latLonArr.get(i + 1)));
                list.add(fv.toLogicPixel(point.x));
                list.add(fv.toLogicPixel(point.y));
            }
            result.success(list);
        }
    }

    public class OnMapAddPointSymbolLayer extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            // The style is read before any argument parsing and is used for the image, the
            // existing-layer check and the insertion.
            Style style = MapController.get().mbx().getStyle();

            MapArg args = new MapArg(methodCall.arguments);
            String layerId = (String) args.get("layerId");
            String source = (String) args.get("source");
            String sourceLayer = (String) args.get("sourceLayer");
            String topicId = (String) args.get("topicId");
            // Kept boxed and handed directly to iconIgnorePlacement.
            Boolean ignorePlacement = (Boolean) args.get("ignorePlacement");
            int minZoom = (int) args.get("minZoom");
            int maxZoom = (int) args.get("maxZoom");
            MapArg filterArgs = (MapArg) args.get("filter");

            String iconPath = (String) args.get("icon");
            // The offset list must hold at least two numbers. The first two become the x and y
            // icon offset.
            List<Double> offset = (List<Double>) args.get("offset");
            Float[] offset_array = new Float[2];
            offset_array[0] = offset.get(0).floatValue();
            offset_array[1] = offset.get(1).floatValue();

            // An existing layer with the same id is removed first, so repeating the call replaces
            // the layer instead of adding a second one.
            if (style.getLayer(layerId) != null) {
                style.removeLayer(layerId);
            }

            Bitmap bitmap = null;
            try {
                // The icon is read from APK assets at the density-adjusted path from
                // getAssetIconPath. A missing asset is logged, and the bitmap stays null.
                bitmap = BitmapFactory.decodeStream(
                        fv.getResources().getAssets().open(getAssetIconPath(iconPath)));
            } catch (IOException e) {
                Log.e(TAG, "OnMapAddPointSymbolLayer decodeStream exception, iconPath:" + iconPath, e);
            }
            // When decoding fails, no image or layer is added, yet Dart still receives success.
            if (bitmap != null) {
                // The image is registered under the Flutter asset path itself, and the symbol
                // layer refers to it by that same name.
                style.addImage(iconPath, bitmap);
                SymbolLayer symbolLayer = new SymbolLayer(layerId, source).withProperties(
                        PropertyFactory.iconImage(iconPath),
                        PropertyFactory.iconOffset(offset_array),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconIgnorePlacement(ignorePlacement)
                );
                // sourceLayer must be a non-null string. An empty value means the source has no
                // named source layer to select.
                if (!sourceLayer.isEmpty()) {
                    symbolLayer.setSourceLayer(sourceLayer);
                }
                Expression filter = FlutterViewState.this.getFilterExpression(topicId, filterArgs);
                if (filter != null) {
                    symbolLayer.setFilter(filter);
                }
                // The layer shows only between these integer zoom levels.
                symbolLayer.setMinZoom(minZoom);
                symbolLayer.setMaxZoom(maxZoom);
                style.addLayer(symbolLayer);
            }
            result.success(null);
        }
    }

    public class OnMapAddLineLayer extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            Style style = MapController.get().mbx().getStyle();

            MapArg args = new MapArg(methodCall.arguments);
            String layerId = (String) args.get("layerId");
            String source = (String) args.get("source");
            String sourceLayer = (String) args.get("sourceLayer");
            String topicId = (String) args.get("topicId");
            int minZoom = (int) args.get("minZoom");
            int maxZoom = (int) args.get("maxZoom");
            String aboveLayerId = (String) args.get("aboveLayerId");
            MapArg filterArgs = (MapArg) args.get("filter");

            // Numbers for the dash pattern. An empty list leaves the line solid.
            List<Double> shape = (List<Double>) args.get("shape");
            String color = (String) args.get("color");
            String colorKey = (String) args.get("colorKey");

            // Each entry is a [zoom, value] pair. For example, [[10, 1], [16, 4]] makes the width
            // 1 at zoom 10 and 4 at zoom 16.
            List<List<Object>> width_array = (List<List<Object>>) args.get("width");
            List<List<Object>> opacity_array = (List<List<Object>>) args.get("opacity");

            // The stop arrays are sized from the lists, so the number of stops matches the pairs
            // sent by Dart.
            Expression.Stop[] width_Stops = new Expression.Stop[width_array.size()];
            int i = 0;
            for (List<Object> stop : width_array) {
                width_Stops[i++] = Expression.stop(stop.get(0), stop.get(1));
            }

            Expression.Stop[] opacity_Stops = new Expression.Stop[opacity_array.size()];
            i = 0;
            for (List<Object> stop : opacity_array) {
                opacity_Stops[i++] = Expression.stop(stop.get(0), stop.get(1));
            }

            // Exponential interpolation with base 1.0 is linear. With width stops [[10, 1], [16,
            // 4]], zoom 13 gives width 2.5. Opacity is interpolated the same way.
            LineLayer layer = new LineLayer(layerId, source).withProperties(
                    PropertyFactory.lineCap("round"),
                    PropertyFactory.lineJoin("round"),
                    PropertyFactory.lineWidth(Expression.interpolate(Expression.exponential(1.0F), Expression.zoom(), width_Stops)),
                    PropertyFactory.lineOpacity(Expression.interpolate(Expression.exponential(1.0F), Expression.zoom(), opacity_Stops))
            );

            // The pattern is applied only when a string is given. Any other type leaves the layer
            // without a pattern.
            Object linePattern = args.get("linePattern");
            if (linePattern instanceof String) {
                layer.withProperties(PropertyFactory.linePattern((String) linePattern));
            }
            // Extra properties are applied by raw style property name after the pattern. A
            // same-named entry here therefore replaces the earlier value, but the line color set
            // further down replaces any color given here.
            MapArg properties = (MapArg) args.get("properties");
            if (properties != null) {
                properties.forEachMapArg(
                        (propertyName, propertyValue) -> layer.withProperties(new PropertyValue<>(propertyName, propertyValue)));
            }
            if (!sourceLayer.isEmpty()) {
                layer.setSourceLayer(sourceLayer);
            }
            Expression filter = FlutterViewState.this.getFilterExpression(topicId, filterArgs);
            if (filter != null) {
                layer.setFilter(filter);
            }
            // The color is first tried as an Android color string such as "#FF8800".
            try {
                int colorVal = Color.parseColor(color);
                if (colorKey.isEmpty()) {
                    layer.setProperties(PropertyFactory.lineColor(colorVal));
                } else {
                    // With a color key, each feature uses its own property value when it has that
                    // key, and otherwise the parsed default. So color "#FF0000" with colorKey "c"
                    // draws features lacking c in red.
                    layer.setProperties(PropertyFactory.lineColor(
                            Expression.switchCase(
                                    Expression.has(colorKey),
                                    Expression.get(colorKey),
                                    Expression.color(colorVal)
                            )
                    ));
                }
            } catch (Exception e) {
                // If parsing fails, the string is handed to Expression.Converter as a style
                // expression. If that also fails, the layer keeps its default color.
                try {
                    layer.setProperties(PropertyFactory.lineColor(Expression.Converter.convert(color)));
                } catch (Exception ex) {
                    // ignore
                }
            }

            // Doubles are narrowed to floats in order. For example, [2.0, 1.0] becomes a dash of 2
            // followed by a gap of 1, in line-width units.
            if (!shape.isEmpty()) {
                Float[] dashArray = new Float[shape.size()];
                i = 0;
                for (double f : shape) {
                    dashArray[i ++] = (float) f;
                }
                layer.setProperties(PropertyFactory.lineDasharray(dashArray));
            }

            layer.setMinZoom(minZoom);
            layer.setMaxZoom(maxZoom);

            // An empty aboveLayerId places the layer on top of the style. A failed insertion, such
            // as a missing anchor layer, is only logged, and Dart still gets success.
            try {
                if (TextUtils.isEmpty(aboveLayerId)) {
                    style.addLayer(layer);
                } else {
                    style.addLayerAbove(layer, aboveLayerId);
                }
            } catch (Exception e) {
                LogUtils.logWarningWithCause(TAG, "OnMapAddLineLayer", e);
            }
            result.success(null);
        }
    }

    public class OnMapAddPolygonLayer extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            Style style = MapController.get().mbx().getStyle();

            MapArg args = new MapArg(methodCall.arguments);
            String layerId = (String) args.get("layerId");
            String source = (String) args.get("source");
            String sourceLayer = (String) args.get("sourceLayer");
            String topicId = (String) args.get("topicId");
            int minZoom = (int) args.get("minZoom");
            int maxZoom = (int) args.get("maxZoom");
            String aboveLayerId = (String) args.get("aboveLayerId");
            MapArg filterArgs = (MapArg) args.get("filter");

            // Both colors go straight to Color.parseColor, so they must be forms that method
            // accepts, such as "#RRGGBB". Unlike the line layer, there is no expression fallback.
            String color = (String) args.get("color");
            String outlineColor = (String) args.get("outlineColor");
            List<List<Object>> opacity_array = (List<List<Object>>) args.get("opacity");

            // Opacity is interpolated between [zoom, value] pairs, in the same form as the line
            // layer stops.
            Expression.Stop[] opacity_Stops = new Expression.Stop[opacity_array.size()];
            int i = 0;
            for (List<Object> stop : opacity_array) {
                opacity_Stops[i++] = Expression.stop(stop.get(0), stop.get(1));
            }

            FillLayer layer = new FillLayer(layerId, source).withProperties(
                    PropertyFactory.fillColor(Color.parseColor(color)),
                    PropertyFactory.fillOutlineColor(Color.parseColor(outlineColor)),
                    PropertyFactory.fillOpacity(Expression.interpolate(Expression.exponential(1.0F), Expression.zoom(), opacity_Stops))
            );

            if (!sourceLayer.isEmpty()) {
                layer.setSourceLayer(sourceLayer);
            }
            Expression filter = FlutterViewState.this.getFilterExpression(topicId, filterArgs);
            if (filter != null) {
                layer.setFilter(filter);
            }
            layer.setMinZoom(minZoom);
            layer.setMaxZoom(maxZoom);

            // Insertion follows the same rules as the line layer: on top by default, above the
            // named layer otherwise, and failures are logged.
            try {
                if (TextUtils.isEmpty(aboveLayerId)) {
                    style.addLayer(layer);
                } else {
                    style.addLayerAbove(layer, aboveLayerId);
                }
            } catch (Exception e) {
                LogUtils.logWarningWithCause(TAG, "OnMapAddPolygonLayer", e);
            }
            result.success(null);
        }
    }

    /**
     * 引入外部图片
     */
    public class OnMapAddImage extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            // With no style loaded, nothing is added, and Dart still gets success.
            Style style = MapController.get().mbx().getStyle();
            if (style != null) {
                // Only the first length bytes are decoded. The sdf flag marks the image as a
                // signed distance field, so the style can recolor it.
                style.addImage(
                        (String) methodCall.argument("name"),
                        BitmapFactory.decodeByteArray(
                                (byte[]) methodCall.argument("bytes"),
                                0,
                                (int) methodCall.argument("length")),
                        (boolean) methodCall.argument("sdf")
                );
                // The image name is logged through logError after each successful add.
                LogUtils.logError(TAG, "OnMapAddImage " + methodCall.argument("name"));
            }
            result.success(null);
        }
    }

    public class OnMapRemoveImage extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            // Removes the image registered under the given name from the current style.
            Style style = MapController.get().mbx().getStyle();
            style.removeImage((String)methodCall.argument("name"));
            result.success(null);
        }
    }

    public class OnMapRemoveLayer extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            Style style = MapController.get().mbx().getStyle();
            if (style != null) {
                // The argument is a list of layer ids, removed one by one.
                List<String> layerIds = (List<String>) methodCall.arguments();
                for (String layerId : layerIds) {
                    style.removeLayer(layerId);
                }
            }
            result.success(null);
        }
    }

    public class OnMapAddSource extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            // Builds GeoJSON features from the points and either replaces the data of an existing
            // source or adds a new source under sourceId.
            MapArg args = new MapArg(methodCall.arguments);
            String sourceId = (String) args.get("sourceId");
            String geometryType = (String) args.get("geometryType");
            ListArg<MapArg> points = new ListArg<>((List<Map<String, Object>>) args.get("points"));

            List<Feature> features = new LinkedList<>();
            // An unknown geometry type matches no case, so the source is set to an empty feature
            // collection.
            switch (geometryType) {
                case "Point": {
                    for (MapArg arr : points) {
                        // In Point mode, each entry nests its coordinates under latLon and may
                        // carry its own properties JSON string.
                        MapArg latLonMap = (MapArg) arr.get("latLon");
                        // GeoJSON order is longitude first, so lon is passed before lat.
                        Point point = Point.fromLngLat(
                                (double) latLonMap.get("lon"),
                                (double) latLonMap.get("lat")
                        );
                        // A non-empty string is parsed as a JSON object and must be valid. An
                        // empty or null string gives the feature no properties.
                        String propertiesString = (String) arr.get("properties");

                        Feature feature = Feature.fromGeometry(
                                point,
                                !TextUtils.isEmpty(propertiesString) ?
                                        JsonParser.parseString(propertiesString).getAsJsonObject() :
                                        null
                        );
                        features.add(feature);
                    }
                    break;
                }
                case "Polygon":
                case "LineString": {
                    // In line and polygon mode, each entry holds lat and lon directly. The points
                    // are kept in the order sent.
                    List<Point> mapboxPoints = new LinkedList<>();
                    for (MapArg arr : points) {
                        Point point = Point.fromLngLat(
                                (double) arr.get("lon"),
                                (double) arr.get("lat")
                        );
                        mapboxPoints.add(point);
                    }
                    // One properties string, read from the top-level arguments, is shared by the
                    // single feature built here.
                    String propertiesString = (String) args.get("properties");
                    JsonObject properties = !TextUtils.isEmpty(propertiesString) ?
                            JsonParser.parseString(propertiesString).getAsJsonObject() :
                            null;
                    if (geometryType.equals("Polygon")) {
                        // The points form the polygon's only ring, with no holes. The ring is used
                        // exactly as sent.
                        List<List<Point>> coordinates = new LinkedList<>();
                        coordinates.add(mapboxPoints);
                        Feature feature = Feature.fromGeometry(
                                Polygon.fromLngLats(coordinates),
                                properties);
                        features.add(feature);
                    } else {
                        Feature feature = Feature.fromGeometry(
                                LineString.fromLngLats(mapboxPoints),
                                properties);
                        features.add(feature);
                    }
                    break;
                }
            }

            // The style is checked only after the features are built. With no style, that work is
            // dropped and Dart still gets success.
            Style style = MapController.get().mbx().getStyle();
            if (style == null) {
                result.success(null);
                return;
            }
            // An existing source has its data swapped, which keeps layers already bound to it.
            // Otherwise a new GeoJsonSource is added.
            GeoJsonSource source = (GeoJsonSource) style.getSource(sourceId);
            if (source != null) {
                source.setGeoJson(
                        FeatureCollection.fromFeatures(features));
            } else {
                style.addSource(
                        new GeoJsonSource(
                                sourceId,
                                FeatureCollection.fromFeatures(features)));
            }
            result.success(null);
        }
    }

    public class OnMapRemoveSource extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            // Removes the source named by sourceId from the current style.
            MapController.get().mbx().getStyle().removeSource((String) methodCall.argument("sourceId"));
            result.success(null);
        }
    }

    public class OnMapAddVectorSource extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            MapArg args = new MapArg(methodCall.arguments);
            String sourceId = (String) args.get("sourceId");
            int minZoom = (int) args.get("minZoom");
            int maxZoom = (int) args.get("maxZoom");

            String url = (String) args.get("url");
            // The tile set is built from an empty first argument and the tile URL, and its zoom
            // range is set from the arguments.
            TileSet topicSet = new TileSet(
                    "",
                    url
            );
            topicSet.setMinZoom(minZoom);
            topicSet.setMaxZoom(maxZoom);

            // The vector source is added under sourceId with that single tile set.
            VectorSource source = new VectorSource(sourceId, topicSet);

            MapController
                    .get()
                    .mbx()
                    .getStyle()
                    .addSource(source);
            result.success(null);
        }
    }

    public class OnMapSetLayerVisibility extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            Style style = MapController.get().mbx().getStyle();
            // The argument is a list of {layerId, visible} maps, so several layers can be toggled
            // in one call.
            ListArg<MapArg> args = new ListArg<>((List<Map<String, Object>>) methodCall.arguments());
            for (MapArg layerArgs : args) {
                String layerId = (String) layerArgs.get("layerId");
                boolean visible = (boolean) layerArgs.get("visible");
                // Ids with no matching layer are skipped without error.
                Layer layer = style.getLayer(layerId);
                if (layer != null) {
                    layer.setProperties(
                            PropertyFactory.visibility(visible ? "visible" : "none")
                    );
                }
            }

            result.success(null);
        }
    }

    public class OnMapAddRasterSource extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            MapArg args = new MapArg(methodCall.arguments);
            String sourceId = (String) args.get("sourceId");
            String url = (String) args.get("url");
            int minZoom = (int) args.get("minZoom");
            int maxZoom = (int) args.get("maxZoom");
            // The tile size is in pixels and is passed to RasterSource alongside the tile set.
            int tileSize = (int) args.get("tileSize");

            TileSet topicSet = new TileSet(
                    "",
                    url
            );
            topicSet.setMinZoom(minZoom);
            topicSet.setMaxZoom(maxZoom);

            RasterSource rasterSource = new RasterSource(
                    sourceId,
                    topicSet,
                    tileSize
            );
            Style style = MapController
                    .get()
                    .mbx()
                    .getStyle();
            // Added to the current style with no check for an existing source of the same id.
            style.addSource(rasterSource);
            result.success(null);
        }
    }

    public class OnMapAddRasterLayer extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall methodCall, MethodCallResult result) {
            MapArg args = new MapArg(methodCall.arguments);
            String layerId = (String) args.get("layerId");
            String sourceId = (String) args.get("sourceId");
            int minZoom = (int) args.get("minZoom");
            int maxZoom = (int) args.get("maxZoom");
            // Both anchors are optional. At most one is used, as decided below.
            String aboveLayerId = (String) args.get("aboveLayerId");
            String belowLayerId = (String) args.get("belowLayerId");

            Style style = MapController.get().mbx().getStyle();

            Layer layer = new RasterLayer(layerId, sourceId);
            layer.setMinZoom(minZoom);
            layer.setMaxZoom(maxZoom);

            try {
                // belowLayerId takes precedence. aboveLayerId is used only when no below anchor is
                // given, and with neither, the layer goes on top.
                if (!TextUtils.isEmpty(belowLayerId)) {
                    style.addLayerBelow(layer, belowLayerId);
                } else if (!TextUtils.isEmpty(aboveLayerId)) {
                    style.addLayerAbove(layer, aboveLayerId);
                } else {
                    style.addLayer(layer);
                }
            } catch (Exception e) {
                LogUtils.logWarningWithCause(TAG, "OnMapAddRasterLayer", e);
            }
            result.success(null);
        }
    }

    public class OnMapAddPin extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.<Map<String, Object>>arguments());
            double lat = (double) args.get("lat");
            double lng = (double) args.get("lng");
            boolean moveTo = (boolean) args.get("moveTo");
            // The pin is added through MapController.map(), which is a different accessor from the
            // get() used for camera moves.
            MapController.map().addPinMarker(lat, lng);
            if (moveTo) {
                // With moveTo set, the camera is animated to the pin with zoom argument 0 and
                // offsets (0, 120).
                MapController.get().moveTo(fv.getContext(), 0, true, new LatLng(lat, lng), 0, 120);
            }
            result.success(null);
        }
    }

    public class OnMapRemovePin extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.<Map<String, Object>>arguments());
            double lat = (double) args.get("lat");
            double lng = (double) args.get("lng");
            // The pin to remove is identified by the same latitude and longitude it was added
            // with.
            MapController.map().removePinMarker(lat, lng);
            result.success(null);
        }
    }

    public class OnGetUserLocation implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The listener answers with the user's location through the result.
            controller.eventListener().getUserLocation(result);
        }
    }

    public class OnMapScreenPosToLatLon extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            double x = (double) args.get("x");
            double y = (double) args.get("y");
            // Dart sends logical pixels, which are converted to physical screen pixels before
            // projecting.
            PointF point = new PointF(
                    fv.fromLogicPixel(x),
                    fv.fromLogicPixel(y)
            );
            LatLng latLng = MapController.get()
                    .mbx()
                    .getProjection()
                    .fromScreenLocation(point);
            // The reply uses the keys lat and lng, while several inputs in this class use lon.
            Map<String, Object> latLon = new HashMap<>();
            latLon.put("lat", latLng.getLatitude());
            latLon.put("lng", latLng.getLongitude());
            result.success(latLon);
        }
    }

    public class OnMapMoveLatLonToLatLon extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            // from and to each hold lat and lon. The map moves so that the from point appears
            // where the to point currently is.
            MapArg from = (MapArg) args.get("from");
            MapArg to = (MapArg) args.get("to");
            LatLng pointA = new LatLng(
                    (double) from.get("lat"),
                    (double) from.get("lon"));
            LatLng pointB = new LatLng(
                    (double) to.get("lat"),
                    (double) to.get("lon"));
            MapController.get().moveLatLngToLatLng(pointA, pointB);
            result.success(null);
        }
    }

    public class OnMapZoomAndMoveLatLonToPoint extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            double zoom = (double) args.get("zoom");
            // to is a screen position in logical pixels, converted to physical pixels before the
            // zoom and move.
            MapArg from = (MapArg) args.get("from");
            MapArg to = (MapArg) args.get("to");
            LatLng pointA = new LatLng(
                    (double) from.get("lat"),
                    (double) from.get("lon"));
            double x = (double) to.get("x");
            double y = (double) to.get("y");
            PointF pointB = new PointF(
                    fv.fromLogicPixel(x),
                    fv.fromLogicPixel(y)
            );
            // Zooming and positioning are done by one MapController call, which takes the
            // coordinate, the target point and the zoom.
            MapController.get().zoomAndMoveLatLngToScreenPos(pointA, pointB, zoom);
            result.success(null);
        }
    }

    public class OnCloseMap extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // Closing is skipped without a map event listener, but Dart still receives success.
            if (controller.mapEventListener() != null) {
                controller.mapEventListener().closeMap();
            }
            result.success(null);
        }
    }

    public class OnSetLocationComponentEnable extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            // Unboxed to boolean and forwarded to the event listener, not to MapController.
            boolean enable = (boolean) args.get("enable");
            controller.eventListener().setLocationComponentEnabled(enable);
            result.success(null);
        }
    }

    public class OnMapAddStyleLayer extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // MapboxUtil reads the layer definition from the call itself and adds the layer to the
            // current style.
            MapboxUtil.addStyleLayer(call, MapController.get().mbx().getStyle());
            result.success(null);
        }
    }

    public class OnMapAddGeoJsonSource extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // MapboxUtil parses the source definition from the call and adds it to the current
            // style.
            MapboxUtil.addGeoJsonSource(call, MapController.get().mbx().getStyle());
            result.success(null);
        }
    }
}
