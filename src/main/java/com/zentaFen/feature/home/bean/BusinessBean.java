/*
 * Serializable base that adds the two source fields shared by several home beans.
 */
package com.zentaFen.feature.home.bean;

import java.io.Serializable;

public class BusinessBean implements Serializable {

    public String _source;
    public String _sourceName;

}
