/*
 * Recommendation entry with name, link and icon, serialized under a fixed serialVersionUID.
 */
package com.zentaFen.feature.mine.model;

import java.io.Serializable;

public class MineRecommend implements Serializable {

    private static final long serialVersionUID = -5051407014196872262L;

    public String name;
    public String link;
    public String icon;

}
