/*
 * Wraps a list of categories, each with a name, id and link; the view model also adds an empty
 * instance as a list row.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class Categories implements Serializable {

    public List<Categorie> categories;

    public static class Categorie implements Serializable {
        public String name;
        public String id;
        public String url;
    }

}
