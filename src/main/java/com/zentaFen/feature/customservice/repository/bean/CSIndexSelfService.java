/*
 * Serializable titled list of CSIndexItem entries, with no logic of its own.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

public class CSIndexSelfService implements Serializable {

    public List<CSIndexItem> list;
    public String title;
}
