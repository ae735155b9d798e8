package com.dralabex.module.common.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONException;

/**
 * What the map module's web and photo pages ask of the screen hosting them: opening and closing
 * pages, login, user agents, map positions and stored trip data.
 */
public interface PageControlHelper {

    double[] getLocations();

    String getUserAgent();

    String getCustomUserAgent();

    String getCollectData();

    void onDownloadStart(Context context, String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    void gotoHomePage();

    void backToPrePage();

    void closeFragment(Fragment fragment);

    void closeFragmentByUrl(String url);

    void openLoginView(boolean isOpenedByUser, String from);

    int getRegionIdByScreenCenter();

    int getRegionIDByLatLon(double lat, double lon);

    void openNavigationPage(double lat, double lon, String name);

    void openFragment(Fragment fragment);

    void openBottomFragment(Fragment fragment);

    void openMapDownloadPage(boolean a);

    void openWebView(Bundle options);

    void openTravelPlanPoi(String resultUrl);

    void showPoiFromWebViewChat(String dataJson);

    double[] getCurrentMapCenterPosition();

    void showJourneyCommonWebFragment(String dataJson);

    String getTripData(String key) throws JSONException;

    boolean setTripData(String key, String value) throws JSONException;

    boolean setLocalStorage(String key, String value, String expire);

    boolean clearLocalStorage(String key);

    String getLocalStorage(String key, String name);

    String getAllTripData(int page, int pageSize, int numStart) throws JSONException;
}
