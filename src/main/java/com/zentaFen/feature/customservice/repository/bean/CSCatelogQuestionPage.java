/*
 * Serializable page of questions plus paging fields; each question reuses every CSIndexItem field
 * and adds a route URL.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

public class CSCatelogQuestionPage implements Serializable {
    public List<CSQuestion> list;
    /**
     * 是否有下一页
     * 0:无
     * 1:有
     */
    public int hasNext;
    public String nextPage;

    public static class CSQuestion extends CSIndexItem {
        public String routeUrl;
    }
}
