/*
 * Wrapper that holds a list of HomeTopicData in its single data field.
 */
package com.dralabex.supermap.bean;

import java.util.List;

public class HomeTopicDataList {
    public List<HomeTopicData> data;
}
