/*
 * Display callbacks for city selection: plain names, lettered city groups, an untyped raw list,
 * and hiding progress.
 */
package com.zentaFen.feature.place.support.mvpview;

import com.zentaFen.feature.place.model.bean.CityGroup;

import java.util.List;

public interface ICitySelectView {

    void showCityNames(List<String> cityNames);

    void showCityGroups(List<CityGroup> groups);

    void hideProgress();

    void showRawList(List list);
}
