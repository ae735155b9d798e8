/*
 * Display callbacks for a place search: a result list, empty state, error, and loading end.
 */
package com.zentaFen.feature.place.support.mvpview;

import com.zentaFen.feature.place.model.bean.Place;

import java.util.List;

public interface ICitySearchView {

    void showPlaces(List<Place> places);

    void showEmpty();

    void showError();

    void hideLoading();
}
