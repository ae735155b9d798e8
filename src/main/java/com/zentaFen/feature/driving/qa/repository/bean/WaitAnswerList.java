/*
 * Questions waiting for answers, with counts, time, link and group name as strings; applyDetails
 * wraps the response list in a new instance and posts it only when non-empty.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class WaitAnswerList implements Serializable {

    public List<WaitAnswer> waitAnswerList;

    public static class WaitAnswer implements Serializable {
        public List<Tag> tags;   //标签
        public String question_id;           //提问ID
        public String content;                  //内容
        public String answer_content;           //答案
        public String answer_num;           //回答人数
        public String view_num;                 //浏览量
        public String add_time;                     //添加时间
        public String url;
        public String group_name;               //组名称

        /**
         * Each tag pairs a display name with a link.
         */
        public static class Tag {
            public String url;
            public String name;
        }
    }
}
