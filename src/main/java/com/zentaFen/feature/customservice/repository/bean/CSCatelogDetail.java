/*
 * Serializable holder for one category page: its questions, a label group, paging state and a
 * self-service block, all as public fields with no logic.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客服分类问题
 */
public class CSCatelogDetail implements Serializable {

    public List<CSCatelogQuestionPage.CSQuestion> list;
    public LabelGroup label;
    public String nextPage;
    /**
     * An int flag, read like hasNext in CSCatelogQuestionPage: 0 means there is no further page, 1
     * means one exists.
     */
    public int hasNext;
    public String typeId;
    public String typeName;
    public CSIndexSelfService selfService;

    public static class LabelGroup implements Serializable {
        public String title;
        // 是否默认选中
        //0:不选中
        //1:选中
        public int _defSelected;
        public List<Label> list;
        // 选中的label id
        public String selectedLabelId;
    }

    public static class Label extends CSIndexItem {
        public String labelText;
        public boolean _selected;
    }


}
