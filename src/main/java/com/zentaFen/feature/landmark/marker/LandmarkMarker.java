package com.zentaFen.feature.landmark.marker;

import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;

/**
 * A landmark's marker on the landmark map.
 */
public class LandmarkMarker extends BaseLandmarkMarker {

    private final LandmarkChooseDataLandmarkInfo landmarkInfo;

    public LandmarkMarker(LandmarkChooseDataLandmarkInfo landmarkInfo) {
        this.landmarkInfo = landmarkInfo;
    }

    public LandmarkChooseDataLandmarkInfo getLandmarkInfo() {
        return landmarkInfo;
    }
}
