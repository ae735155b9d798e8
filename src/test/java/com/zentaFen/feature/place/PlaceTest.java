package com.zentaFen.feature.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zentaFen.feature.place.model.bean.Place;
import com.zentaFen.feature.place.model.bean.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    /** A city search hit on a landmark is posted as its city: same city, no landmark left. */
    @Test
    public void toCityKeepsTheCityAndDropsTheLandmark() {
        Place place = new Place();
        place.city_id = "12";
        place.city_cn = "City";
        place.region_id = "3";
        place.landmark_type = "airport";
        place.landmark_id = "99";
        place.landmark_cn = "Airport";
        place.lat = "1.5";
        place.lng = "2.5";
        place.state_cn = "State";

        Region city = place.toCity();

        assertEquals("city", city.landmark_type);
        assertEquals("12", city.city_id);
        assertEquals("City", city.city_cn);
        assertEquals("3", city.region_id);
        assertEquals("State", city.state_cn);
        assertNull(city.landmark_id);
        assertNull(city.landmark_cn);
        assertNull(city.lat);
        assertEquals("airport", place.landmark_type);
    }
}
