/*
 * Serializable holder for one heading string, set once through the constructor.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;

public class MoreAnswerTitle implements Serializable {
    public String title;

    public MoreAnswerTitle(String title) {
        this.title = title;
    }
}
