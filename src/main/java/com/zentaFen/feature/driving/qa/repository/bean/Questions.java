/*
 * Question list with view and answer counts kept as strings, each question tagged with one
 * category; the view model posts it after splitting a WendaOfUsePhases response.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class Questions implements Serializable {

    public List<Question> questions;

    public static class Question implements Serializable {
        public String question_id;
        public String answer_content;
        public String view_num;
        public String answer_num;
        public String content;
        public String url;
        public Category category;

        public static class Category implements Serializable {
            public String name;
            public String id;
            public String url;
        }

    }

}
