/*
 * Holds ad entries, each with an image link, a target link and a title.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class AdList implements Serializable {
    public List<Ad> adList;

    public static class Ad {
        public String imageUrl;
        public String url;
        public String title;
    }
}
