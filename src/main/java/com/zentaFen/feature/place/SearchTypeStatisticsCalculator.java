/*
 * Derives click statistics for landmark lists. Both build methods share one algorithm over
 * different item types. They validate the click index, read each entry's type, and tally distinct
 * types with counts, first indexes and first-seen order. They then count earlier entries of the
 * clicked type and copy location fields only when the position hash is empty or one of "0", "-1",
 * "1". findLandmarkStat instead searches lists grouped by type for an id and reports its position.
 * All methods are static, keep no state, and return null on invalid input or no match.
 */
package com.zentaFen.feature.place;

import android.text.TextUtils;

import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkType;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;
import com.zentaFen.feature.landmark.model.LandmarkStatBean;
import com.zentaFen.feature.place.model.bean.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 搜索地标类型统计计算器
 */
public class SearchTypeStatisticsCalculator {

    /**
     * 根据Place列表计算统计信息
     * @param places Place列表
     * @param currentLandmarkType 当前点击的地标类型
     * @param landmarkPositionHash Landmark position hash if provided
     * @param currentItemIndex 当前点击的地标在列表中的索引
     * @return 统计信息对象，如果参数无效则返回null
     */
    public static SearchTypeStatistic buildStatisticFromPlaces(List<Place> places, String currentLandmarkType, String landmarkPositionHash, int currentItemIndex) {
        // A negative index or one past the end returns null before any list access.
        if (places == null || places.isEmpty() || TextUtils.isEmpty(currentLandmarkType) || 
            currentItemIndex < 0 || currentItemIndex >= places.size()) {
            return null;
        }

        // 获取当前点击的地标对象
        Place currentPlace = places.get(currentItemIndex);

        // landmarkPositionHash 为空或为 "0"、"-1"、"1" 时视为定位 hash
        boolean isLocationHash = TextUtils.isEmpty(landmarkPositionHash) || 
                TextUtils.equals("0", landmarkPositionHash) || 
                TextUtils.equals("-1", landmarkPositionHash) ||
                TextUtils.equals("1", landmarkPositionHash);
        
        // 提取类型数组
        List<String> types = new ArrayList<String>();
        // 提取地标ID列表
        List<String> landmarkIds = new ArrayList<String>();
        
        for (Place place : places) {
            types.add(place.landmark_type);
            landmarkIds.add(place.landmark_id);
        }

        // 计算统计信息
        Set uniqueTypes = new HashSet();
        List uniqueTypesList = new ArrayList();
        Map typeCountMap = new HashMap();
        Map typeUniqueIndexMap = new HashMap(); // 存储每个类型在唯一类型列表中的索引
        Map typeFirstIndexMap = new HashMap(); // 存储每个类型第一次出现的原始索引
        
        // 统计类型数量、唯一类型列表、唯一类型的序号和唯一类型第一次出现的索引
        for (int i = 0; i < types.size(); i++) {
            // Null types are accepted, since HashSet and HashMap allow null keys, and are tallied
            // as one more distinct type.
            String type = types.get(i);
            if (!uniqueTypes.contains(type)) {
                uniqueTypes.add(type);
                uniqueTypesList.add(type);
                typeUniqueIndexMap.put(type, uniqueTypesList.size() - 1);
                typeFirstIndexMap.put(type, i);
                typeCountMap.put(type, 1);
            } else {
                // The null fallback is defensive: any type reaching this branch already got a
                // count of 1 when first seen.
                Integer count = (Integer)typeCountMap.get(type);
                if (count == null) {
                    count = 0;
                }
                typeCountMap.put(type, count + 1);
            }
        }

        // 计算当前类型第几个出现
        int currentTypeCountIndex = 0;
        // Example: types A, B, A, C, A with the click at index 4 and type A. Entries 0 and 2
        // match, so landmarkRank is 2.
        for (int i = 0; i < currentItemIndex; i++) {
            if (currentLandmarkType.equals(types.get(i))) {
                currentTypeCountIndex++;
            }
        }

        // Continuing the example: totalCount 5, countLandmarkType 3 (A, B, C) and
        // landmarkTypeCount 3. totalRank is 0, A's first index, and landmarkTypeRank is 0 since A
        // was seen first. For C clicked at index 3, these two would be 3 and 2.
        int totalCount = places.size();
        int countLandmarkType = uniqueTypes.size();
        
        // The clicked type comes from the argument, not from currentPlace. A type that no entry
        // carries still yields a result, with count 0 and both ranks -1.
        Integer landmarkTypeCountVal = (Integer)typeCountMap.get(currentLandmarkType);
        int landmarkTypeCount = (landmarkTypeCountVal != null) ? landmarkTypeCountVal : 0;
        
        Integer totalRankVal = (Integer)typeFirstIndexMap.get(currentLandmarkType);
        int totalRank = (totalRankVal != null) ? totalRankVal : -1;
        
        int landmarkRank = currentTypeCountIndex;
        
        Integer landmarkTypeRankVal = (Integer)typeUniqueIndexMap.get(currentLandmarkType);
        int landmarkTypeRank = (landmarkTypeRankVal != null) ? landmarkTypeRankVal : -1;

        // 获取精确定位字段 - 只有当 isLocationHash 为 true 时才取 ltln 系列字段
        String landmarkId = landmarkPositionHash;
        // The hash is always reported as the landmark id, even when it is not a location hash; the
        // remaining location fields start null and stay null in that case.
        String landmarkName = null;
        String regionId = null;
        String cityId = null;
        String lat = null;
        String lng = null;
        
        // Location fields are read from the entry at currentItemIndex, whether or not that entry's
        // own type matches currentLandmarkType.
        if (isLocationHash) {
            // 当携带定位 hash 时，取详细的位置字段
            landmarkName = currentPlace.landmark_cn;  // 使用中文名称
            regionId = currentPlace.region_id;
            cityId = currentPlace.city_id;
            lat = currentPlace.lat;
            lng = currentPlace.lng;
        }

        // Argument order must follow the SearchTypeStatistic constructor; totalRank lands in the
        // rank field.
        return new SearchTypeStatistic(
            currentLandmarkType,
            totalCount,
            countLandmarkType,
            landmarkTypeCount,
            totalRank,
            landmarkRank,
            landmarkTypeRank,
            landmarkId,
            landmarkName,
            regionId,
            cityId,
            lat,
            lng
        );
    }

    /**
     * Scans the type groups in order, keeping a running offset of the entries in groups already
     * passed, and returns the first entry whose id equals the target. Example: groups of sizes 3
     * and 4, with the target second in the second group. The offset is 3 and the index 1, so rank
     * is 4, type rank 1 and type count 4. Here the type rank is the index inside the group, unlike
     * the build methods, where it is the type's position among types.
     */
    public static LandmarkStatBean findLandmarkStat(List<LandmarkChooseDataLandmarkType> landmarkTypes, String targetLandmarkId) {
        if (landmarkTypes == null || landmarkTypes.isEmpty() || targetLandmarkId == null || targetLandmarkId.isEmpty()) {
            return null;
        }

        LandmarkStatBean result = new LandmarkStatBean();
        boolean found = false;
        int totalRank = 0; // 统计遍历过的地标总数

        for (LandmarkChooseDataLandmarkType type : landmarkTypes) {
            List<LandmarkChooseDataLandmarkInfo> landmarkList = type.getList();
            // Null or empty groups are skipped without moving the offset, which they would not
            // change anyway.
            if (landmarkList == null || landmarkList.isEmpty()) {
                continue;
            }

            int typeCount = landmarkList.size(); // 当前类型的地标数量
            for (int i = 0; i < typeCount; i++) {
                LandmarkChooseDataLandmarkInfo landmarkInfo = landmarkList.get(i);
                // Comparing from targetLandmarkId means entries with a null id are simply not
                // matched.
                if (targetLandmarkId.equals(landmarkInfo.getId())) {
                    // 找到匹配的地标
                    result.setLandmarkName(landmarkInfo.getCn());
                    result.setLandmarkId(landmarkInfo.getId());
                    result.setLandmarkType(type.getType());
                    result.setLandmarkTypeName(type.getName());
                    result.setLandmarkTypeCount(typeCount);
                    result.setLandmarkTypeRank(i);
                    result.setRank(totalRank + i);
                    found = true;
                    break;
                }
            }

            // The inner break only leaves the group loop; this check stops the outer loop before
            // the offset grows, so the first match is kept.
            if (found) {
                break;
            }

            totalRank += typeCount;
        }

        // A partly filled bean is never returned: without a match the result is null.
        return found ? result : null;
    }
    
    /**
     * 根据LandmarkChooseSearchDataItem列表计算统计信息
     * @param searchItems LandmarkChooseSearchDataItem列表
     * @param currentLandmarkType 当前点击的地标类型
     * @param landmarkPositionHash Landmark position hash if provided
     * @param currentItemIndex 当前点击的地标在列表中的索引
     * @return 统计信息对象，如果参数无效则返回null
     */
    public static SearchTypeStatistic buildStatisticFromSearchItems(List<LandmarkChooseSearchDataItem> searchItems, String currentLandmarkType, String landmarkPositionHash, int currentItemIndex) {
        // Mirrors buildStatisticFromPlaces step for step. Only the item fields differ: the name
        // comes from getValue and the region id from the region field.
        if (searchItems == null || searchItems.isEmpty() || TextUtils.isEmpty(currentLandmarkType) || 
            currentItemIndex < 0 || currentItemIndex >= searchItems.size()) {
            return null;
        }
        
        // 获取当前点击的地标对象
        LandmarkChooseSearchDataItem currentItem = searchItems.get(currentItemIndex);
        
        // landmarkPositionHash 为空或为 "0"、"-1"、"1" 时视为定位 hash
        boolean isLocationHash = TextUtils.isEmpty(landmarkPositionHash) || 
                TextUtils.equals("0", landmarkPositionHash) || 
                TextUtils.equals("-1", landmarkPositionHash) ||
                TextUtils.equals("1", landmarkPositionHash);
        
        // 提取类型数组
        List<String> types = new ArrayList<String>();
        // 提取地标ID列表
        List<String> landmarkIds = new ArrayList<String>();
        
        for (LandmarkChooseSearchDataItem item : searchItems) {
            types.add(item.landmark_type);
            landmarkIds.add(item.id);
        }
        
        // 计算统计信息
        Set uniqueTypes = new HashSet();
        List uniqueTypesList = new ArrayList();
        Map typeCountMap = new HashMap();
        Map typeUniqueIndexMap = new HashMap(); // 存储每个类型在唯一类型列表中的索引
        Map typeFirstIndexMap = new HashMap(); // 存储每个类型第一次出现的原始索引
        
        // 统计类型数量、唯一类型列表、唯一类型的序号和唯一类型第一次出现的索引
        for (int i = 0; i < types.size(); i++) {
            // Same tallying as above, including null types counted as one distinct type.
            String type = types.get(i);
            if (!uniqueTypes.contains(type)) {
                uniqueTypes.add(type);
                uniqueTypesList.add(type);
                typeUniqueIndexMap.put(type, uniqueTypesList.size() - 1);
                typeFirstIndexMap.put(type, i);
                typeCountMap.put(type, 1);
            } else {
                Integer count = (Integer)typeCountMap.get(type);
                if (count == null) {
                    count = 0;
                }
                typeCountMap.put(type, count + 1);
            }
        }
        
        // 计算当前类型第几个出现
        int currentTypeCountIndex = 0;
        // Counts earlier entries of the passed type, so a clicked item at index 0 always gets
        // landmarkRank 0.
        for (int i = 0; i < currentItemIndex; i++) {
            if (currentLandmarkType.equals(types.get(i))) {
                currentTypeCountIndex++;
            }
        }
        
        int totalCount = searchItems.size();
        int countLandmarkType = uniqueTypes.size();
        
        Integer landmarkTypeCountVal = (Integer)typeCountMap.get(currentLandmarkType);
        int landmarkTypeCount = (landmarkTypeCountVal != null) ? landmarkTypeCountVal : 0;
        
        // As above, an absent type gives a count of 0 and -1 for both the first index and the type
        // position.
        Integer totalRankVal = (Integer)typeFirstIndexMap.get(currentLandmarkType);
        int totalRank = (totalRankVal != null) ? totalRankVal : -1;
        
        int landmarkRank = currentTypeCountIndex;
        
        Integer landmarkTypeRankVal = (Integer)typeUniqueIndexMap.get(currentLandmarkType);
        int landmarkTypeRank = (landmarkTypeRankVal != null) ? landmarkTypeRankVal : -1;
        
        // 获取精确定位字段 - 只有当 isLocationHash 为 true 时才取 ltln 系列字段
        String landmarkId = landmarkPositionHash;
        // landmarkId again carries the raw hash; the other fields stay null unless the hash counts
        // as a location hash.
        String landmarkName = null;
        String regionId = null;
        String cityId = null;
        String lat = null;
        String lng = null;
        
        // Coordinates are copied as strings without parsing, so whatever format the item holds
        // passes through unchanged.
        if (isLocationHash) {
            // 当携带定位 hash 时，取详细的位置字段
            landmarkName = currentItem.getValue();
            regionId = currentItem.region;
            cityId = currentItem.city_id;
            lat = currentItem.lat;
            lng = currentItem.lng;
        }
        
        // Built with the same argument order as the first method, so both paths fill identical
        // fields.
        return new SearchTypeStatistic(
            currentLandmarkType,
            totalCount,
            countLandmarkType,
            landmarkTypeCount,
            totalRank,
            landmarkRank,
            landmarkTypeRank,
            landmarkId,
            landmarkName,
            regionId,
            cityId,
            lat,
            lng
        );
    }

}
