/*
 * Callback contract for views receiving landmark fragment events.
 */
package com.zentaFen.feature.landmark;

public interface ILandmarkChooseView {
    void onLandmarkEvent(LandmarkChooseBaseFragmentEvent event);
}
