/*
 * Ranking block: a list of entries with name, link and score, all strings, plus one link for the
 * whole block.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class ExperiencesRankDetails implements Serializable {

    public List<Rank> list;
    public String url;

    public static class Rank {
        public String name;
        public String url;
        public String score;
    }

}
