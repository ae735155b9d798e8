/*
 * Page of recommended questions with tags, counts and group name, plus pagination;
 * applyRecommendAnswer copies its list and pagination references into a new instance before
 * posting.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendAnswer implements Serializable {

    public List<Question> list;

    public static class Question implements Serializable {
        public List<Tag> tags;
        public String question_id;
        public String content;
        public String answer_content;
        public String answer_num;
        public String view_num;
        public String add_time;
        public String url;
        public String group_name;

        public static class Tag implements Serializable {
            public String name;
            public String url;
        }

    }

    public Pagination pagination;

    /**
     * Paging values arrive as strings, so a caller must parse page, per_page and count; has_more
     * is the only boolean field.
     */
    public static class Pagination implements Serializable {
        public String page;
        public String per_page;
        public String count;
        public boolean has_more;
    }
}
