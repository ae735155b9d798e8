package com.zentaFen.feature.place.model.bean;

/**
 * One result of the city search: a city, airport, station or landmark, with the keyword that
 * found it (used to highlight the match).
 */
public class Place extends Region {

    private static final long serialVersionUID = 1L;

    public String _keyword;

    /** This place's city as a Region of type "city", without the landmark fields. */
    public Region toCity() {
        Region region = new Region();
        region.sync(this);
        region.timezone = timezone;
        region.state_cn = state_cn;
        region.state_en = state_en;
        region.letter = letter;
        region.landmark_type = "city";
        region.resetLandmark();
        return region;
    }
}
