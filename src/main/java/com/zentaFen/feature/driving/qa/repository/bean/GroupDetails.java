/*
 * Header data for one group: name, id, banner, help ratio and a set of action links; the view
 * model fills groupList itself from the separate country list in the response.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;

public class GroupDetails implements Serializable {
    public String name;
    public String id;
    public GroupList groupList;
    public String help_ratio;
    public String banner;
    public Urls urls;

    public static class Urls implements Serializable {
        public String search;
        public String add_question;
        public String my_questions;
    }
}
