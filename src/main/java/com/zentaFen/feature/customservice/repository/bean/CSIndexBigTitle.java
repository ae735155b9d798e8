/*
 * Serializable holder that gives one title string its own type; the constructor sets it.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

/**
 * 客服第二级标题
 */
public class CSIndexBigTitle implements Serializable {

    public CSIndexBigTitle(String title) {
        this.title = title;
    }

    public String title;
}
