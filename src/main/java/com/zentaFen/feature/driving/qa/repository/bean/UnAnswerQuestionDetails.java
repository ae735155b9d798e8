/*
 * Block of unanswered questions, each with content, update time and link, plus one link for the
 * whole block; only the group layout shows it.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class UnAnswerQuestionDetails implements Serializable {
    public List<Question> list;
    public String url;

    public static class Question implements Serializable {
        public String content;
        public String update_time;
        public String url;
    }
}
