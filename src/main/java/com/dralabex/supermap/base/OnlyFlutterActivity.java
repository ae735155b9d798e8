/*
 * Runs a transparent FlutterActivity on a cached FlutterEngine whose Dart entrypoint comes from
 * the launch intent. onCreate reads the entrypoint name, the data URI and an optional exEngineId
 * before super.onCreate, because the Flutter delegate asks for getCachedEngineId during that call.
 * getCachedEngineId first makes provideFlutterEngine create and cache the engine, so the lookup
 * succeeds. preInitFlutterEngine can warm an engine ahead of launch under the same key scheme, and
 * after the first frame the static callback is told which entrypoint and URL opened.
 */
package com.dralabex.supermap.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.utils.FlutterUtil;

import io.flutter.FlutterInjector;
import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlyFlutterActivity extends FlutterActivity {
    /**
     * Static, so one callback serves every instance and the latest setCallback replaces it.
     */
    private static Callback callback;
    private FlutterView flutterView;
    private boolean isFirst = true;
    private String url = "";
    /**
     * Stays empty unless the URI supplies a non-empty exEngineId; it separates engines that share
     * an entrypoint.
     */
    private String exEngineId = "";
    private String dartMainFunctionName = "main";

    /**
     * Key format shared with preInitFlutterEngine: entrypoint main with no exEngineId gives
     * only_flutter_activity_main, and exEngineId abc gives only_flutter_activity_mainabc, so only
     * launches without exEngineId reuse a pre-warmed engine.
     */
    private String getCachedId() {
        return "only_flutter_activity_" + dartMainFunctionName + exEngineId;
    }

    /**
     * Creates and caches an engine for the entrypoint unless one is cached, then returns the
     * cached one. Its initial route is JSON from buildJsonObject with screen size and status bar
     * height, plus mainRunFunction; if building the JSON throws, the engine still starts with a
     * null route.
     */
    public static FlutterEngine preInitFlutterEngine(Context context, String dartMainFunctionName) {
        String cachedEngineId = "only_flutter_activity_" + dartMainFunctionName;
        if (!FlutterEngineCache.getInstance().contains(cachedEngineId)) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;

            FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader();

            String initData = null;
            try {
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
                JSONObject jsonObject = FlutterViewController.buildJsonObject(context, width, height, statusBarHeight, "page", null);
                jsonObject.put("mainRunFunction", dartMainFunctionName);
                initData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FlutterEngine flutterEngine = FlutterUtil.getFlutterEngineGroup(context).createAndRunEngine(
                    context,
                    new DartExecutor.DartEntrypoint(flutterLoader.findAppBundlePath(), dartMainFunctionName),
                    initData);
            FlutterEngineCache.getInstance().put(cachedEngineId, flutterEngine);
        }
        return FlutterEngineCache.getInstance().get(cachedEngineId);
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static abstract class Callback {
        public abstract void onOpenUrl(String routeName, String url);
    }

    @Override
    public void finish() {
        super.finish();

        // 不开启转场动画
        overridePendingTransition(0, 0);
    }

    /**
     * A freshly created engine here gets only mainRunFunction and the launch url as route data; if
     * the key is already cached, that engine is returned as is, with whatever data it was started
     * with.
     */
    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        String cachedEngineId = getCachedId();
        if (!FlutterEngineCache.getInstance().contains(cachedEngineId)) {
            FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader();

            String initData = null;
            try {
                JSONObject jo = new JSONObject();
                jo.put("mainRunFunction", dartMainFunctionName);
                jo.put("url", url);

                initData = jo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FlutterEngine flutterEngine = FlutterUtil.getFlutterEngineGroup(context).createAndRunEngine(
                    context,
                    new DartExecutor.DartEntrypoint(flutterLoader.findAppBundlePath(), dartMainFunctionName),
                    initData);
            FlutterEngineCache.getInstance().put(cachedEngineId, flutterEngine);
        }
        return FlutterEngineCache.getInstance().get(cachedEngineId);
    }

    @Override
    public String getCachedEngineId() {
        // 初始化engine
        provideFlutterEngine(this);

        // Returning a non-null id makes FlutterActivity take the engine from FlutterEngineCache
        // instead of building its own, which is why the call above must fill the cache first.
        return getCachedId();
    }

    @Override
    public String getInitialRoute() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("mainRunFunction", dartMainFunctionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // FlutterActivity reads background_mode from the intent during super.onCreate, so it has
        // to be set before that call to make the window transparent.
        intent.putExtra("background_mode", "transparent");

        // Without the extra the entrypoint stays main.
        if (intent.hasExtra("mainRunFunction")) {
            dartMainFunctionName = intent.getStringExtra("mainRunFunction");
        }

        Uri uri = intent.getData();
        if (null != uri) {
            url = uri.toString();

            // This local shadows the field; the field changes only for a non-empty value.
            String exEngineId = uri.getQueryParameter("exEngineId");
            if (exEngineId != null && !exEngineId.isEmpty()) {
                this.exEngineId = exEngineId;
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // 禁止转场动画
        overridePendingTransition(0, 0);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();

        // Fires at most once per instance. Without a data URI the url is passed as empty.
        if (isFirst && (null != callback)) {
            isFirst = false;

            Intent intent = getIntent();

            Uri data = intent.getData();
            callback.onOpenUrl(dartMainFunctionName, null != data ? data.toString() : "");
        } else {
            Log.e("OnlyFlutterActivity", "should call OnlyFlutterActivity.setCallback()");
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        // The cast expects the content view to be the FlutterView itself or a ViewGroup whose
        // first child is one; any other layout throws ClassCastException.
        if (view instanceof FlutterView) {
            flutterView = (FlutterView) view;
        } else {
            ViewGroup parentView = (ViewGroup) view;

            flutterView = (FlutterView) parentView.getChildAt(0);
        }
    }
}
