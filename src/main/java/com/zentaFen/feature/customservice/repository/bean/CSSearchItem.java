/*
 * Serializable search result entry made of public fields; its type is an int and its keywords are
 * a list of strings.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

public class CSSearchItem implements Serializable {
    public String cms_id;

    public String title;

    /**
     * 以html格式显示的跳转链接*
     */
    public String url;

    public int _type;

    public List<String> _keyword;
}
