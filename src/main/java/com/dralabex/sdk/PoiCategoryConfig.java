/*
 * Maps POI category codes to display names in Chinese or English, read from two JSON files in the
 * assets json folder. The constructor starts loading on an RxJava io thread and sets loaded when
 * the Observable completes. Until then, and after a failed load, getCategoryName returns an empty
 * string. getInstance keeps one shared instance, created from the first context passed in.
 */
package com.dralabex.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.dralabex.module.common.other.AndroidScheduler;
import com.dralabex.sdk.util.IOUtils;
import com.dralabex.sdk.util.LocaleHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiCategoryConfig {

    public static final String TAG = "PoiCategoryConfig";

    public JSONObject categories;

    public JSONObject enCategories;

    public Context appContext;

    /**
     * Set by the observer on AndroidScheduler's scheduler and read by getCategoryName; it is false
     * until onComplete runs.
     */
    public boolean loaded;

    public static final String ASSETS_DIR = "json";

    public static final String EN_CATEGORIES_FILE = "tt_categories_en.json";
    public static final String CATEGORIES_FILE = "tt_categories.json";

    public PoiCategoryConfig(Context context) {
        appContext = context.getApplicationContext();
        // Assets are read from the context passed in, while appContext holds its application
        // context for the later locale check.
        Observable.<Void>create(emitter -> loadCategories(context, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidScheduler.getScheduler())
                .subscribe(new Observer<Void>() {

                    @Override
                    public void onNext(Void var) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loaded = false;
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        loaded = true;
                    }
                });
    }

    public static void setLoaded(PoiCategoryConfig config, boolean loaded) {
        config.loaded = loaded;
    }

    public static PoiCategoryConfig instance;

    public synchronized static PoiCategoryConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PoiCategoryConfig(context);
        }
        return instance;
    }

    public String getCategoryName(String cateCode) {
        if (loaded) {
            try {
                // The locale is checked on every call, so a language change switches maps without
                // reloading. A code missing from the chosen map makes getString throw, which
                // yields "".
                if (LocaleHelper.isChinese(appContext)) {
                    return categories.getString(cateCode);
                } else {
                    return enCategories.getString(cateCode);
                }
            } catch (JSONException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Only the two known file names are parsed, and other files in the folder are ignored. An
     * IOException goes to onError here. A JSONException escapes the catch, and Observable.create
     * also routes it to onError, so loaded stays false either way.
     */
    public final void loadCategories(Context context, ObservableEmitter<Void> emitter) throws Exception {
        try {
            AssetManager am = context.getAssets();
            String[] files = am.list(ASSETS_DIR);
            for (String name : files) {
                InputStream inputStream;
                if (TextUtils.equals(name, CATEGORIES_FILE)) {
                    inputStream = am.open(ASSETS_DIR + File.separator + name);
                    categories = new JSONObject(new String(IOUtils.readBytes(inputStream)));
                } else if (TextUtils.equals(name, EN_CATEGORIES_FILE)) {
                    inputStream = am.open(ASSETS_DIR + File.separator + name);
                    enCategories = new JSONObject(new String(IOUtils.readBytes(inputStream)));
                }
            }
            emitter.onComplete();
        } catch (IOException e) {
            emitter.onError(e);
        }
    }
}
