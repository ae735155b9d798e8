package com.zentaFen.feature.place.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson reads two parallel lists: "list" holds one region list per index letter, and "side" holds
 * the letters.
 */
public class AllCountiesData implements Serializable {

    @SerializedName("list") private List<List<Region>> regions;
    @SerializedName("side") private List<String> letters;

    private List<RegionGroup> regionGroups;

    public List<String> getLetters() {
        return letters;
    }

    /**
     * Get region groups which consist of regions and the letter name.
     * @return RegionGroups
     */
    public List<RegionGroup> getRegionGroups() {
        // The result is built once and cached. Later changes to regions or letters are not
        // reflected once this is non-null.
        if (null == regionGroups) {
            // Checks letters and regions match for if not, the data may not be correct
            if (null == regions || regions.size() <= 0 || null == letters ||
                    letters.size() <= 0 || regions.size() != letters.size()) {
                // Returns null when either list is null or empty, or their sizes differ. Nothing
                // is cached, so every later call checks again.
                return regionGroups;
            }

            regionGroups = new ArrayList<>();
            // Pairs by position. For example, letters ["A","B"] with regions [[a1],[b1,b2]] gives
            // group A→[a1] and group B→[b1,b2].
            for (int i = 0, letterCount = letters.size(); i < letterCount; i++) {
                RegionGroup regionGroup = new RegionGroup();
                regionGroup.letter = letters.get(i);
                regionGroup.regions = regions.get(i);
                regionGroups.add(regionGroup);
            }
        }

        return regionGroups;
    }


}
