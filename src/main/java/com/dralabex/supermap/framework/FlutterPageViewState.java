/*
 * Connects a Flutter page view to native Android behaviour by registering one handler per channel
 * method name on the SuperFlutterView and answering its touch and back-press queries. Flutter
 * reports the screen regions it occupies, and onTouchEvent and onBackPressed consult those regions
 * to decide whether Flutter consumes input. Router push and pop calls are echoed back as framework
 * plugin intents, and for non-home channels they show a DialogFlutterFragment or adjust its page
 * count. Home-page calls such as openMap act only when the state was built without an activity.
 * The other handlers unpack call arguments and forward them to the controller's listeners.
 */
package com.dralabex.supermap.framework;

import android.content.Intent;
import com.dralabex.supermap.framework.FlutterViewController.HomePageEventListener;
import android.graphics.RectF;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.supermap.utils.FlutterUtil;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.maplibre.android.geometry.LatLng;

public class FlutterPageViewState extends FlutterViewState implements SuperFlutterView.EventInterceptListener{

    private RouterListener routerListener;

    private static final String TAG = "FlutterPageViewState";

    /**
     * Rects in view pixels, shared by the channel handlers that write them and the intercept
     * methods that read them; updateTouchRectList replaces the whole list and nothingToPop empties
     * it.
     */
    private List<RectF>touchRectList = new LinkedList<>();
    /**
     * True only when the constructor received a null activity, in which case activity and
     * parentView stay null and the home-page handlers become active.
     */
    private boolean homeState = false;
    /**
     * Flips to true on the first non-home push and back to false on nothingToPop; each flip sends
     * exactly one onPageViewPageChange event.
     */
    private boolean pageViewVisible = false;
    private FragmentActivity activity;
    private ViewGroup parentView;
    /**
     * Read only when OnRouterPush creates a new DialogFlutterFragment, so changing it does not
     * affect a dialog that is already showing.
     */
    private boolean isImmersion = false;

    /**
     * With a non-null activity the view is wrapped in a new FrameLayout, and fv is added to it
     * only when isInit is true; otherwise the FrameLayout starts empty.
     */
    public FlutterPageViewState(FragmentActivity activity, SuperFlutterView fv,
                                FlutterViewController controller, boolean isInit) {
        super(fv, controller);
        if (activity != null) {
            parentView = new FrameLayout(activity);
            if (isInit) {
                parentView.addView(fv);
            }
            this.activity = activity;
        } else {
            homeState = true;
        }
        // Each string is the channel method name routed to the handler; the handlers are
        // registered before this object becomes the intercept listener.
        fv.setMethodHandle("nothingToPop", new OnNothingToPop());
        fv.setMethodHandle("updateTouchRectList", new OnUpdateTouchRectList());
        fv.setMethodHandle("share", new OnShare());
        fv.setMethodHandle("openMapRoutePlanning", new OnOpenMapRoutePlanning());
        fv.setMethodHandle("queryPoiInfoFromNative", new OnQueryPoiInfoFromNative());
        fv.setMethodHandle("onRouterPop", new OnRouterPop());
        fv.setMethodHandle("onRouterPush", new OnRouterPush());
        fv.setMethodHandle("openAskCardPage", new OnOpenAskCard());
        fv.setMethodHandle("classical_poi_detail_page_did_pop", new OnPoiPageDidPop());
        fv.setMethodHandle("openMap", new OnOpenMap());
        fv.setMethodHandle("standalone_closeHomePage", new OnCloseHomePage());
        fv.setMethodHandle("standalone_initThirdSDK", new OnInitThirdSdk());
        fv.setMethodHandle("openMapWithLocation", new OnOpenMapWithLocation());
        fv.setMethodHandle("openMapWithTopic", new OnOpenMapWithTopic());
        fv.setMethodHandle("openMapWithPoi", new OnOpenMapWithPoi());
        fv.setMethodHandle("openMapWithPluginIntent", new OnOpenMapWithPluginIntent());

        fv.setMethodHandle("setStatusBarDarkTheme", new OnSetStatusBarDarkTheme());
        fv.setMethodHandle("isLocationEnabled", new OnIsLocationEnabled());
        fv.setMethodHandle("openLocationSettings", new OnOpenLocationSettings());
        fv.setMethodHandle("returnChooseRegion", new OnReturnChooseRegion());

        // From here on the view consults onTouchEvent and onBackPressed on this object.
        fv.setEventInterceptListener(this);
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public boolean isHomeState() {
        return homeState;
    }

    /**
     * Returns true as soon as any stored rect is non-empty, meaning Flutter still reports an
     * occupied region; an empty list, or a list holding only empty or null rects, gives false.
     */
    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        for (RectF rect : touchRectList) {
            ret = rect != null && !rect.isEmpty();

            if (ret) break;
        }
        return ret;
    }

    /**
     * True when the touch point falls inside any stored rect. RectF.contains includes the left and
     * top edges, excludes the right and bottom edges, and is false for an empty rect. For example,
     * with rect (0,0,100,50) a touch at (40,20) gives true and a touch at (40,60) gives false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        for (RectF rect : touchRectList) {
            ret =  rect != null && rect.contains(event.getX(), event.getY());

            if (ret) break;
        }
        return ret;
    }

    /**
     * Notified only for pushes and pops on non-home channels whose route name is not "/".
     */
    public interface RouterListener {

        void onPushRouter();

        void onPopRouter();
    }

    public void setRouterListener(RouterListener listener) {
        this.routerListener = listener;
    }

    /**
     * Uses the tag of the given view's parent as a fragment tag and looks it up in the activity's
     * fragment manager. It returns null when the view or its parent is null, the tag is null, or
     * the fragment found is not a DialogFlutterFragment. In home state parentView is null, so the
     * method returns at the tag check before activity is used.
     */
    private DialogFlutterFragment findDialogFragment(ViewGroup view) {
        ViewGroup parentView = null;
        if (view != null && view.getParent() != null) {
            parentView = (ViewGroup) view.getParent();
        }
        String fragmentTag;
        if (parentView != null && parentView.getTag() != null) {
            fragmentTag = parentView.getTag().toString();
        } else {
            fragmentTag = null;
        }
        if (fragmentTag == null) return null;
        Fragment dialogFragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (dialogFragment instanceof DialogFlutterFragment) {
            return (DialogFlutterFragment) dialogFragment;
        } else {
            return null;
        }
    }

    public void popAll() {
        // Sends a single popRoute over Flutter's navigation channel.
        fv.getFlutterEngine().getNavigationChannel().popRoute();
    }

    @Deprecated
    public void sendPluginIntent(String url, Object data) {
        sendPluginIntent(url, data, false);
    }

    @Deprecated
    public void sendPluginIntent(String url, Object data, boolean newPage) {
        // The url is wrapped with superMapUri, and data is cast to a Map, so a non-Map value
        // throws ClassCastException when toMap reads it.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("data", new PluginIntent(PluginIntent.superMapUri(url), null, (Map<String, Object>) data, null).toMap());
        arguments.put("newPage", newPage);
        controller.dispatchPluginIntent(arguments);
    }

    public void setImmersion(boolean immersion) {
        isImmersion = immersion;
    }

    public class OnNothingToPop implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // After clearing, onTouchEvent lets every touch through and onBackPressed returns
            // false.
            touchRectList.clear();
            if (pageViewVisible) {
                pageViewVisible = false;
                sendPageViewVisibleChangeEvent();
            }
            result.success(null);
        }
    }

    public class OnUpdateTouchRectList implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            touchRectList.clear();
            Map<String, Object> param = call.arguments();
            // Expects "list" to hold maps with left, top, right and bottom values that are cast
            // directly to double. Each value passes through fv.fromLogicPixel before storage, and
            // onTouchEvent compares the results with raw MotionEvent coordinates.
            List<Map<String, Object>> list = (List<Map<String, Object>> )param.get("list");
            for (Map<String, Object> map : list) {
                RectF rect = new RectF(fv.fromLogicPixel((double) map.get("left")), fv.fromLogicPixel((double) map.get("top")),
                        fv.fromLogicPixel((double) map.get("right")), fv.fromLogicPixel((double) map.get("bottom")));
                Log.i(TAG, "OnUpdateTouchRectList:"+ rect);
                touchRectList.add(rect);
            }
            result.success(null);
        }
    }

    public class OnShare implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Exceptions from the share listener are swallowed, so Flutter always receives
            // success.
            try {
                Map<String, String> param = call.arguments();
                controller.eventListener().onShare(param);
            } catch (Exception e) {
                // sharing failures are ignored
            }
            result.success(null);
        }
    }

    public class OnOpenMapRoutePlanning implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Without a "to" argument nothing is forwarded, yet success is still returned. poiType
            // and poiId default to 0 when absent, while lat and lng must be present as doubles.
            if (call.hasArgument("to")) {
                MapArg to = new MapArg(( Map)call.argument("to"));
                String name = (String) to.get("name");
                int poiType = 0, poiId = 0;
                if (to.get("poiType") != null)
                    poiType = (int) to.get("poiType");
                if (to.get("poiId") != null)
                    poiId = (int) to.get("poiId");
                double lat = (double) to.get("lat");
                double lng = (double)to.get("lng");
                LatLng latLng = new LatLng(lat, lng);
                controller.eventListener().onNavigateTo(latLng, poiId, poiType, name);
            }
            result.success(null);
        }
    }

    public class OnQueryPoiInfoFromNative implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // poiId and poiType are unboxed directly and offline defaults to false; the listener
            // receives result and is the one that answers Flutter.
            int poiId = (int) call.argument("poiId");
            int poiType = (int) call.argument("poiType");
            boolean offline = false;
            if (call.hasArgument("offline")) {
                offline = (boolean) call.argument("offline");
            }
            controller.eventListener().onQueryPoiFromNative(poiId, poiType, offline, result);
        }
    }

    public class OnRouterPop implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Log.d(TAG, "OnRouterPop  onCall");
            // Locks on the class object, so pop handling is serialized across every instance of
            // this state.
            synchronized (OnRouterPop.class) {
                String name = (String) call.argument("name");
                String channelName = (String) call.argument("channelName");
                String previousRouteName = (String) call.argument("previousRouteName");
                boolean canPop = (boolean) call.argument("canPop");
                Map<String, Object> map = new HashMap<>();
                map.put("name", name);
                map.put("channelName", channelName);
                map.put("previousRouteName", previousRouteName);
                map.put("canPop", canPop);
                // The didPop intent is sent for every pop, including home-channel and root-route
                // pops, before any filtering.
                controller.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("/router/didPop"), null, map, null));

                if (!"home".equalsIgnoreCase(channelName)) {
                    if ("/".equals(name)) return;
                    if (routerListener != null) {
                        routerListener.onPopRouter();
                    }
                    // Page count bookkeeping: at 1 the count drops to 0 and the dialog is
                    // dismissed if still added; above 1 it is only decremented. For example, two
                    // pushes give 2, the first pop leaves 1, and the second pop gives 0 and
                    // dismisses.
                    DialogFlutterFragment dialogFlutterFragment = findDialogFragment(parentView);
                    if (dialogFlutterFragment != null) {
                        if (dialogFlutterFragment.getPageCount().get() == 1) {
                            dialogFlutterFragment.getPageCount().decrementAndGet();
                            if (dialogFlutterFragment.isAdded())
                                dialogFlutterFragment.dismissAllowingStateLoss();
                        } else {
                            dialogFlutterFragment.getPageCount().decrementAndGet();
                        }
                    }
                }
            }
        }
    }

    public class OnRouterPush implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Log.d(TAG, "OnRouterPush  onCall");
            String name = (String) call.argument("name");
            String channelName = (String) call.argument("channelName");
            String previousRouteName = (String) call.argument("previousRouteName");
            boolean canPop = (boolean) call.argument("canPop");
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("channelName", channelName);
            map.put("previousRouteName", previousRouteName);
            map.put("canPop", canPop);
            controller.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("/router/didPush"), null, map, null));
            // Same filtering as pop, applied after the didPush intent has been sent; unlike pop,
            // this handler holds no lock.
            if ( "home".equalsIgnoreCase(channelName) ) return;
            if ( "/".equals(name)) return;
            if (routerListener != null) {
                routerListener.onPushRouter();
            }

            Fragment currentFragment = ActivityUtils.getCurrentFragment(activity);

            DialogFlutterFragment dialogFlutterFragment = findDialogFragment(parentView);
            // An existing dialog is reused, with its count incremented, only when it is the
            // activity's current fragment and not dismissed; otherwise a new dialog is created for
            // this state and shown.
            if (dialogFlutterFragment != null && currentFragment == dialogFlutterFragment && !dialogFlutterFragment.isDismissed()){
                dialogFlutterFragment.getPageCount().incrementAndGet();
            } else {
                dialogFlutterFragment = DialogFlutterFragment.newInstance(FlutterPageViewState.this);
                dialogFlutterFragment.setImmersionEnable(isImmersion);
                dialogFlutterFragment.show(activity.getSupportFragmentManager());
            }
            // Only the first visible push sends the visibility event.
            if (!pageViewVisible) {
                pageViewVisible = true;
                sendPageViewVisibleChangeEvent();
            }
        }
    }


    public class OnOpenAskCard implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().openAskCard((Map<String, Object>) call.arguments);
        }
    }

    public class OnPoiPageDidPop implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().poiPageDidPop((Map<String, Object>) call.arguments());
        }
    }

    public class OnOpenMap implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
             // Outside home state this only returns success. initMapWhenCreate runs before
             // openMap, so its map listener is registered first.
             if (homeState) {
                 initMapWhenCreate();
                 HomePageEventListener listener = controller.homePageEventListener();
                 listener.openMap(null);
             }
            result.success(null);

        }
    }

    public class OnCloseHomePage implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
             if (homeState) {
                 HomePageEventListener listener = controller.homePageEventListener();
                 listener.closeHomePage();
             }
            result.success(null);

        }
    }

    public class OnInitThirdSdk implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The callback may be null, in which case nothing is initialized but success is still
            // returned.
            if (controller.getCallback() != null) {
                controller.getCallback().initThirdSDK();
            }
            result.success(null);
        }
    }

    /**
     * Each call made while the map is not yet created registers another listener that calls
     * onMapVisibleRegionChange(false, false) once the map is created.
     */
    private void initMapWhenCreate() {
        if (!MapController.get().isMapCreated()) {
            MapController.get().addMapListener(new MapController.MapListener() {
                @Override
                public boolean onMapCreated() {
                    onMapVisibleRegionChange(false, false);
                    return true;
                }
            });
        }
    }


    public class OnOpenMapWithLocation implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
             if (homeState) {
                 initMapWhenCreate();
                 HomePageEventListener listener = controller.homePageEventListener();
                 listener.openMap(null);
                 // Arguments take the form {"latLon": {"lat", "lon"}, "zoom"}. The nested value is
                 // cast to MapArg, and lat, lon and zoom must all be doubles.
                 MapArg point = new MapArg((Map) call.arguments);
                 point = (MapArg) point.get("latLon");
                 double lat = (double) point.get("lat");
                 double lon = (double) point.get("lon");
                 LatLng latLng = new LatLng(lat, lon);
                 double zoom = (double) call.argument("zoom");
                 // Moves the map immediately if it already exists; otherwise the move is deferred
                 // until the map-created callback runs.
                 if (MapController.get().isMapCreated()) {
                     mapMoveTo(latLng, zoom);
                 } else {
                     MapController.get().addMapListener(new MapController.MapListener() {
                         @Override
                         public boolean onMapCreated() {
                             mapMoveTo(latLng, zoom);
                             return true;
                         }
                     });
                 }
             }
            result.success(null);

        }
    }

    public class OnOpenMapWithTopic implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The topic, POI and plugin-intent variants share openMapDispatchEvent and differ only
            // in their channel name.
            openMapDispatchEvent(call);
            result.success(null);

        }
    }

    public class OnOpenMapWithPoi implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            openMapDispatchEvent(call);
            result.success(null);

        }
    }

    public class OnOpenMapWithPluginIntent implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            openMapDispatchEvent(call);
            result.success(null);

        }
    }

    private void mapMoveTo(LatLng latLng, double zoom) {
        MapController.get().moveTo(fv.getContext(), zoom, false, latLng, 0,120);
    }

    public class OnSetStatusBarDarkTheme implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // A missing or non-boolean "dark" value fails on the cast or unboxing.
            boolean dark = (boolean)((Map)call.arguments()).get("dark");
            controller.eventListener().setStatusBarDarkTheme(dark);
            result.success(null);
        }
    }

    public class OnIsLocationEnabled implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Replies with a plain boolean rather than null.
            boolean isLocationEnabled =  FlutterUtil.isLocationEnabled(fv.getContext());
            result.success(isLocationEnabled);
        }
    }

    public class OnOpenLocationSettings implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Opens the system location-source settings through the hosting activity with request
            // code 0.
            activity.startActivityForResult(i, 0);
        }
    }

    public class OnReturnChooseRegion implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Map map = (Map) call.arguments();
            List regions = (List)map.get("regions");
            // Forwards the "id" string and the raw "regions" list unchanged.
            controller.eventListener().returnChooseRegion((String)map.get("id"), regions);
        }
    }

    private void openMapDispatchEvent(MethodCall call) {
        // Works only in home state. Because the call arguments are dispatched from both created
        // and onAlreadyCreated, they are delivered whether the main view is newly built or already
        // exists.
        if (homeState) {
            initMapWhenCreate();
            HomePageEventListener listener = controller.homePageEventListener();
            listener.openMap(new FlutterViewController.MainViewCreateListener() {
                @Override
                public void created() {
                    controller.dispatchPluginIntent((Map<String, Object>) call.arguments);
                }

                @Override
                public void onAlreadyCreated() {
                    controller.dispatchPluginIntent((Map<String, Object>) call.arguments);
                }
            });
        }
    }

    private void sendPageViewVisibleChangeEvent() {
        // The payload is {"visible": pageViewVisible}, sent under the framework URI
        // onPageViewPageChange.
        Map<String, Object> map = new HashMap<>(1);
        map.put("visible", pageViewVisible);
        controller.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("onPageViewPageChange"), null, map, null));
    }
}
