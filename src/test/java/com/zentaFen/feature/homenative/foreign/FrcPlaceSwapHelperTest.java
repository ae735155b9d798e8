package com.zentaFen.feature.homenative.foreign;

import static org.junit.Assert.assertEquals;

import com.zentaFen.feature.homenative.ZZCLocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored rent-car search: clearing one side's landmark leaves the other side's. */
@RunWith(RobolectricTestRunner.class)
public class FrcPlaceSwapHelperTest {

    @Test
    public void clearingTheDropOffLandmarkKeepsThePickUpOne() {
        FrcLocalStorage storage = ZZCLocalStorage.getInstance().getForeignStorage();
        storage.setPickUpLandmarkName("LAX");
        storage.setDropOffLandmarkName("SFO");

        FrcPlaceSwapHelper.clearDropOffStorage(storage);
        assertEquals("LAX", storage.getPickUpLandmarkName());
        assertEquals("", storage.getDropOffLandmarkName());
    }
}
