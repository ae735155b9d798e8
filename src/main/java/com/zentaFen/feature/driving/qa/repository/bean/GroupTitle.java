/*
 * Single-string heading row, filled from string resources when the view model builds its row list.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;

public class GroupTitle implements Serializable {
    public String title;

    public GroupTitle(String title) {
        this.title = title;
    }
}
