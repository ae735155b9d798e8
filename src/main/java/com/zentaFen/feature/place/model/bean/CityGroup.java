/*
 * Converts one named tab of city data, made of SubGroup lists of CityItem, into RegionGroup lists
 * and index letters. getRegionGroups picks the flat conversion for the group whose name updateType
 * maps to letter_index and the name-fallback conversion for any other group; both turn each item
 * into a Region through CityItem.toRegion. updateType copies name into name_cn and derives type,
 * so it must run before either is read, as CityData.getCityGroups does.
 */
package com.zentaFen.feature.place.model.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityGroup implements Serializable{

    public String name_cn;
    public String name;
    public String name_en;
    public String type;
    public String region_id;
    public List<String> letter;

    public String lookAllText;
    public boolean isSelected;

    public List<SubGroup> list;

    /**
     * Collects sub-group names in order and skips null or empty ones, so the result can be shorter
     * than list.
     */
    public final List<String> getSubGroupNames() {
        if (null == list) {
            return new ArrayList<>();
        }
        List<String> letters = new ArrayList<>();
        for (SubGroup subGroup : list) {
            if (!TextUtils.isEmpty(subGroup.name)) {
                letters.add(subGroup.name);
            }
        }
        return letters;
    }

    /**
     * Prefers the explicit letter list; a null or empty one falls back to sub-group names, e.g.
     * letter=[] with sub-groups named A and B gives [A, B].
     */
    public List<String> getLetterList() {
        if (null != letter && !letter.isEmpty()) {
            return letter;
        }

        return getSubGroupNames();
    }

    public List<RegionGroup> getRegionGroups() {
        // Both converters loop over list without a null check, so this guard must stay in front of
        // them.
        if (null == list || list.isEmpty()) {
            return new ArrayList<>();
        }
        if ("字母索引".equals(name)) {
            return toRegionGroups();
        } else {
            return toRegionGroupsWithName();
        }
    }

    /**
     * Requires a non-null list; a null or empty sub-group name becomes an empty letter, and a
     * sub-group with null items still yields a group with no regions.
     */
    public final List<RegionGroup> toRegionGroups() {
        List<RegionGroup> regionGroups = new ArrayList<>();

        for (SubGroup subGroup : list) {
            RegionGroup regionGroup = new RegionGroup();
            regionGroup.letter = TextUtils.isEmpty(subGroup.name) ? "" : subGroup.name;
            regionGroup.regions = new ArrayList<>();
            if (null != subGroup.items) {
                for (CityItem cityItem : subGroup.items) {
                    Region region = cityItem.toRegion();
                    // toRegion never returns null, so this check filters nothing today.
                    if (null != region) {
                        regionGroup.regions.add(region);
                    }
                }
            }
            regionGroups.add(regionGroup);
        }

        return regionGroups;
    }

    /**
     * Uses the sub-group name as the letter, falling back to the group's own name.
     */
    public final List<RegionGroup> toRegionGroupsWithName() {
        List<RegionGroup> regionGroups = new ArrayList<>();

        for (SubGroup subGroup : list) {
            RegionGroup regionGroup = new RegionGroup();
            // E.g. a group named Asia with an unnamed sub-group gives the letter Asia, while a
            // sub-group named B keeps B.
            if (TextUtils.isEmpty(subGroup.name)) {
                regionGroup.letter = TextUtils.isEmpty(name) ? "" : name;
            } else {
                regionGroup.letter = subGroup.name;
            }

            regionGroup.regions = new ArrayList<>();
            if (null != subGroup.items) {
                for (CityItem cityItem : subGroup.items) {
                    Region region = cityItem.toRegion();
                    if (null != region) {
                        regionGroup.regions.add(region);
                    }
                }
            }

            regionGroups.add(regionGroup);
        }

        return regionGroups;
    }

    public void updateType() {
        name_cn = name;

        // The first check reads name_cn, which was just copied from name, so both checks test the
        // same value.
        if ("热门/历史".equals(name_cn)) {
            type = "hot";
        } else if ("字母索引".equals(name)) {
            type = "letter_index";
        } else {
            type = Area.TYPE_STATE;
        }
    }
}
