/*
 * Serializable list of driver-age options, with the selection stored three ways: an index, an id
 * and a name. Nothing here keeps those three in step.
 */
package com.zentaFen.feature.homenative.bean;

import java.io.Serializable;
import java.util.List;

public class DriverAgeBean implements Serializable {
    private static final long serialVersionUID = -1670389905109343153L;
    public List<Option> options;
    public int selectedIndex;
    public int selectedId;
    public String selectedName;


    public static class Option implements Serializable {
        public String id;
        public String name;
    }
}
