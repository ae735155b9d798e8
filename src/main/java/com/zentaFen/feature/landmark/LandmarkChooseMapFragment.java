/*
 * Runs a map screen where the user picks a pick-up or return place, drawing landmark and car-shop
 * symbols, a translucent circle for the search radius and a detail card for the chosen symbol.
 * onActivityCreated sets up the map view, and once the map is ready onMapReady builds the symbol
 * and circle managers and registers the data observers a single time through observeData. Data
 * from dataViewModel enters through handleActionEntity: data without a filterArg goes to
 * setupData, which places the camera and symbols, while data with a filterArg replaces
 * selectedData and refreshes the zoom, shop count and detail card. Moving the map with the centre
 * pin visible asks the view model to filter at the new centre, and a reverse-geocoding result
 * becomes a custom-location card. Pressing the set button in a card hands the choice to the view
 * model and finishes the activity.
 */
package com.zentaFen.feature.landmark;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;
import com.dralabex.sdk.TTMapView;
import com.zentaFen.R;
import com.zentaFen.feature.landmark.marker.BaseLandmarkMarker;
import com.zentaFen.feature.landmark.marker.LandmarkMarker;
import com.zentaFen.feature.landmark.marker.SymbolOptionsFactory;
import com.zentaFen.feature.landmark.model.LandmarkChooseData;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataCarShopInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataCityInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkType;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;
import com.zentaFen.feature.landmark.model.LandmarkFilterArg;
import com.zentaFen.feature.landmark.model.LandmarkLatLng;
import com.zentaFen.feature.landmark.model.LandmarkShopData;
import com.zentaFen.feature.landmark.model.ReverseGeocodingData;
import com.zentaFen.feature.location.LocationPermissionInterceptor;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.feature.rentcar.IntCarListTracker;
import com.zentaFen.network.NetErrorPage;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.SpanUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.image.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.UiSettings;
import org.maplibre.android.plugins.annotation.Circle;
import org.maplibre.android.plugins.annotation.CircleManager;
import org.maplibre.android.plugins.annotation.CircleOptions;
import org.maplibre.android.plugins.annotation.OnSymbolClickListener;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.plugins.annotation.SymbolManager;
import org.maplibre.android.plugins.annotation.SymbolOptions;
import org.maplibre.android.utils.ColorUtils;

/**
 * Acts as both the map's ready listener and its loading listener, so the TTMapView passed those
 * listeners in onActivityCreated drives the loading, error and ready states.
 */
public class LandmarkChooseMapFragment extends LandmarkChooseBaseFragment
        implements TTMapView.MapReadyListener, TTMapView.MapLoadingListener {
    public static final String TAG = "LandmarkChooseMap";
    /**
     * The map view's resource id as a string; onLandmarkEvent only handles events whose target
     * equals it.
     */
    public static final String LANDMARK_MAP_ID = String.valueOf(R.id.landmark_choose_map);

    /**
     * Gathers every car-shop symbol as SymbolOptionsFactory reports it created, so
     * clearCarShopSymbols can delete them all in one call.
     */
    public final List<Symbol> carShopSymbols = new ArrayList<>();
    /**
     * The observers are kept in fields so onDestroy can remove the same instances that observeData
     * registered.
     */
    public final ActionObserver<LandmarkChooseData> chooseDataObserver = this::handleActionEntity;
    public final ActionObserver<ReverseGeocodingData> reverseGeocodingObserver = this::handleReverseGeocode;
    /**
     * Remembers whether the latest user gesture moved the map; onUserGesture sets it and
     * onCameraIdle consumes it to decide whether to track a map choice.
     */
    public final IntCarListTracker.MapGestureState mapGestureState = new IntCarListTracker.MapGestureState();

    public ViewGroup loadingLayout;
    public ViewGroup netErrorLayout;
    public ViewGroup detailContainer;
    public ViewGroup landmarkDetailView;
    public ViewGroup carShopDetailView;
    public TTMapView mapView;
    public TextView carCountText;
    public ImageView gifView;
    public ImageView locationButton;
    public ImageView hotLandmarkArrow;
    public ImageView dealerArrow;

    /**
     * One animator shared by both dialog arrows, rotating from 90 to -90 degrees; it is retargeted
     * before every start and reverse.
     */
    public ObjectAnimator arrowAnimator;
    @Nullable
    public MapLibreMap mapLibreMap;
    @Nullable
    public SymbolManager symbolManager;
    @Nullable
    public CircleManager circleManager;
    @Nullable
    public Symbol selectedSymbol;
    @Nullable
    public Symbol markerLabelSymbol;
    @Nullable
    public Circle radiusCircle;
    @Nullable
    public LandmarkChooseData initialData;
    @Nullable
    public LandmarkChooseData selectedData;
    @Nullable
    public LandmarkChooseDataLandmarkInfo selectedLandmark;

    /**
     * Shop count for the current filter; showLandmarkDetail removes the card instead of showing it
     * while this is zero or less.
     */
    public int shopCount;
    /**
     * While true, addDealerShopSymbols and addCarShopSymbol add nothing.
     */
    public boolean suppressCarShops;

    /**
     * Set on the first observeData call, because both onLoadingFinished(true) and onMapReady call
     * observeData and the observers must be registered once.
     */
    public boolean observersRegistered;

    /**
     * Type 1 with action 0 asks for a filter reset; type 2 carries a LandmarkChooseData to apply;
     * every other entity is ignored.
     */
    private void handleActionEntity(@Nullable ActionEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity.type == 1 && entity.action == 0) {
            resetFilter();
            return;
        }
        if (entity.type == 2) {
            applyChooseData((LandmarkChooseData) entity.value);
        }
    }

    /**
     * Does nothing before the map is ready; after moving, it refreshes the circle so the circle
     * stays on the new camera target with a radius matching the new scale.
     */
    private void moveCamera(@NonNull CameraUpdate update) {
        if (mapLibreMap == null) {
            return;
        }
        mapLibreMap.moveCamera(update);
        refreshCircle();
    }

    public static LandmarkChooseMapFragment newInstance() {
        return new LandmarkChooseMapFragment();
    }

    /**
     * Clears selectedLandmark so applyChooseData does not reshow an older landmark; the geocoding
     * result comes back through handleReverseGeocode as a custom-location card.
     */
    private void setSearchLocation(double lat, double lng) {
        selectedLandmark = null;
        searchDataViewModel.requestReverseGeocoding(lat, lng);
    }

    /**
     * Hides the map, pin and both cards as well as the loading view, leaving only the error page.
     */
    private void showErrorState() {
        setMapViewsVisible(false);
        setLoadingVisible(false);
        setErrorVisible(true);
    }

    private void showLoadingState() {
        setLoadingVisible(true);
        setErrorVisible(false);
    }

    /**
     * Observers are bound to the activity's lifecycle; resetFilter then clears any filter and asks
     * for fresh shop data.
     */
    private void observeData() {
        if (observersRegistered) {
            return;
        }
        observersRegistered = true;

        dataViewModel.getDetailLiveData().observe(activity2, chooseDataObserver);
        searchDataViewModel.getReverseGeocodingLiveData().observe(activity2, reverseGeocodingObserver);
        resetFilter();
    }

    private void hideStatusViews() {
        setLoadingVisible(false);
        setErrorVisible(false);
    }

    private void setMapViewsVisible(boolean visible) {
        if (mapView != null) {
            mapView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (gifView != null) {
            gifView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (landmarkDetailView != null) {
            landmarkDetailView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (carShopDetailView != null) {
            carShopDetailView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The error page is inflated from its ViewStub only the first time it must be shown; a request
     * to hide it before then changes nothing.
     */
    private void setErrorVisible(boolean visible) {
        if (netErrorLayout == null && visible) {
            netErrorLayout = (NetErrorPage) ((ViewStub) findViewById(R.id.netErrorLayout)).inflate();
        }
        if (netErrorLayout != null) {
            netErrorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The loading view may be absent, in which case the call does nothing.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Scans every annotation in the symbol manager and returns the first whose stored data decodes
     * to a landmark equal to the given one, or failing that whose position matches. Any exception
     * while reading or decoding a symbol's data is swallowed, so car-shop and label symbols fall
     * through to the position test, and a car shop at the same spot can also match. Returns null
     * before the map is ready or when there are no annotations.
     */
    @Nullable
    public final Symbol findSymbolForLandmark(@NonNull LandmarkLatLng landmark) {
        LatLng location = landmark.getLatLng();
        if (mapLibreMap == null || symbolManager == null) {
            return null;
        }

        LongSparseArray<Symbol> symbolArray = symbolManager.getAnnotations();
        if (symbolArray == null || symbolArray.size() <= 0) {
            return null;
        }

        for (int i = 0; i < symbolArray.size(); i++) {
            Symbol symbol = symbolArray.valueAt(i);
            if (symbol == null) {
                continue;
            }
            try {
                JsonObject feature = symbol.getData().getAsJsonObject();
                String dataJson = feature.get("data").getAsString();
                if (landmark.equals(SymbolOptionsFactory.gson.fromJson(
                        dataJson, LandmarkChooseDataLandmarkInfo.class))) {
                    return symbol;
                }
            } catch (Exception ignored) {
            }

            // Position match is the fallback, so a symbol placed at the landmark's coordinates is
            // found even when its data is not an equal landmark.
            if (BaseLandmarkMarker.isSameLocation(location, symbol.getLatLng())) {
                return symbol;
            }
        }
        return null;
    }

    @Nullable
    public final LandmarkChooseData getSelectedData() {
        return selectedData;
    }

    @Nullable
    public final LandmarkChooseData getInitialData() {
        return initialData;
    }

    /**
     * Null until the map is ready; otherwise the current camera target.
     */
    @Nullable
    public final LatLng getCameraCenter() {
        return mapLibreMap != null ? mapLibreMap.getCameraPosition().target : null;
    }

    /**
     * Recomputes shopCount only when both filtered and initial data exist, passing the initial
     * data's dealer-filter flag; otherwise the previous count stays. When the centre pin is
     * visible and a filter exists, it also starts reverse geocoding for the filter's coordinates,
     * which ends in a custom-location card. The count label is always shown and refilled.
     */
    public final void updateShopCountView() {
        LandmarkShopData selectedShopData = getSelectedData();
        LandmarkShopData initialShopData = getInitialData();
        if (selectedShopData != null && initialShopData != null) {
            shopCount = selectedShopData.getShopCount(initialShopData.shouldFilterByDealer());
        }

        if (gifView.getVisibility() == View.VISIBLE
                && selectedShopData != null && selectedShopData.filterArg != null) {
            setSearchLocation(
                    getSelectedData().filterArg.latitude,
                    getSelectedData().filterArg.longitude
            );
        }

        carCountText.setVisibility(View.VISIBLE);
        carCountText.setText(buildShopCountText());
    }

    /**
     * Builds the label text from the filter radius in whole kilometres, the shop count and two
     * string resources; returns null without a filter. The radius is cut, not rounded: 5900 metres
     * gives "5". The circle is refreshed here as a side step.
     */
    public final CharSequence buildShopCountText() {
        LandmarkShopData shopData = getSelectedData();
        LandmarkFilterArg filter = shopData != null ? shopData.filterArg : null;
        if (filter == null) {
            return null;
        }
        String distance = String.valueOf((int) (filter.getCurrentValue() / 1000.0));
        refreshCircle();
        return new SpanUtils()
                .append(distance)
                .append(getString(R.string.landmark_choose_map_marker_detail_btn_shop_3))
                .append(String.valueOf(shopCount))
                .setForegroundColor(ContextCompat.getColor(getActivity(), R.color.zzc_blue_4e7cdd))
                .append(getString(R.string.landmark_choose_map_marker_detail_btn_shop_4))
                .create();
    }

    /**
     * Enlarges the new symbol to 1.2 and puts the previous one back to 1.0, sending both to the
     * manager in one update. Needs the symbol manager, so it is only usable after onMapReady.
     */
    public final void selectSymbol(Symbol symbol) {
        List<Symbol> symbols = new ArrayList<>();
        symbol.setIconSize(1.2f);
        symbols.add(symbol);
        if (selectedSymbol != null) {
            selectedSymbol.setIconSize(1.0f);
            symbols.add(selectedSymbol);
        }
        symbolManager.update(symbols);
        selectedSymbol = symbol;
    }

    /**
     * Returns false only when a non-car-shop symbol already sits at the camera centre, telling the
     * caller to show the landmark card itself. A null symbol, a car shop, or a landmark away from
     * the centre returns true: car shops centre the camera and show their card at once, while
     * other symbols move the camera and request filtered data for the new spot, whose arrival
     * shows the card through applyChooseData. The centre pin and count label are hidden in every
     * non-null case.
     */
    public final boolean focusSymbol(@Nullable Symbol symbol) {
        if (symbol == null) {
            return true;
        }
        selectSymbol(symbol);
        gifView.setVisibility(View.GONE);
        carCountText.setVisibility(View.GONE);
        LatLng markerLocation = symbol.getLatLng();
        LatLng cameraCenter = getCameraCenter();
        JsonElement dataElement = symbol.getData();
        if (dataElement instanceof JsonObject) {
            JsonObject feature = dataElement.getAsJsonObject();
            String type = feature.getAsJsonPrimitive("type").getAsString();
            if ("symbol_type_car_shop".equals(type)) {
                if (!BaseLandmarkMarker.isSameLocation(markerLocation, cameraCenter)) {
                    moveCamera(CameraUpdateFactory.newLatLng(markerLocation));
                }
                // A car shop replaces any chosen landmark, so later data does not bring a landmark
                // card back over the shop card.
                selectedLandmark = null;
                LandmarkChooseDataCarShopInfo carShop = SymbolOptionsFactory.gson.fromJson(
                        feature.get("data").getAsString(),
                        LandmarkChooseDataCarShopInfo.class
                );
                showCarShopDetail(carShop);
                return true;
            }
        }

        // The request with showLocation false keeps the pin hidden, since the camera now rests on
        // a marker rather than a free point.
        if (!BaseLandmarkMarker.isSameLocation(markerLocation, cameraCenter)) {
            moveCamera(CameraUpdateFactory.newLatLng(markerLocation));
            setCameraLocation(markerLocation.getLatitude(), markerLocation.getLongitude(), false);
            return true;
        }
        return false;
    }

    /**
     * showLocation decides whether the centre pin shows; the coordinates go to the view model,
     * whose filtered data returns through handleActionEntity.
     */
    public final void setCameraLocation(double lat, double lng, boolean showLocation) {
        gifView.setVisibility(showLocation ? View.VISIBLE : View.GONE);
        dataViewModel.requestFilterByCoords(lat, lng);
    }

    /**
     * Null data means the load failed and shows the error page. Data without a filterArg is base
     * data and goes to setupData. Otherwise it replaces selectedData, and the camera zooms only if
     * the over-limit state flips: for example a first filter over the limit moves the zoom from
     * 11.9 to 8.8.
     */
    public final void applyChooseData(@Nullable LandmarkChooseData data) {
        if (data == null) {
            showErrorState();
            return;
        }
        if (data.filterArg == null) {
            setupData(data);
            return;
        }

        boolean previousFilterActive = isFilterActive();
        selectedData = data;
        if (previousFilterActive != isFilterActive()) {
            moveCamera(CameraUpdateFactory.zoomTo(getZoomLevel()));
        }

        updateShopCountView();
        if (selectedLandmark != null) {
            showLandmarkDetail(selectedLandmark);
        }
    }

    /**
     * 8.8 while the filter radius is over its limit, 11.9 otherwise; onMapReady clamps all zoom to
     * between 4.8 and 16.2.
     */
    public float getZoomLevel() {
        return isFilterActive() ? 8.8f : 11.9f;
    }

    /**
     * True only when filtered data exists and its filter reports its distance as over the limit.
     */
    public boolean isFilterActive() {
        LandmarkShopData shopData = getSelectedData();
        LandmarkFilterArg filter = shopData != null ? shopData.filterArg : null;
        return filter != null && filter.isDistanceOverLimit();
    }

    @Override
    public void onLoadingStarted() {
        showLoadingState();
    }

    /**
     * A usable map registers the observers and hides the status views; anything else shows the
     * error page.
     */
    @Override
    public void onLoadingFinished(boolean available) {
        if (available) {
            observeData();
            hideStatusViews();
            return;
        }
        showErrorState();
    }

    /**
     * Needs the data, the map view and a ready map, otherwise nothing happens. Every call wipes
     * all symbols, centres on the data's position at the zoom level that fits the current filter,
     * adds landmarks and then car shops, and finally requests filtered data for that centre with
     * the pin hidden.
     */
    public final void setupData(@Nullable LandmarkChooseData data) {
        if (data == null || mapView == null || mapLibreMap == null) {
            return;
        }

        bindViews();
        initialData = data;
        symbolManager.deleteAll();
        LatLng target = dataViewModel.getLatLng(data);
        moveCamera(CameraUpdateFactory.newLatLngZoom(target, getZoomLevel()));
        addLandmarkSymbols(data);
        addDealerShopSymbols(getInitialData());
        LandmarkChooseDataCityInfo cityInfo = data.cityInfo;
        // The locate button only shows for a city marked as local.
        if (cityInfo != null && cityInfo.isLocal) {
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setOnClickListener(this::onLocateClick);
        } else {
            locationButton.setVisibility(View.GONE);
        }
        setCameraLocation(target.getLatitude(), target.getLongitude(), false);
    }

    /**
     * The hot-landmark and dealer controls live in the activity's layout rather than the
     * fragment's, and clicks on them reach onClick; the animator starts out aimed at the
     * hot-landmark arrow.
     */
    public final void bindViews() {
        activity2.findViewById(R.id.hotLandmarkTv).setOnClickListener(this);
        hotLandmarkArrow = activity2.findViewById(R.id.hotLandmarkArrowIv);
        hotLandmarkArrow.setOnClickListener(this);
        activity2.findViewById(R.id.dealerTv).setOnClickListener(this);
        dealerArrow = activity2.findViewById(R.id.dealerArrowIv);
        dealerArrow.setOnClickListener(this);
        arrowAnimator = ObjectAnimator.ofFloat(hotLandmarkArrow, "rotation", 90, -90);
    }

    /**
     * Skips the "history" group and null entries; airport groups get the airport nail, all others
     * the view nail. A landmark counts as selected when its id matches the view model's selected
     * id (the custom id "-1" never does) or when it lies at the pick-up position. If a car shop is
     * also selected with a non-empty store id, that landmark is left off the map entirely.
     */
    public final void addLandmarkSymbols(@Nullable LandmarkChooseData data) {
        if (data == null || data.groupedLandmarkList == null) {
            return;
        }
        String selectedId = dataViewModel.getSelectedLandmarkId();
        String selectedCarShopId = dataViewModel.getStoreId();
        boolean hasSelectedCarShop = dataViewModel.hasSelectedCarShop(data);
        LatLng pickUp = dataViewModel.getLatLng(data);
        for (LandmarkChooseDataLandmarkType type : data.groupedLandmarkList) {
            if (type == null || "history".equals(type.getType())
                    || type.list == null) {
                continue;
            }
            String defaultIcon = "airport".equals(type.getType())
                    ? "landmark_choose_map_nail_airport"
                    : "landmark_choose_map_nail_view";
            for (LandmarkChooseDataLandmarkInfo landmark : type.list) {
                if (landmark == null) {
                    continue;
                }
                String iconName;
                if ((!TextUtils.equals(landmark.getId(), "-1") && TextUtils.equals(selectedId, landmark.getId()))
                        || BaseLandmarkMarker.isSameLocation(pickUp, landmark.getLatLng())) {
                    // a selected car shop takes the place of the selected landmark
                    if (hasSelectedCarShop && !TextUtils.isEmpty(selectedCarShopId)) {
                        continue;
                    }
                    iconName = "landmark_choose_map_nail_select";
                } else {
                    iconName = defaultIcon;
                }
                // The marker always records the group's default icon name; the highlight is passed
                // separately as the boolean to createLandmarkOptions.
                landmark.setMarkerIconName(defaultIcon);
                SymbolOptionsFactory.addSymbol(
                        getActivity(),
                        mapLibreMap,
                        symbolManager,
                        SymbolOptionsFactory.createLandmarkOptions(landmark,
                                TextUtils.equals(iconName, "landmark_choose_map_nail_select")),
                        symbol -> onLandmarkSymbolBound(iconName, landmark, symbol)
                );
            }
        }
    }

    /**
     * Runs once the symbol exists; only the highlighted landmark becomes selectedLandmark and
     * selectedSymbol.
     */
    public final void onLandmarkSymbolBound(@NonNull String iconName,
                                            @NonNull LandmarkChooseDataLandmarkInfo landmark,
                                            @NonNull Symbol symbol) {
        if (TextUtils.equals(iconName, "landmark_choose_map_nail_select")) {
            selectedLandmark = landmark;
            selectedSymbol = symbol;
        }
    }

    /**
     * With no dealers it only refreshes the count label. When the initial data asks for dealer
     * filtering, only shops of selected dealers are added; dealers with no shop list are skipped.
     */
    public final void addDealerShopSymbols(@Nullable LandmarkChooseData data) {
        if (suppressCarShops || data == null) {
            return;
        }
        if (data.dealers == null || data.dealers.isEmpty()) {
            updateShopCountView();
            return;
        }

        List<LandmarkShopData.Dealer> dealers = data.dealers;
        // Read from initialData, which for the setupData call is the same object as the data
        // passed in.
        boolean filterByDealer = initialData != null && initialData.shouldFilterByDealer();
        for (int dealerIndex = 0; dealerIndex < dealers.size(); dealerIndex++) {
            LandmarkShopData.Dealer dealer = dealers.get(dealerIndex);
            if (filterByDealer && !dealer.isSelected()) {
                continue;
            }
            List<LandmarkChooseDataCarShopInfo> shopList = dealer.shopList;
            if (shopList == null) {
                continue;
            }
            for (int shopIndex = 0; shopIndex < shopList.size(); shopIndex++) {
                addCarShopSymbol(shopList.get(shopIndex));
            }
        }
    }

    /**
     * Creation is asynchronous; onCarShopSymbolAdded receives the symbol when it exists.
     */
    public final void addCarShopSymbol(@NonNull LandmarkChooseDataCarShopInfo shop) {
        if (suppressCarShops) {
            return;
        }
        SymbolOptionsFactory.addSymbol(
                getActivity(),
                mapLibreMap,
                symbolManager,
                SymbolOptionsFactory.createCarShopOptions(shop),
                symbol -> onCarShopSymbolAdded(shop, symbol)
        );
    }

    /**
     * If some symbol is already selected, the new shop is chosen only when that symbol is a car
     * shop at the same position, which brings the choice back after the dealer dialog rebuilds the
     * shops. With nothing selected, the shop whose id equals the view model's store id is chosen.
     * A selected landmark therefore blocks any shop from being chosen here.
     */
    public final void onCarShopSymbolAdded(@NonNull LandmarkChooseDataCarShopInfo shop, @NonNull Symbol symbol) {
        carShopSymbols.add(symbol);
        boolean shouldSelect;
        if (selectedSymbol != null) {
            JsonElement dataElement = selectedSymbol.getData();
            shouldSelect = dataElement instanceof JsonObject
                    && "symbol_type_car_shop".equals(
                    dataElement.getAsJsonObject().getAsJsonPrimitive("type").getAsString())
                    && BaseLandmarkMarker.isSameLocation(symbol.getLatLng(), selectedSymbol.getLatLng());
        } else {
            shouldSelect = TextUtils.equals(dataViewModel.getStoreId(), shop.getId());
        }
        if (shouldSelect) {
            selectSymbol(symbol);
            showCarShopDetail(shop);
        }
    }

    /**
     * Also removes whatever detail card is showing, since it may belong to a deleted shop.
     */
    public final void clearCarShopSymbols() {
        if (!carShopSymbols.isEmpty()) {
            // keeps car shops from being added again while they are deleted
            suppressCarShops = true;
            symbolManager.delete(carShopSymbols);
            suppressCarShops = false;
        }
        clearDetailView();
    }

    public final void dismissMarker(@Nullable LandmarkMarker marker) {
        if (marker == null) {
            return;
        }
        marker.getLandmarkInfo();
    }

    /**
     * Does nothing until onMapReady has created the circle. The radius is recomputed on each
     * refresh because metres per pixel change with zoom and latitude.
     */
    public final void refreshCircle() {
        if (radiusCircle == null) {
            return;
        }
        radiusCircle.setCircleRadius(getCircleRadius());
        radiusCircle.setLatLng(getCameraCenter());
        circleManager.update(radiusCircle);
    }

    /**
     * Turns the filter radius in metres, or 3000 metres without a filter, into screen pixels at
     * the camera's latitude: 3000 metres at 10 metres per pixel gives 300. Needs a ready map and a
     * camera centre.
     */
    public final float getCircleRadius() {
        LandmarkShopData shopData = getSelectedData();
        LandmarkFilterArg filter = shopData != null ? shopData.filterArg : null;
        double radius = filter != null ? filter.getCurrentValue() : 3000d;
        return (float) (radius / mapLibreMap.getProjection().getMetersPerPixelAtLatitude(getCameraCenter().getLatitude()));
    }

    /**
     * Tracks the press, hands the shop to the view model and closes the screen.
     */
    public final void onCarShopSelected(@NonNull TextView setButton,
                                        @NonNull LandmarkChooseDataCarShopInfo shop,
                                        @NonNull View view) {
        trackSetCarButton(setButton);
        dataViewModel.onCarShopClicked(shop);
        activity2.finish();
    }

    /**
     * Inflates a fresh card on each call and replaces the one in the container. Distance is
     * measured from the camera centre to the shop in kilometres with two decimals; the score text
     * is 3 dip larger than its comment. Tapping the address copies it through onClick.
     */
    public final void showCarShopDetail(@NonNull LandmarkChooseDataCarShopInfo shop) {
        carCountText.setVisibility(View.GONE);
        carShopDetailView = (ViewGroup) View.inflate(
                activity2,
                R.layout.fragment_landmark_choose_map_marker_detail_car_shop_new,
                null
        );
        ImageView logo = carShopDetailView.findViewById(R.id.iv_detail_icon);
        TextView name = carShopDetailView.findViewById(R.id.tv_detail_name);
        TextView openTime = carShopDetailView.findViewById(R.id.tv_detail_time);
        TextView score = carShopDetailView.findViewById(R.id.tv_detail_score);
        TextView comment = carShopDetailView.findViewById(R.id.tv_detail_comment);
        TextView distance = carShopDetailView.findViewById(R.id.tv_address_distance);
        TextView address = carShopDetailView.findViewById(R.id.tv_detail_address);

        address.setOnClickListener(this);
        ImageLoader.loadForContextWithPlaceholder(getActivity(), shop.logo, R.drawable.landmark_choose_map_car_shop_logo_default)
                .into(logo);
        name.setText(shop.dealerEn);
        distance.setText(getString(
                R.string.landmark_choose_map_marker_detail_btn_shop_5,
                formatDistance(getCameraCenter(), shop.getLatLng())
        ));
        address.setText(shop.address);
        if (!TextUtils.isEmpty(shop.openTime)) {
            openTime.setText(getString(R.string.landmark_choose_map_marker_detail_btn_shop_time, shop.openTime));
            openTime.setVisibility(View.VISIBLE);
        } else {
            openTime.setVisibility(View.GONE);
        }
        LandmarkShopData.ScoreUI scoreUi = shop.createScoreUI(getContext());
        score.setText(String.valueOf(scoreUi.getScore()));
        score.setTextColor(scoreUi.getTextColor());
        score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreUi.getTextSize() + 3);
        comment.setText(scoreUi.getComment());
        comment.setTextColor(scoreUi.getTextColor());
        comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreUi.getTextSize());

        carShopDetailView.findViewById(R.id.iv_detail_close).setOnClickListener(this);
        TextView setButton = carShopDetailView.findViewById(R.id.btn_set);
        setButton.setOnClickListener(view -> onCarShopSelected(setButton, shop, view));
        setButtonText(setButton, getString(R.string.landmark_choose_map_marker_detail_btn_shop_2));
        showDetailView(carShopDetailView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Removes the card instead when the current radius holds no shops. An empty Chinese name falls
     * back to the gps_retry string; the button text carries the radius in whole kilometres, or the
     * shorter template without a filter. The notice stub is inflated only when a notice exists.
     */
    public final void showLandmarkDetail(@Nullable LandmarkChooseDataLandmarkInfo landmark) {
        if (landmark == null) {
            return;
        }
        carCountText.setVisibility(View.VISIBLE);
        if (shopCount <= 0) {
            clearDetailView();
            return;
        }
        landmarkDetailView = (ViewGroup) activity2.getLayoutInflater()
                .inflate(R.layout.fragment_landmark_choose_map_marker_detail_landmark, null);
        TextView name = landmarkDetailView.findViewById(R.id.tv_detail_name_cn);
        TextView address = landmarkDetailView.findViewById(R.id.tv_detail_name_en);
        address.setOnClickListener(this);
        if (TextUtils.isEmpty(landmark.getCn())) {
            name.setText(R.string.gps_retry);
        } else {
            name.setText(landmark.getCn());
        }
        address.setText(landmark.getEn());
        landmarkDetailView.findViewById(R.id.iv_detail_close).setOnClickListener(this);
        TextView setButton = landmarkDetailView.findViewById(R.id.btn_set);
        LandmarkShopData shopData = getSelectedData();
        String distance = (shopData != null && shopData.filterArg != null)
                ? getString(R.string.landmark_choose_map_marker_detail_btn_shop_1,
                String.valueOf((int) (getSelectedData().filterArg.getCurrentValue() / 1000.0)))
                : null;
        setButtonText(setButton, distance);
        setButton.setOnClickListener(view -> onLandmarkSelected(setButton, landmark, view));
        setButton.setEnabled(shopCount > 0);
        if (!TextUtils.isEmpty(landmark.notice)) {
            TextView notice = (TextView) ((ViewStub) landmarkDetailView.findViewById(R.id.noticeTv)).inflate();
            notice.setText(landmark.notice);
            notice.setVisibility(View.VISIBLE);
        }
        showDetailView(landmarkDetailView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Tracks the press, hands the landmark to the view model and closes the screen.
     */
    public final void onLandmarkSelected(@NonNull TextView setButton,
                                         @NonNull LandmarkChooseDataLandmarkInfo landmark,
                                         @NonNull View view) {
        trackSetCarButton(setButton);
        dataViewModel.onLandmarkClicked(landmark);
        activity2.finish();
    }

    /**
     * Map gestures allow panning but not rotation, with zoom held between 4.8 and 16.2. Both
     * annotation managers bind to the style loaded at this moment. The circle starts at the camera
     * target with the accent colour at 35 percent opacity. Observers are registered last, so data
     * is applied only once the managers exist.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onMapReady(@NonNull MapLibreMap map) {
        mapLibreMap = map;

        UiSettings uiSettings = mapLibreMap.getUiSettings();
        uiSettings.setAttributionEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setLogoEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);
        mapLibreMap.setMaxZoomPreference(16.2);
        mapLibreMap.setMinZoomPreference(4.8);
        uiSettings.setDeselectMarkersOnTap(false);

        symbolManager = new SymbolManager(mapView.getMapView(), mapLibreMap, mapLibreMap.getStyle());
        // Overlap and ignore-placement make every nail draw even where icons collide.
        symbolManager.setIconAllowOverlap(Boolean.TRUE);
        symbolManager.setIconIgnorePlacement(Boolean.TRUE);
        symbolManager.addClickListener((OnSymbolClickListener) this::onSymbolClick);

        // Nail icons must be in the style before any symbol that names them is created.
        SymbolOptionsFactory.registerNailIcons(getActivity(), mapLibreMap);

        circleManager = new CircleManager(mapView.getMapView(), mapLibreMap, mapLibreMap.getStyle());

        String circleColor = ColorUtils.colorToRgbaString(getContext().getResources().getColor(R.color.colorAccent));
        radiusCircle = circleManager.create(
                new CircleOptions()
                        .withCircleColor(circleColor)
                        .withCircleRadius(getCircleRadius())
                        .withCircleOpacity(0.35f)
                        .withCircleStrokeWidth(0.8f)
                        .withCircleStrokeColor(circleColor)
                        .withLatLng(getCameraCenter())
        );
        AlphaAnimation gifAnim = new AlphaAnimation(0.0f, 1.0f);
        gifAnim.setFillAfter(true);
        gifAnim.setDuration(1500);
        // A fling shows the centre pin, marking that the user is choosing a free point.
        mapLibreMap.addOnFlingListener(this::onMapLoaded);
        mapView.setMapRegionChangedListener(new TTMapView.MapRegionChangedListener() {
            @Override
            public void onZoomChanged(double minZoom, double maxZoom) {
            }

            @Override
            public void onMoved() {
            }

            // isMoveGesture is stored here and read back when the camera settles.
            @Override
            public void onUserGesture(boolean isMoveGesture) {
                getMapGestureState(LandmarkChooseMapFragment.this).setPending(isMoveGesture);
            }

            // The pending flag is consumed on every idle, so one gesture is tracked at most once.
            // When the pin is visible the GIF, which loops once, is restarted, and with filtered
            // data present the view model is asked to filter at the new centre.
            @Override
            public void onCameraIdle() {
                boolean moveGesture = getMapGestureState(LandmarkChooseMapFragment.this).consumePending();
                if (isFlagEnabled() && moveGesture) {
                    IntCarListTracker.trackClick(getMapView(LandmarkChooseMapFragment.this),
                            "app\u53d6\u8fd8\u5730\u56fe\u9875-\u5730\u56fe\u9009\u62e9");
                }
                if (getGifView(LandmarkChooseMapFragment.this) != null) {
                    LatLng mapCenter = getMapCenter(LandmarkChooseMapFragment.this);
                    if (mapCenter != null && getGifView(LandmarkChooseMapFragment.this).getVisibility() == View.VISIBLE) {
                        if (getGifView(LandmarkChooseMapFragment.this).getDrawable() instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) getGifView(LandmarkChooseMapFragment.this).getDrawable();
                            gifDrawable.start();
                        }

                        if (getChooseData(LandmarkChooseMapFragment.this) != null) {
                            applyLocation(LandmarkChooseMapFragment.this, mapCenter.getLatitude(), mapCenter.getLongitude(), true);
                        }
                    }
                }
            }
        });
        // Any camera move shows the pin and keeps the circle centred and scaled.
        mapLibreMap.addOnCameraMoveListener(this::onMapFullyRendered);

        observeData();
        hideStatusViews();
    }

    /**
     * Used as the fling listener; it only shows the centre pin.
     */
    public final void onMapLoaded() {
        gifView.setVisibility(View.VISIBLE);
    }

    /**
     * Used as the camera-move listener.
     */
    public final void onMapFullyRendered() {
        gifView.setVisibility(View.VISIBLE);
        refreshCircle();
    }

    /**
     * Clears the view model's current filter, then asks for shop data keyed by the title text;
     * with an empty title no request is sent.
     */
    public void resetFilter() {
        LandmarkShopData shopData = dataViewModel.chooseData;
        if (shopData != null) {
            shopData.filterArg = null;
        }
        String title = getTitleText();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        dataViewModel.refreshShopData(title);
    }

    /**
     * Only successful results (type 2) with a value are used. Without place data the fixed default
     * label fills both name fields. The landmark gets id "-1", so it is shown as a card but never
     * stored as selectedLandmark.
     */
    public final void handleReverseGeocode(@Nullable ActionEntity entity) {
        if (entity == null || entity.type != 2) {
            return;
        }
        ReverseGeocodingData data = (ReverseGeocodingData) entity.value;
        if (data == null) {
            return;
        }
        String cn = "自定义位置";
        String en = "自定义位置";
        if (data.data != null) {
            cn = data.data.getName();
            en = data.data.getAddress();
        }
        LandmarkChooseDataLandmarkInfo landmark = new LandmarkChooseDataLandmarkInfo(
                "-1",
                cn,
                en,
                String.valueOf(data.lat),
                String.valueOf(data.lng)
        );
        showLandmarkDetail(landmark);
    }

    /**
     * With a GPS or network provider on, location permission is requested; otherwise the user sees
     * a location guide.
     */
    public final void onLocateClick(@NonNull View view) {
        if (isGpsEnabled()) {
            requestLocationPermission();
            return;
        }
        showLocationWarning();
    }

    public final void requestLocationPermission() {
        ZPermission.createFromFragment(this)
                .setInterceptor(new LocationPermissionInterceptor())
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .setGrantedCallback(this::onLocationPermissionGranted)
                .execute();
    }

    /**
     * The last known fix may be null right after enabling location, in which case a retry toast
     * shows. A fix moves the camera there and requests filtered data with the pin shown.
     */
    @SuppressLint("MissingPermission")
    public final void onLocationPermissionGranted(List granted) {
        mapView.enableLocation();
        mapView.setLocationComponentEnabled(true);
        Location location = mapLibreMap.getLocationComponent().getLastKnownLocation();
        if (location == null) {
            ToastUtils.showShortRes(R.string.gps_retry);
            return;
        }
        gifView.setVisibility(View.VISIBLE);
        moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        setCameraLocation(location.getLatitude(), location.getLongitude(), true);
    }

    /**
     * Cancels any pending search first. A landmark click stores the landmark and focuses it,
     * showing the card directly if it was already centred; a car-shop click selects it and shows
     * its card. Returning true reports the click as handled; landmark clicks that moved the camera
     * and unknown types return false.
     */
    public final boolean onSymbolClick(@NonNull Symbol symbol) {
        searchDataViewModel.cancelSearch();

        JsonElement jsonElement = symbol.getData();
        if (jsonElement instanceof JsonObject) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            String type = jsonObject.getAsJsonPrimitive("type").getAsString();
            switch (type) {
                case "symbol_type_land_mark":
                    selectedLandmark = SymbolOptionsFactory.gson.fromJson(
                            jsonObject.get("data").getAsString(),
                            LandmarkChooseDataLandmarkInfo.class
                    );
                    if (!focusSymbol(symbol)) {
                        showLandmarkDetail(selectedLandmark);
                        return true;
                    }
                    break;
                case "symbol_type_car_shop":
                    selectSymbol(symbol);
                    LandmarkChooseDataCarShopInfo carShop = SymbolOptionsFactory.gson.fromJson(
                            jsonObject.get("data").getAsString(),
                            LandmarkChooseDataCarShopInfo.class
                    );
                    showCarShopDetail(carShop);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * A landmark already on the map is focused, or its card shown when already centred; decoding
     * errors there are ignored. Otherwise a highlighted symbol is created for the search item and
     * focused once it exists.
     */
    public final void showSearchResult(@NonNull LandmarkChooseSearchDataItem searchItem) {
        Symbol symbol = findSymbolForLandmark(searchItem);
        if (symbol == null) {
            LandmarkChooseDataLandmarkInfo landmark = new LandmarkChooseDataLandmarkInfo(
                    searchItem.getId(),
                    searchItem.getValue(),
                    searchItem.getVicinity(),
                    searchItem.lat,
                    searchItem.lng
            );
            SymbolOptionsFactory.addSymbol(
                    getActivity(),
                    mapLibreMap,
                    symbolManager,
                    SymbolOptionsFactory.createLandmarkOptions(landmark, true),
                    newSymbol -> onSearchSymbolCreated(landmark, newSymbol)
            );
        } else {
            if (!focusSymbol(symbol)) {
                try {
                    JsonElement dataElement = symbol.getData();
                    if (dataElement instanceof JsonObject) {
                        JsonObject dataObject = dataElement.getAsJsonObject();
                        String type = dataObject.getAsJsonPrimitive("type").getAsString();
                        if ("symbol_type_land_mark".equals(type)) {
                            showLandmarkDetail(SymbolOptionsFactory.gson.fromJson(
                                    dataObject.get("data").getAsString(),
                                    LandmarkChooseDataLandmarkInfo.class
                            ));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Same flow as a landmark click, but for a symbol just created from a search result.
     */
    public final void onSearchSymbolCreated(@NonNull LandmarkChooseDataLandmarkInfo landmark,
                                            @NonNull Symbol symbol) {
        selectedLandmark = landmark;
        if (!focusSymbol(symbol)) {
            showLandmarkDetail(landmark);
        }
    }

    /**
     * The one-second delay is posted on the map view; requests arriving before the map is ready
     * are dropped.
     */
    public final void searchLandmarkDelayed(@Nullable LandmarkChooseSearchDataItem searchItem) {
        if (searchItem == null || mapLibreMap == null) {
            return;
        }
        mapView.postDelayed(() -> showSearchResult(searchItem), 1000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_landmark_choose_map;
    }

    /**
     * The map view gets its saved state and both listeners before setupMap, so no loading or ready
     * callback is missed. The centre-pin GIF is played once; on load failure the plain resource is
     * set directly, and returning true stops Glide from handling the failure itself.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        gifView = rootView.findViewById(R.id.iv_gif);
        locationButton = rootView.findViewById(R.id.iv_location);
        carCountText = rootView.findViewById(R.id.tv_car);
        detailContainer = rootView.findViewById(R.id.fl_map_detail);
        mapView = rootView.findViewById(R.id.mv_map);
        mapView.onCreate(savedInstanceState);
        mapView.setMapLoadingListener(this);
        mapView.setMapReadyListener(this);
        mapView.setupMap(getActivity());
        Glide.with(this)
                .asGif()
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        getGifView(LandmarkChooseMapFragment.this).setImageResource(R.drawable.map_gif);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide place the drawable into the view as usual.
                        resource.setLoopCount(1);
                        return false;
                    }
                })
                .load(R.drawable.map_gif)
                .into(gifView);
    }

    /**
     * The close button removes the card; the landmark's second name line and the shop address copy
     * their text to the clipboard; the arrows and their labels open the dialogs. Tracking happens
     * only while isFlagEnabled returns true.
     */
    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.iv_detail_close:
                if (isFlagEnabled()) {
                    IntCarListTracker.trackClick(view,
                            "app\u53d6\u8fd8\u5730\u56fe\u9875-\u5173\u95ed\u53d6\u8f66\u70b9\u5f39\u7a97");
                }
                clearDetailView();
                break;
            case R.id.tv_detail_name_en:
            case R.id.tv_detail_address:
                if (view instanceof TextView) {
                    ClipboardUtils.copyText(((TextView) view).getText(), true);
                }
                break;
            case R.id.hotLandmarkArrowIv:
            case R.id.hotLandmarkTv:
                showHotLandmarkDialog();
                if (isFlagEnabled()) {
                    IntCarListTracker.trackClick(view, "app\u53d6\u8fd8\u5730\u56fe\u9875-\u70ed\u95e8\u5730\u6807");
                }
                break;
            case R.id.dealerArrowIv:
            case R.id.dealerTv:
                if (isFlagEnabled()) {
                    IntCarListTracker.trackClick(view, "app\u53d6\u8fd8\u5730\u56fe\u9875-\u79df\u8f66\u516c\u53f8");
                }
                showDealerDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Low-memory calls are passed on to the map view when it exists.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Stops the view model's requests and the search, removes both observers and clears the
     * geocoding value, then empties SymbolOptionsFactory's icon-name cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dataViewModel.cancelRequests();
        dataViewModel.getDetailLiveData().removeObserver(chooseDataObserver);
        searchDataViewModel.cancelSearch();
        ActionLiveData<ReverseGeocodingData> geocodingLiveData = searchDataViewModel.getReverseGeocodingLiveData();
        geocodingLiveData.removeObserver(reverseGeocodingObserver);
        geocodingLiveData.setData(null);
        SymbolOptionsFactory.iconNameByUrl.clear();
    }

    /**
     * The map view saves its own state into the fragment's bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Acts only on events aimed at this map's id with request code 0 and a selected search item.
     */
    @Override
    public void onLandmarkEvent(@Nullable LandmarkChooseBaseFragmentEvent event) {
        if (event == null) {
            return;
        }
        String target = event.getTarget();
        if (TextUtils.isEmpty(target) || !LANDMARK_MAP_ID.equals(target)
                || event.getRequestCode() != 0) {
            return;
        }
        LandmarkChooseSearchDataItem searchItem = event.getSelectedItem();
        if (searchItem != null) {
            searchLandmarkDelayed(searchItem);
        }
    }

    /**
     * Needs the host activity; without it nothing is shown.
     */
    public final void showLocationWarning() {
        if (activity2 == null) {
            return;
        }
        LocationUtils.showLocationGuide(activity2,
                R.string.city_location_permission_warning_message,
                null);
    }

    /**
     * True when either the GPS or the network location provider is enabled; a missing location
     * service counts as off.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        boolean enableGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enableGPSN = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return enableGPS || enableGPSN;
    }

    /**
     * Uses the filtered data's landmark groups and shows a toast when there are none. The dialog
     * gets the camera centre as its reference point. On dismiss the arrow turns back, and a picked
     * landmark is focused, or its card shown when it is already centred or has no symbol.
     */
    public final void showHotLandmarkDialog() {
        LandmarkChooseData chooseData = getSelectedData();
        if (chooseData == null || chooseData.groupedLandmarkList == null
                || chooseData.groupedLandmarkList.isEmpty()) {
            ToastUtils.showShortRes(R.string.landmark_choose_map_no_landmark);
            return;
        }

        HotLandmarkDialog dialog = new HotLandmarkDialog(activity2);
        LatLng center = getCameraCenter();
        dialog.setData(chooseData, new LandmarkChooseDataLandmarkInfo(center.getLatitude(), center.getLongitude()));
        dialog.setOnDismissListener(dialogInterface -> {
            arrowAnimator.setTarget(hotLandmarkArrow);
            arrowAnimator.reverse();
            LandmarkChooseDataLandmarkInfo selectedLandmarkInfo = dialog.getSelectedLandmark();
            if (selectedLandmarkInfo != null) {
                selectedLandmark = selectedLandmarkInfo;
                if (!focusSymbol(findSymbolForLandmark(selectedLandmarkInfo))) {
                    showLandmarkDetail(selectedLandmarkInfo);
                }
            }
        });
        dialog.show();
        arrowAnimator.setTarget(hotLandmarkArrow);
        arrowAnimator.start();
    }

    /**
     * Uses the initial data's dealers and shows a toast when there are none. When the dialog
     * reports a change, car-shop symbols are rebuilt from the same data and the count is
     * refreshed.
     */
    public final void showDealerDialog() {
        LandmarkChooseData data = getInitialData();
        if (data == null || data.dealers == null || data.dealers.isEmpty()) {
            ToastUtils.showShortRes(R.string.landmark_choose_map_no_shop);
            return;
        }

        DealerDialog dialog = new DealerDialog(activity2);
        dialog.setShopData(data);
        dialog.setOnDismissListener(dialogInterface -> {
            arrowAnimator.setTarget(dealerArrow);
            arrowAnimator.reverse();
            if (dialog.isChanged()) {
                clearCarShopSymbols();
                addDealerShopSymbols(data);
                updateShopCountView();
            }
        });
        dialog.show();
        arrowAnimator.setTarget(dealerArrow);
        arrowAnimator.start();
    }

    /**
     * The bitmap is drawn on an IO thread; buildLabelBitmap posts the style and symbol changes
     * back to the UI thread.
     */
    public final void buildLabelAsync(@NonNull LatLng latLng) {
        IOThread.execute(() -> buildLabelBitmap(latLng));
    }

    /**
     * Measures the count text at 13 dp, draws the bubble image into a new ARGB_4444 bitmap of the
     * bubble's size and lays the centred text over it from the top-left corner. The finished
     * bitmap is handed to addLabelSymbol on the UI thread.
     */
    public final void buildLabelBitmap(@NonNull LatLng latLng) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(SizeUtils.dp2px(13.0F));
        CharSequence text = buildShopCountText();
        int width = (int) paint.measureText(text.toString());
        StaticLayout textLayout = new StaticLayout(
                text,
                paint,
                width,
                Layout.Alignment.ALIGN_CENTER,
                1.0F,
                0.0F,
                false
        );

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true; // 启用图像缩放
        options.outWidth = width + 10;
        int id = R.drawable.landmark_choose_map_label_bubble;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id, options);
        Bitmap newBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_4444
        );
        Canvas canvas = new Canvas(newBitmap);
        Paint bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        textLayout.draw(canvas);
        UiThread.post(() -> {
            addLabelSymbol("markerWindowTextImageId",
                    newBitmap,
                    latLng);
        });
    }

    /**
     * The image is replaced under the same id and the previous label deleted, so only one label
     * exists; the -30 offset lifts the bubble above its point.
     */
    public final void addLabelSymbol(@NonNull String imageId, @NonNull Bitmap bitmap,
                                     @NonNull LatLng latLng) {
        mapLibreMap.getStyle().removeImage(imageId);
        mapLibreMap.getStyle().addImage(imageId, bitmap);
        if (markerLabelSymbol != null) {
            symbolManager.delete(markerLabelSymbol);
        }
        SymbolOptions detailWindowOptions = new SymbolOptions()
                .withIconImage(imageId)
                .withLatLng(latLng)
                .withIconOffset(new Float[]{0.0f, -30.0f});
        markerLabelSymbol = symbolManager.create(detailWindowOptions);
    }

    /**
     * Mode 1 uses the return title, any other mode the pick-up title. Empty text picks the
     * template that takes only that title; otherwise the text comes first.
     */
    public final void setButtonText(@Nullable TextView setButton, @Nullable String text) {
        if (setButton == null) {
            return;
        }
        String prefix = dataViewModel.mode != 1
                ? getString(R.string.landmark_choose_main_header_title_pick_up)
                : getString(R.string.landmark_choose_main_header_title_return);
        String content = TextUtils.isEmpty(text)
                ? getString(R.string.landmark_choose_map_marker_detail_btn_text2, prefix)
                : getString(R.string.landmark_choose_map_marker_detail_btn_text, text, prefix);
        setButton.setText(content);
    }

    /**
     * LatLng.distanceTo gives metres, shown as kilometres with two decimals: 2500 metres gives
     * "2.50". A missing point gives "0.00".
     */
    public final String formatDistance(@Nullable LatLng startLatLng,
                                       @Nullable LatLng endLatLng) {
        if (startLatLng == null || endLatLng == null) {
            return "0.00";
        }
        double distance = startLatLng.distanceTo(endLatLng);
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(distance / 1000);
    }

    /**
     * Tracks the set-button press only when IntCarListTracker.canPickDate allows it for the flag
     * and the pick-up mode.
     */
    public final void trackSetCarButton(@NonNull TextView setButton) {
        if (!IntCarListTracker.canPickDate(isFlagEnabled(), dataViewModel.isPickUpMode())) {
            return;
        }
        IntCarListTracker.trackClick(setButton, "app\u53d6\u8fd8\u5730\u56fe\u9875-\u8bbe\u4e3a\u53d6\u8f66\u70b9\u6309\u94ae");
    }

    /**
     * The container holds at most one card, since the old one is removed before the new one is
     * added.
     */
    public final void showDetailView(@Nullable ViewGroup detailView, int width, int height) {
        if (detailView == null) {
            return;
        }
        detailContainer.removeAllViews();
        detailContainer.addView(detailView, new ViewGroup.LayoutParams(width, height));
    }

    public final void clearDetailView() {
        detailContainer.removeAllViews();
    }

    /**
     * These static accessors give the anonymous map and Glide listeners access to the fragment's
     * state.
     */
    public static IntCarListTracker.MapGestureState getMapGestureState(LandmarkChooseMapFragment instance) {
        return instance.mapGestureState;
    }

    public static TTMapView getMapView(LandmarkChooseMapFragment instance) {
        return instance.mapView;
    }

    public static ImageView getGifView(LandmarkChooseMapFragment instance) {
        return instance.gifView;
    }

    public static LatLng getMapCenter(LandmarkChooseMapFragment instance) {
        return instance.getCameraCenter();
    }

    public static LandmarkChooseData getChooseData(LandmarkChooseMapFragment instance) {
        return instance.getSelectedData();
    }

    public static void applyLocation(LandmarkChooseMapFragment instance, double lat, double lng, boolean showLocation) {
        instance.setCameraLocation(lat, lng, showLocation);
    }
}
