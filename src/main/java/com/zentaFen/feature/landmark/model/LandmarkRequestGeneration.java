/*
 * Counts request generations. advance() makes every previously captured value stale, and callbacks
 * drop their results once isCurrent() no longer matches.
 */
package com.zentaFen.feature.landmark.model;

import java.util.concurrent.atomic.AtomicInteger;

final class LandmarkRequestGeneration {
	public final AtomicInteger generation = new AtomicInteger();

	public LandmarkRequestGeneration() {
	}

	public int getGeneration() {
		return generation.get();
	}

	public void advance() {
		generation.incrementAndGet();
	}

	public boolean isCurrent(int expectedGeneration) {
		return generation.get() == expectedGeneration;
	}
}
