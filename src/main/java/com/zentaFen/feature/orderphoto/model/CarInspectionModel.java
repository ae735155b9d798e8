/*
 * Serializable model of a car inspection guide: tab titles plus sections, each with an image, its
 * width and height, and text lines that can be highlighted.
 */
package com.zentaFen.feature.orderphoto.model;

import java.io.Serializable;
import java.util.List;

public class CarInspectionModel implements Serializable {

    public List<String> tabs;

    public List<Section> sections;

    public static class Section implements Serializable {
        public String title;

        public String imageUrl;

        public int imageWidth;

        public int imageHeight;

        public List<DescriptionContent> contents;
    }

    public static class DescriptionContent implements Serializable {
        public String text;

        public String highlight;

        public boolean isHighlighted() {
            // Only the exact string "1" counts, so null, empty or "true" are not highlighted.
            return "1".equals(highlight);
        }
    }
}
