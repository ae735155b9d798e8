package com.zentaFen.feature.landmark.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.Region;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandmarkChooseDataViewModelTest {

    public final List<PickCityEvent> events = new ArrayList<>();

    @Subscribe
    public void onPickCity(PickCityEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Choosing a landmark for the pick-up writes it into the region and posts the region. */
    @Test
    public void pickUpLandmarkIsPostedWithTheRegion() {
        Region region = new Region();
        region.city_id = "7";
        LandmarkChooseDataViewModel viewModel = new LandmarkChooseDataViewModel();
        viewModel.setModeAndRegion(LandmarkChooseDataBaseViewModel.PICK_UP_MODE, region);

        LandmarkChooseDataLandmarkInfo info = new LandmarkChooseDataLandmarkInfo("42", "Airport", "Airport EN", "1.0", "2.0");
        info.type = "airport";
        viewModel.onLandmarkClicked(info);

        assertEquals(1, events.size());
        Region posted = events.get(0).region;
        assertSame(region, posted);
        assertEquals("42", posted.landmark_id);
        assertEquals("Airport", posted.landmark_cn);
        assertEquals("airport", posted.landmark_type);
        assertSame(info, posted.landmarkInfo);
        assertFalse(events.get(0).isLocated);
        assertEquals("PickUp", info.clickFrom);
    }

    /** A pick-up shop while pick-up and return stores differ also becomes the return shop. */
    @Test
    public void pickUpShopWithAnotherReturnStoreIsPostedForBoth() {
        Region region = new Region();
        region.store_id = "s1";
        region.other_store_id = "s2";
        LandmarkChooseDataViewModel viewModel = new LandmarkChooseDataViewModel();
        viewModel.setModeAndRegion(LandmarkChooseDataBaseViewModel.PICK_UP_MODE, region);

        LandmarkChooseDataCarShopInfo shop = new LandmarkChooseDataCarShopInfo("9");
        viewModel.onCarShopClicked(shop);

        assertEquals(2, events.size());
        assertSame(region, events.get(1).region);
        assertSame(shop, region.carShopInfo);
        assertEquals("", region.landmark_id);
    }

    /** With another return store, the shop goes out first as the return place, then as the pick-up. */
    @Test
    public void pickUpShopWithAnotherReturnStoreIsPostedAsReturnThenPickUp() {
        Region region = new Region();
        region.store_id = "s1";
        region.other_store_id = "s2";
        LandmarkChooseDataViewModel viewModel = new LandmarkChooseDataViewModel();
        viewModel.setModeAndRegion(LandmarkChooseDataBaseViewModel.PICK_UP_MODE, region);

        viewModel.onCarShopClicked(new LandmarkChooseDataCarShopInfo("9"));

        assertEquals(2, events.size());
        assertTrue(events.get(0).isLocated);
        assertFalse(events.get(1).isLocated);
        assertEquals(LandmarkChooseDataBaseViewModel.PICK_UP_MODE, viewModel.mode);
    }

    /** Another mode than pick-up or return is refused and keeps the earlier mode. */
    @Test
    public void invalidModeIsIgnored() {
        LandmarkChooseSearchDataViewModel viewModel = new LandmarkChooseSearchDataViewModel();
        viewModel.setModeAndRegion(LandmarkChooseDataBaseViewModel.RETURN_MODE, null);
        viewModel.setModeAndRegion(5, new Region());

        assertEquals(LandmarkChooseDataBaseViewModel.RETURN_MODE, viewModel.mode);
        assertEquals(null, viewModel.region);
        viewModel.onLandmarkClicked(new LandmarkChooseDataLandmarkInfo("1"));
        assertEquals(1, events.size());
        assertTrue(events.get(0).isLocated);
    }
}
