/*
 * Wraps a list of countries, each with name, icon, id and link; the view model builds it from the
 * bare list in QADetails.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class GroupList implements Serializable {
    public List<GroupCountry> groupList;

    public static class GroupCountry implements Serializable {
        public String name;
        public String icon;
        public String id;
        public String url;
    }
}
