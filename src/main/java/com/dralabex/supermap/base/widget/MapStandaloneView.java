/*
 * Base for map screens hosted in a dialog: it owns the content view, the map controller received
 * when the map is ready, and the current dialog. Subclasses inflate the view in initMapIfNeed and
 * pass the map view to initMapView, which ties it to the activity lifecycle. Once the map is
 * ready, initMapView registers camera callbacks, hands the controller to the MapController
 * singleton and builds the Flutter overlay. EventBus registration follows window attach and
 * detach. Static helpers turn JSON text or Gson trees into plain maps and lists.
 */
package com.dralabex.supermap.base.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.utils.MapTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.maplibre.android.maps.MapLibreMap;

public abstract class MapStandaloneView {
    private final static String TAG = "MapStandaloneView";

    protected FragmentActivity mFragmentActivity;
    /**
     * Null until a subclass's initMapIfNeed inflates it; subclasses treat non-null as already
     * created.
     */
    protected View mContentView;
    /**
     * Set only inside the map-ready callback, so it is null before the map reports ready.
     */
    protected MapLibreMap mMapCtrl;
    /**
     * Set by MapDialog while the dialog is shown and set back to null on dismissal.
     */
    protected HomeBaseDialogFragment mHomeBaseDialogFragment;

    public final FlutterViewController flutterViewController;
    protected OnMapReady onMapReadyListener;

    public interface OnMapReady {
        void onMapReady(TTMapView mapView);
    }

    public MapStandaloneView(FragmentActivity fragmentActivity, FlutterViewController controller) {
        this.mFragmentActivity = fragmentActivity;
        this.flutterViewController = controller;
    }

    public MapStandaloneView(FragmentActivity fragmentActivity, FlutterViewController controller, OnMapReady onMapReady) {
        this.mFragmentActivity = fragmentActivity;
        this.flutterViewController = controller;
        this.onMapReadyListener = onMapReady;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * 初始化地图
     */
    public abstract boolean initMapIfNeed(FlutterViewController.MainViewCreateListener listener);


    /**
     * 初始化地图（首次）
     *
     * @param mapView
     */
    public void initMapView(TTMapView mapView, FlutterViewController.MainViewCreateListener listener) {
        mapView.setOnAmapLogoVisibleChangedListener(visible -> {
            if (flutterViewController != null) {
                flutterViewController.onAmapLogoVisibleChanged(visible);
            }
        });
        // The map is created with no saved state, then added as a lifecycle observer so it follows
        // the activity's later lifecycle events.
        mapView.onCreate(null);
        mFragmentActivity.getLifecycle().addObserver(mapView);
        mapView.setMapReadyListener(mapController -> {
            // Everything in this callback needs the controller, so it runs only once the map
            // reports ready rather than during initMapView itself.
            mMapCtrl = mapController;
            mMapCtrl.addOnCameraMoveListener(() -> onCameraMoveCallback());
            mMapCtrl.addOnCameraIdleListener(() -> onCameraIdleCallback());
            // The controller is handed to the singleton before MapController.map() is read on the
            // next line.
            MapController.get().onMapReady(mapView.getContext(), mapController);
            mapView.setMapInterface(MapController.map());

            final ViewGroup flutterContainerView = mContentView.findViewById(R.id.fv_map_overlay);
            // The overlay container's current width and height, the status bar height and any
            // extend data are passed to the Flutter main view; setFlutterExtendData has to be
            // called before the map becomes ready for its data to be included.
            flutterViewController.createMainView(mFragmentActivity, flutterContainerView, flutterContainerView.getWidth(), flutterContainerView.getHeight(), StatusBarUtil.getStatusBarHeight(mFragmentActivity), flutterExtendData, null);
            if (listener != null) {
                // Posting defers created() until after the current message on the view's queue
                // instead of running it inside the map callback.
                mContentView.post(() -> listener.created());
            }
            flutterViewController.registerOnMapClickForStandalone();

            // The subclass hook runs last, after the Flutter view and map click handling are set
            // up.
            onMapReady(mapView);
        });
    }

    /**
     * Default hook that forwards to the listener given at construction, if any; a subclass that
     * overrides it without calling super replaces this forwarding.
     */
    public void onMapReady(TTMapView mapView) {
        if (onMapReadyListener != null) {
            onMapReadyListener.onMapReady(mapView);
        }
    }


    /**
     * 额外数据
     */
    private Map flutterExtendData;

    /**
     * Returns this so the call can be chained after construction.
     */
    public MapStandaloneView setFlutterExtendData(Map flutterExtendData) {
        this.flutterExtendData = flutterExtendData;
        return this;
    }

    /**
     * 当地图移动时回调
     */
    public abstract void onCameraMoveCallback();

    /**
     * 当地图移动结束时回调
     */
    public abstract void onCameraIdleCallback();


    public void setDialog(HomeBaseDialogFragment mHomeBaseDialogFragment) {
        this.mHomeBaseDialogFragment = mHomeBaseDialogFragment;
    }

    /**
     * Paired with onViewAttachedToWindow; NormalMapView calls both from its attach listener, so
     * the subscriber is registered only while the view is attached.
     */
    public void onViewDetachedToWindow() {
        EventBus.getDefault().unregister(this);
    }

    public void onViewAttachedToWindow() {
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread; does nothing while MapController.map() returns null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearMarkerEvent event) {
        if (MapController.map() != null) {
            MapController.map().clearPinMarker();
        }
    }

    public void showMapView() {
        if (flutterViewController != null) {
            flutterViewController.showMapView();
        }
    }

    public void hideMapView() {
        if (flutterViewController != null) {
            flutterViewController.hideMapView();
        }
    }

    /**
     * False when there is no controller, which lets MapDialog dismiss on back instead.
     */
    public boolean onBackPressed() {
        return flutterViewController != null && flutterViewController.onMapViewBackPressed();
    }

    /**
     * dialog 权限回调时调用
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Registers MapTypeAdapter for Map<String, Object> so Gson uses it when decoding the top-level
     * object; the result is whatever that adapter builds.
     */
    public static Map<String, Object> parseJson(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {
        }.getType(), new MapTypeAdapter()).create();
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * Nested arrays become Lists, nested objects become Maps via toMap, and everything else is
     * kept as the original JsonElement; for example [1,[2],{"k":3}] gives [JsonPrimitive 1,
     * [JsonPrimitive 2], {k=JsonPrimitive 3}]. An empty array gives an empty list.
     */
    public static List<Object> toList(JsonArray jsonArray) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement element = jsonArray.get(i);
            // 如果 item 是嵌套 array 的话，原生递归调用.
            if (element instanceof JsonArray) {
                list.add(toList((JsonArray) element));
            }
            // 如果 item 是嵌套 object 的话，调用 toMap 方法解析它.
            else if (element instanceof JsonObject) {
                list.add(toMap((JsonObject) (element)));
            } else {
                list.add(element);
            }
        }
        return list;
    }


    /**
     * Mirror of toList for objects; the HashMap does not keep the JSON key order, and a JSON null
     * value stays a JsonNull element rather than Java null.
     */
    public static Map<String, Object> toMap(JsonObject jsonObject) {
        // 变量 json 中的 key-value set
        Map<String, Object> data = new HashMap<>();

        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            // Held as Object so the instanceof checks below pick the branch.
            Object value = entry.getValue();
            // 是 JsonArray 的话调用刚建的 toList 方法
            if (value instanceof JsonArray) {
                data.put(key, toList((JsonArray) value));
            }
            // 如果是 json object 的话递归调用 toMap
            else if (value instanceof JsonObject) {
                data.put(key, toMap((JsonObject) (value)));
            }
            // 到这就是基本类型了
            else {
                data.put(key, value);
            }
        }
        return data;
    }
}
