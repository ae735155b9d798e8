/*
 * Serializable holder for one title string, set by the constructor.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

public class CSSearchTitle implements Serializable {

    public CSSearchTitle(String title) {
        this.title = title;
    }

    public String title;
}
