/*
 * Wraps phase entries (id, name, subtitle) together with the group id; applyDetails fills the list
 * and group_id but leaves id unset.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class UsePhasesList implements Serializable {

    public List<UserPhase> usePhasesList;

    public String group_id;
    public String id;

    public static class UserPhase implements Serializable {
        public String id;
        public String name;
        public String sub_title;
    }
}
