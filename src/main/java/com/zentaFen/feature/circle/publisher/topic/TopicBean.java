/*
 * Serializable topic data passed between the publisher and the topic picker: the full list, the
 * hot and selected subsets, and paging state.
 */
package com.zentaFen.feature.circle.publisher.topic;

import java.io.Serializable;
import java.util.List;

/**
 * @apiNote 话题数据
 */
public class TopicBean implements Serializable {

    /**
     * The most topics one post can carry; ChooseTopicsActivity checks it on each new selection.
     */
    public static final int MAX_SELECTED = 5;
    public static final int PER_PAGE = 10;

    public TopicItem initTopic;                             // 当前推荐，从上页带来
    public List<TopicItem> list;                            // 话题列表
    public List<TopicItem> hotTopics;                       // 热门话题
    public List<TopicItem> selectTopics;                    // 已选话题，从上页带来
    public Pagination pagination;
    public int page;
    public boolean noMoreData;

    public static class Pagination implements Serializable {
        public int count;
        public int per_page;
        public int page;
        public boolean has_more;
    }
}
