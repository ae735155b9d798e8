/*
 * Lets the Flutter layer claim screen regions above the map. Flutter reports touchable rectangles
 * per tag, and POI tap rectangles, in logical pixels. The handlers convert them to physical pixels
 * and store them. onTouchEvent claims any touch inside a stored touchable rectangle. onMapClick
 * projects a map tap to screen pixels and, when it hits a POI rectangle, reports the POI to
 * Flutter and to the controller. Camera callbacks are forwarded as visible-region changes, flagged
 * as moving except on idle.
 */
package com.dralabex.supermap.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.dralabex.sdk.MapboxUtils;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.maplibre.android.geometry.LatLng;

public class FlutterMainViewState extends FlutterViewState implements
  SuperFlutterView.EventInterceptListener {
  private static final String TAG = "FlutterMainViewState";

  /**
   * Maps each tag to its latest rectangles in physical pixels; each report replaces that tag's
   * list.
   */
  private Map<String, List<RectF>> mTouchableRectMap = new HashMap<>();

  /**
   * Pairs a POI id with its tap area in screen pixels.
   */
  public static class TouchRect {
    final String id;
    final RectF rect;

    public TouchRect(String id, RectF rect) {
      this.id = id;
      this.rect = rect;
    }
  }

  /**
   * Null until Flutter first subscribes, and onMapClick ignores taps until then.
   */
  private List<TouchRect> mPointTouchRectList;

  public FlutterMainViewState(SuperFlutterView fv, FlutterViewController controller) {
    super(fv, controller);

    fv.setMethodHandle("saveTouchableRectangles", new OnSaveTouchableRect());
    fv.setMethodHandle("subscribePoiTap", new FlutterMainViewState.OnSubscribePoiTap());
    fv.setMethodHandle("openNativePoiPopup", new FlutterMainViewState.OnOpenNativePoiPopup());
    fv.setMethodHandle("onSelectedTopicChange", new OnSelectedTopicChange());
    fv.setMethodHandle("getMapboxCacheFilePath", new OnGetMapboxCacheFilePath());

    MapController.get().addMapListener(new MapController.MapListener() {
      @Override
      public void onCameraIdle(boolean enableQuery) {
        onMapVisibleRegionChange(false, enableQuery);
      }

      @Override
      public void onCameraMove(boolean enableQuery) {
        onMapVisibleRegionChange(true, enableQuery);
      }

      @Override
      public void onCameraMoveCanceled() {
        // A cancelled move is reported as moving and never enables querying.
        onMapVisibleRegionChange(true, false);
      }

      @Override
      public void onCameraMoveStarted(boolean enableQuery) {
        onMapVisibleRegionChange(true, enableQuery);
      }
    });
    // Layers Flutter's SurfaceView as a media overlay, above another SurfaceView in the same
    // window.
    if (fv.getSurfaceView() != null) {
      fv.getSurfaceView().setZOrderMediaOverlay(true);
    }
    fv.setEventInterceptListener(this);
  }

  public static Map<String, List<RectF>> getTouchableRectMap(FlutterMainViewState state) {
    return state.mTouchableRectMap;
  }

  public static void setPointTouchRectList(FlutterMainViewState state, List<TouchRect> pointTouchRectList) {
    state.mPointTouchRectList = pointTouchRectList;
  }

  @Override
  public boolean onBackPressed() {
    return true;
  }

  /**
   * The first rectangle in list order that contains the projected point wins. RectF.contains
   * excludes the right and bottom edges and never matches an empty rectangle. For example, rect
   * (0,0,100,100) accepts pixel (50,50) but not (100,50).
   */
  public boolean onMapClick(@NonNull LatLng point) {
    if (mPointTouchRectList != null) {
      if (!MapController.get().isMapCreated()) {
        return false;
      }
      final PointF pixel = MapController.get().mbx().getProjection().toScreenLocation(point);
      for (TouchRect rect : mPointTouchRectList) {
        if (rect.rect.contains(pixel.x, pixel.y)) {
          onTapPoi(rect.id);
          return true;
        }
      }
    }
    return false;
  }

  public void onTapPoi(String id) {
    Map<String, String> data = new HashMap<>();
    // Flutter receives an empty string for a null id, while the listener receives the id
    // unchanged.
    data.put("id", TextUtils.isEmpty(id) ? "" : id);
    fv.channel.invokeMethod("onPoiTap", data);
    controller.mapEventListener().onTapPoi(id);
  }

  public class OnSaveTouchableRect implements ChannelCall {
    //flutter层会在任何可点击区域变动的时候上报目前页面上所有可点击的范围，这里保存后用于接管地图事件
    @Override
    public void onCall(MethodCall call, MethodCallResult result) {
      List<RectF> rects = new LinkedList<>();
      Map<String, Object> args = (Map<String, Object>) call.arguments();
      String tag = (String) args.get("tag");
      final List<Map<String, Double>> rectVals = (List<Map<String, Double>>) (args.get("rect"));
      for (Map<String, Double> val : rectVals) {
        rects.add(new RectF(
          fv.fromLogicPixel(val.get("left")),
          fv.fromLogicPixel(val.get("top")),
          fv.fromLogicPixel(val.get("right")),
          fv.fromLogicPixel(val.get("bottom"))
        ));
      }

      getTouchableRectMap(FlutterMainViewState.this).put(tag, rects);
      // For the topic bar only the first rectangle matters. The margin is the view height minus
      // its top, so height 2000 and top 1700 give 300. An empty list uses a top of 0, which makes
      // the margin the full height.
      if ("topic".equals(tag)) {
        RectF rect = rects.isEmpty() ? new RectF() : rects.get(0);
        final double contentLogicHeight = fv.getHeight() - rect.top;
        controller.setTopicBarBottomMargin(contentLogicHeight);
        controller.eventListener().onTopicBarRectChange(
          rects.isEmpty() ? new RectF() : rect
        );
      }

      result.success(null);
    }
  }

  public class OnSubscribePoiTap implements ChannelCall {
    @Override
    public void onCall(MethodCall call, MethodCallResult result) {
      final List<TouchRect> touchRects = new LinkedList<>();

      // The argument is a list of maps, each holding an id and a rect. The whole list replaces the
      // previous one, so an empty list disables POI taps.
      final List<Map<String, Object>> args = (List<Map<String, Object>>) call.arguments();
      for (MapArg it : new ListArg<MapArg>(args)) {
        String id = (String) it.get("id");
        final MapArg rectArg = (MapArg) it.get("rect");
        RectF rect = new RectF(
          fv.fromLogicPixel((Double) rectArg.get("left")),
          fv.fromLogicPixel((Double) rectArg.get("top")),
          fv.fromLogicPixel((Double) rectArg.get("right")),
          fv.fromLogicPixel((Double) rectArg.get("bottom"))
        );
        touchRects.add(new TouchRect(id, rect));
      }
      setPointTouchRectList(FlutterMainViewState.this, touchRects);

      result.success(null);
    }
  }

  public class OnOpenNativePoiPopup implements ChannelCall {
    @Override
    public void onCall(MethodCall call, MethodCallResult result) {
      // Because of unboxing, a missing lat or lon throws NullPointerException before the listener
      // is called.
      double latitude = (Double) call.argument("lat");
      double longitude = (Double) call.argument("lon");

      LatLng latLng = new LatLng(latitude, longitude);
      controller.eventListener().onOpenNativePoiPopup(latLng);

      result.success(null);
    }
  }

  public class OnSelectedTopicChange implements ChannelCall {
    @Override
    public void onCall(MethodCall call, MethodCallResult result) {
      final MapArg args = new MapArg((Map<String, Object>) call.arguments());
      String newTopicId = (String) args.get("newTopic");
      // A null or empty newTopic means the selection was cleared.
      controller.eventListener().topicSelected(!TextUtils.isEmpty(newTopicId));

      result.success(null);
    }
  }
  public class OnGetMapboxCacheFilePath implements ChannelCall{
    @Override
    public void onCall(MethodCall call, MethodCallResult result) {
      result.success(MapboxUtils.getOfflineDbPath(fv.getContext()));
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Returns true for a touch inside any stored rectangle of any tag, which the log records as
    // dispatched to Flutter. With no stored rectangles, every touch falls through.
    for (Map.Entry<String, List<RectF>> it : mTouchableRectMap.entrySet()) {
      List<RectF> rects = it.getValue();
      for (RectF rect : rects) {
        if (rect.contains(e.getX(), e.getY())) {
          Log.d(TAG, "dispatch to flutter:" + e.getX() + "," + e.getY());
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Tells Flutter to clear the selected topic, sending no arguments.
   */
  public void unSelectTopic() {
    fv.channel.invokeMethod("unSelectTopic", null);
  }

}
