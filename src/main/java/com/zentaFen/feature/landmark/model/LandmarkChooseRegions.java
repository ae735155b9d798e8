/*
 * Serializable pair of pick-up and drop-off regions, chosen by the view model's mode constants.
 */
package com.zentaFen.feature.landmark.model;

import com.zentaFen.feature.place.model.bean.Region;

import java.io.Serializable;

public final class LandmarkChooseRegions implements Serializable {
	private static final long serialVersionUID = -5294374499639921400L;
	
	private final Region pickUpRegion;
    private final Region dropOffRegion;

    public LandmarkChooseRegions(Region pickUpRegion, Region dropOffRegion) {
        this.pickUpRegion = pickUpRegion;
        this.dropOffRegion = dropOffRegion;
    }

    /**
     * Any mode other than the two constants yields null, as does a region passed in as null.
     */
    public Region getRegion(int mode) {
        if (mode == LandmarkChooseDataBaseViewModel.PICK_UP_MODE) {
            return pickUpRegion;
        } else if (mode == LandmarkChooseDataBaseViewModel.RETURN_MODE) {
            return dropOffRegion;
        }
        return null;
    }
}
