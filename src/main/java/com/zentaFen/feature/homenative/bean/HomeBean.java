/*
 * Generic serializable wrapper that pairs a uiType string with a payload of any type D.
 */
package com.zentaFen.feature.homenative.bean;

import java.io.Serializable;

public class HomeBean<D> implements Serializable {

    private static final long serialVersionUID = 7979741994623896157L;

    public String uiType;

    public D data;
}
