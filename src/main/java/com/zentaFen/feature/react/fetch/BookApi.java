package com.zentaFen.feature.react.fetch;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/**
 * Hands the native side's search data to the rental bundles. A page calls prepare with its launch
 * options before React receives them; the bundle then fetches them as "apiStart" (the search the
 * page opened with) and "apiLoad" (the same search, while the list loads). Results are maps of
 * code (0 = success), msg and, on success, data. cancel drops the prepared search when the page
 * goes; clear drops the booking data: the search's private props, which putLaunchOptions hands to
 * the booking page.
 */
public final class BookApi {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_PREPARED = 1001;

    private static final BookApi INSTANCE = new BookApi();

    private Bundle searchOptions;
    private Bundle bookingOptions;

    private BookApi() {
    }

    public static BookApi getInstance() {
        return INSTANCE;
    }

    public static WritableMap createResultMap(int code, String msg) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        map.putString("msg", msg);
        return map;
    }

    /** Keeps a copy of the launch options as the current search and the booking data. */
    public synchronized void prepare(Bundle launchOptions) {
        searchOptions = launchOptions == null ? null : new Bundle(launchOptions);
        Bundle privateProps = searchOptions == null ? null : searchOptions.getBundle("nativePrivateProps");
        bookingOptions = privateProps == null ? null : new Bundle(privateProps);
    }

    public synchronized void requestStart(Promise promise) {
        resolveSearch(promise);
    }

    public synchronized void requestLoading(Promise promise) {
        resolveSearch(promise);
    }

    private void resolveSearch(Promise promise) {
        if (searchOptions == null) {
            promise.resolve(createResultMap(CODE_NOT_PREPARED, "search is not prepared"));
            return;
        }
        WritableMap result = createResultMap(CODE_SUCCESS, "success");
        result.putMap("data", Arguments.fromBundle(searchOptions));
        promise.resolve(result);
    }

    public synchronized void cancel() {
        searchOptions = null;
    }

    public synchronized void clear() {
        bookingOptions = null;
    }

    /**
     * Adds the kept booking data to the page's own "nativePrivateProps"; keys the page already has
     * keep their values. Nothing happens when there is no booking data.
     */
    public synchronized void putLaunchOptions(Bundle launchOptions) {
        if (launchOptions == null || bookingOptions == null) {
            return;
        }
        Bundle privateProps = launchOptions.getBundle("nativePrivateProps");
        Bundle merged = new Bundle(bookingOptions);
        if (privateProps != null) {
            merged.putAll(privateProps);
        }
        launchOptions.putBundle("nativePrivateProps", merged);
    }
}
