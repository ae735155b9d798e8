/*
 * Forwards each view callback to the wrapped ICitySelectView only while the shared
 * CityMapViewGeneration counter still equals the id captured when this wrapper was built. Once the
 * counter is advanced, every earlier wrapper drops its callbacks, so results from an older request
 * stop reaching the delegate.
 */
package com.zentaFen.feature.place.ui;

import com.zentaFen.feature.place.model.bean.CityGroup;
import com.zentaFen.feature.place.support.mvpview.ICitySelectView;

import java.util.List;

/**
 * 仅在所属代次仍为当前代次时才把回调转发给被代理的视图
 */
final class CityMapGenerationView implements ICitySelectView {

    public final ICitySelectView delegate;
    public final CityMapViewGeneration generation;
    /**
     * Counter value captured at construction; each callback compares it with the live counter.
     */
    public final int generationId;

    public CityMapGenerationView(ICitySelectView delegate,
                          CityMapViewGeneration generation,
                          int generationId) {
        this.delegate = delegate;
        this.generation = generation;
        this.generationId = generationId;
    }

    @Override
    public void showCityNames(List<String> cityNames) {
        if (isCurrentGeneration()) {
            delegate.showCityNames(cityNames);
        }
    }

    @Override
    public void showRawList(List rawList) {
        if (isCurrentGeneration()) {
            delegate.showRawList(rawList);
        }
    }

    @Override
    public void showCityGroups(List<CityGroup> cityGroups) {
        if (isCurrentGeneration()) {
            delegate.showCityGroups(cityGroups);
        }
    }

    @Override
    public void hideProgress() {
        if (isCurrentGeneration()) {
            delegate.hideProgress();
        }
    }

    /**
     * Reads the counter on every call, so the answer can change over the wrapper's life: a wrapper
     * built at 3 forwards until advance() moves the counter to 4, then 3 != 4 and every later
     * callback is dropped.
     */
    public final boolean isCurrentGeneration() {
        return generation.isGeneration(generationId);
    }
}
