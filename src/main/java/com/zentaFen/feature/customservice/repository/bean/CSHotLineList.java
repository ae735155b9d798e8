package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Network hotline call back.
 */
public class CSHotLineList implements Serializable {

    /**
     * hotline list.
     */
    public List<CSHotLine> list;
    /**
     * 回拨
     */
    public CSHotLine call_back;
    /**
     * 其它地区
     */
    public List<CSHotLine> other_areas_hotline;
}
