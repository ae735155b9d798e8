/*
 * Provides map helpers built on MapLibre and OkHttp: offline cache file handling, view snapshots,
 * slippy-map tile math, point-in-region tests and a custom HTTP client. setHttpClient installs a
 * MyHttpClient into MapLibre. Its newCall sends each request to a caller-supplied interceptor, to
 * TileCallInterceptor, or straight to one shared static OkHttpClient that adds an Accept-Language
 * header. Tile requests are wrapped in TileCall, whose enqueue may answer from bundled assets or a
 * blank tile before falling back to the network, and whose network responses turn 404 into 304.
 * Boundary and blank-tile data are read from assets once and kept in static fields.
 */
package com.dralabex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralabex.sdk.util.IOUtils;
import com.dralabex.module.common.file.StrUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Timeout;

import org.maplibre.android.module.http.HttpRequestUtil;
import org.maplibre.geojson.BoundingBox;
import org.maplibre.geojson.MultiPolygon;
import org.maplibre.geojson.Point;
import org.maplibre.turf.TurfJoins;

/**
 * 地图工具类
 */
public class MapboxUtils {

  /**
   * Filled lazily by loadChinaBoundary and shared by all callers; stays null until that first
   * call.
   */
  public static MultiPolygon chinaBoundary;

  /**
   * 删除离线缓存数据库文件
   */
  public static boolean deleteOfflineCache(@NonNull Context context) {
    File offlineDbFile = new File(getOfflineDbPath(context));
    // An absent file counts as success, so callers only see false when an existing file could not
    // be deleted.
    if (offlineDbFile.exists()) {
      return offlineDbFile.delete();
    } else {
      return true;
    }
  }

  /**
   * 获取控件截图
   */
  public static Bitmap viewToBitmap(@NonNull View view) {
    // An UNSPECIFIED spec of size 0 lets the view report its own preferred size, ignoring any
    // parent constraints, and the view is then laid out at the origin with that size. If either
    // measured dimension is 0, Bitmap.createBitmap throws IllegalArgumentException.
    int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.measure(spec, spec);
    int measuredWidth = view.getMeasuredWidth();
    int measuredHeight = view.getMeasuredHeight();
    view.layout(0, 0, measuredWidth, measuredHeight);
    Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
    // Keeps every pixel the view does not paint transparent in the snapshot.
    bitmap.eraseColor(Color.TRANSPARENT);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    return bitmap;
  }

  /**
   * Cached PNG bytes served for tiles outside the boundary region. A null read is not cached, so
   * loadBlankTile reads the asset again on the next call.
   */
  public static byte[] blankTile;
  public static byte[] loadBlankTile(Context context) {
    if (blankTile == null) {
      blankTile = IOUtils.readAssetBytes(context, "blank.png");
    }
    return blankTile;
  }

  public static MultiPolygon loadChinaBoundary(Context context) {
    if (chinaBoundary == null) {
      chinaBoundary = MultiPolygon.fromJson(IOUtils.readAssetText(context, "china_multipolygon.json"));
    }
    return chinaBoundary;
  }

  /**
   * 获取离线数据库文件路径
   */
  public static String getOfflineDbPath(Context context) {
    // The app's private files directory joined with the offline database file name;
    // deleteOfflineCache removes this same path.
    return StrUtil.joinPaths(context.getFilesDir().getAbsolutePath(),"mbgl-offline.db");
  }

  /**
   * Returns true at the first point found inside and false for an empty list. TileCall passes only
   * the four tile corners, so a tile that overlaps the region with no corner inside counts as
   * outside.
   */
  public static boolean anyPointInPolygon(List<Point> points, MultiPolygon multiPolygon) {
    for (Point point : points) {
      if (TurfJoins.inside(point, multiPolygon)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Lets callers claim requests: shouldIntercept selects them, and interceptCall returns the Call
   * to use, built with the client it is given.
   */
  public interface HttpCallInterceptor {
    Call interceptCall(OkHttpClient client, Request request);
    boolean shouldIntercept(Request request);
  }

  public static void setHttpClient(HttpCallInterceptor callInterceptor, TileCallInterceptor interceptor) {
    OkHttpClient client = new MyHttpClient(callInterceptor, interceptor);
    // From here on, MapLibre's HTTP requests are created through MyHttpClient.newCall.
    HttpRequestUtil.setOkHttpClient(client);
  }

  /**
   * Only newCall is overridden, and every branch ends in the static defaultClient, so this
   * instance's own client settings do not apply to the calls it creates.
   */
  public static class MyHttpClient extends OkHttpClient {
    public final HttpCallInterceptor callInterceptor;
    public final TileCallInterceptor tileInterceptor;

    /**
     * Shared by every MyHttpClient instance, so all routed calls use one dispatcher and one
     * connection pool.
     */
    public static final OkHttpClient defaultClient = new OkHttpClient.Builder()
        .addInterceptor(new AcceptLanguageHeaderInterceptor())
        .dispatcher(MyHttpClient.createDispatcher())
        .build();

    @NonNull
    public static Dispatcher createDispatcher() {
      Dispatcher dispatcher = new Dispatcher();

      // Raises the per-host concurrency limit above OkHttp's default of 5, so many tiles from one
      // server can download in parallel.
      dispatcher.setMaxRequestsPerHost(20);

      return dispatcher;
    }

    public MyHttpClient(HttpCallInterceptor callInterceptor, TileCallInterceptor tileInterceptor) {
      this.callInterceptor = callInterceptor;
      this.tileInterceptor = tileInterceptor;
    }

    @Override
    public Call newCall(@NonNull Request request) {
      // The caller's interceptor is tried first, so a request that matches both interceptors is
      // handled only by callInterceptor.
      if (callInterceptor != null && callInterceptor.shouldIntercept(request)) {
        return callInterceptor.interceptCall(defaultClient, request);
      }
      if (tileInterceptor != null && tileInterceptor.shouldIntercept(request)) {
        return tileInterceptor.interceptCall(defaultClient, request);
      }
      return defaultClient.newCall(request);
    }
  }

  public static class TileCallInterceptor implements HttpCallInterceptor {

    /**
     * Kept exactly as passed, not converted to the application context; TileCall uses it to read
     * assets.
     */
    public Context context;

    public TileCallInterceptor(Context context) {
      this.context = context;
    }

    public static Context getContext(TileCallInterceptor interceptor) {
      return interceptor.context;
    }

    @Override
    public Call interceptCall(OkHttpClient client, Request request) {
      return new TileCall(client.newCall(request), this);
    }

    @Override
    public boolean shouldIntercept(Request request) {
      // Matching uses the URL path only and is case-sensitive. For example,
      // /tiles/vector/3/1/2.pbf, /a/b.mvt and /raster/5/1/1.png all match, while /raster/5/1/1.jpg
      // does not.
      String path = request.url().url().getPath();
      return (path.contains("vector") && path.endsWith(".pbf"))
          || path.endsWith(".mvt")
          || (path.contains("raster") && path.endsWith(".png"));
    }

    /**
     * Rebuilds a 404 as a 304 with the same request, protocol, message and headers but no body;
     * every other code passes through unchanged.
     */
    public Response convertNotFoundToNotModified(Response response) {
      if (response.code() == 404) {
        return new Response.Builder()
            .request(response.request())
            .protocol(response.protocol())
            .code(304)
            .message(response.message())
            .headers(response.headers())
            .build();
      } else {
        return response;
      }
    }
  }
  /**
   * Only enqueue adds behavior. execute, cancel and the state queries go straight to the delegate,
   * so synchronous execution skips the asset and blank-tile handling.
   */
  public static class TileCall implements Call {

    public final Call delegate;
    public final TileCallInterceptor interceptor;

    public TileCall(Call delegate, TileCallInterceptor interceptor) {
      this.delegate = delegate;
      this.interceptor = interceptor;
    }

    @Override
    public Request request() {
      return delegate.request();
    }

    @Override
    public Response execute() throws IOException {
      return delegate.execute();
    }

    @Override
    public void enqueue(@NonNull Callback responseCallback) {
      Request request = delegate.request();
      HttpUrl httpUrl = request.url();
      Log.d("map_url", httpUrl.toString());
      String path = httpUrl.encodedPath();
      // Path segments 3 to 5 hold z, x and y. For example, a path ending /5/26/12.png under this
      // prefix gives z=5, x=26, y=12, with y cut at its first dot. Fewer segments or non-numeric
      // parts throw here.
      if (path.startsWith("/raster/gcj02/amap")) {
        List<String> pathSegments = httpUrl.pathSegments();
        int z = Integer.parseInt(pathSegments.get(3));
        int x = Integer.parseInt(pathSegments.get(4));
        int y = Integer.parseInt(pathSegments.get(5).substring(0, pathSegments.get(5).indexOf(".")));

        List<Point> tileCornerPoints = tileCornerPoints(x, y, z);
        // Below zoom 9 the prefix is swapped for an asset folder, so the example is read as that
        // folder plus /5/26/12.png. If no such asset exists, the request falls through to the
        // network with no boundary check.
        if (z < 9) {
          path = path.replace("/raster/gcj02/amap", "world-amap");
          byte[] data = IOUtils.readAssetBytes(TileCallInterceptor.getContext(interceptor), path);
          if (data != null) {
            try {
              MediaType contentType = MediaType.parse("image/png");
              ResponseBody body = ResponseBody.create(contentType, data);
              Response response = new Response.Builder()
                  .addHeader("Content-Type", "image/png")
                  .protocol(Protocol.HTTP_1_1)
                  .code(200)
                  .message("image")
                  .body(body)
                  .request(request)
                  .build();
              responseCallback.onResponse(delegate, response);
              return;
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        } else if (!anyPointInPolygon(tileCornerPoints, loadChinaBoundary(TileCallInterceptor.getContext(interceptor)))) {
          try {
            MediaType contentType = MediaType.parse("image/png");
            ResponseBody body = ResponseBody.create(contentType, loadBlankTile(TileCallInterceptor.getContext(interceptor)));
            Response response = new Response.Builder()
                .addHeader("Content-Type", "image/png")
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("image")
                .body(body)
                .request(request)
                .build();
            responseCallback.onResponse(delegate, response);
            return;
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      // On the network path, failures pass through unchanged and responses go through
      // convertNotFoundToNotModified, so a missing tile reaches MapLibre as 304 rather than 404.
      delegate.enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
          responseCallback.onFailure(call, e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
          responseCallback.onResponse(call, interceptor.convertNotFoundToNotModified(response));
        }
      });
    }

    @Override
    public void cancel() {
      delegate.cancel();
    }

    @Override
    public boolean isExecuted() {
      return delegate.isExecuted();
    }

    @Override
    public boolean isCanceled() {
      return delegate.isCanceled();
    }

    @Override
    public Timeout timeout() {
      // Builds a new 10-second Timeout on each call instead of returning the delegate's timeout.
      return new Timeout().timeout(10, TimeUnit.SECONDS);
    }

    @Override
    public Call clone() {
      return delegate.clone();
    }
  }

  /**
   * The north edge comes from y and the south from y+1; the west edge comes from x and the east
   * from x+1. Corners are listed bottom-left, top-right, bottom-right, top-left.
   */
  public static List<Point> tileCornerPoints(int x, int y, int z) {
    double up = tileToLatitude(y, z);
    double down = tileToLatitude(y + 1, z);
    double left = tileToLongitude(x, z);
    double right = tileToLongitude(x + 1, z);
    List<Point> points = new ArrayList<>();
    points.add(Point.fromLngLat(left, down));
    points.add(Point.fromLngLat(right, up));
    points.add(Point.fromLngLat(right, down));
    points.add(Point.fromLngLat(left, up));
    return points;
  }

  /**
   * Uses the same edges as tileCornerPoints, packed as west, south, east, north.
   */
  public static BoundingBox tileBoundingBox(int x, int y, int z) {
    double up = tileToLatitude(y, z);
    double down = tileToLatitude(y + 1, z);
    double left = tileToLongitude(x, z);
    double right = tileToLongitude(x + 1, z);
    return BoundingBox.fromLngLats(left, down, right, up);
  }

  /**
   * Inverse Web Mercator for a tile row's top edge. At z=1, y=1 the sinh argument is 0, giving 0°.
   * At z=0, y=0 it gives about 85.05°, the projection's northern limit.
   */
  public static double tileToLatitude(int y, int z) {
    return Math.toDegrees(Math.atan(Math.sinh(Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z))));
  }

  /**
   * Linear in x: at z=1, x=1 it gives 1/2*360-180 = 0°, and x=2^z gives 180°.
   */
  public static double tileToLongitude(int x, int z) {
    return x / Math.pow(2.0, z) * 360.0 - 180;
  }

  public static class AcceptLanguageHeaderInterceptor implements Interceptor {

    /**
     * Returns the device's whole locale list as comma-separated BCP 47 tags, such as zh-CN,en-US.
     * It is read on every request, so locale changes apply without rebuilding the client.
     */
    public final String getAcceptLanguage() {
      return LocaleList.getDefault().toLanguageTags();
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
      Request request = chain.request();
      // header() replaces any Accept-Language already on the request instead of adding a second
      // one.
      Request newRequest = request.newBuilder()
          .header("Accept-Language", getAcceptLanguage())
          .build();
      return chain.proceed(newRequest);
    }
  }
}
