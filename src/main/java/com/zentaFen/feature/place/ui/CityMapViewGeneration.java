/*
 * Holds a thread-safe counter: advance() bumps it, and isGeneration() checks an id taken earlier
 * from getGeneration() against it.
 */
package com.zentaFen.feature.place.ui;

import java.util.concurrent.atomic.AtomicInteger;

final class CityMapViewGeneration {

    public final AtomicInteger counter = new AtomicInteger();

    public CityMapViewGeneration() {}

    public int getGeneration() {
        return counter.get();
    }

    public void advance() {
        counter.incrementAndGet();
    }

    public boolean isGeneration(int generation) {
        return counter.get() == generation;
    }
}
