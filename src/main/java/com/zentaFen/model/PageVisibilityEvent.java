/*
 * Carries a page identifier together with its main View. Both fields start null and are filled
 * only through the setters.
 */
package com.zentaFen.model;

import android.view.View;

import java.io.Serializable;

public class PageVisibilityEvent implements Serializable {
    private String pageId;
    private View mainView;

    public View getMainView() {
        return mainView;
    }

    public String getPageId() {
        return pageId;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
