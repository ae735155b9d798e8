/*
 * Serializable carrier that pairs an action string with a JavaScript content string. Both start
 * null and are set only through the setters.
 */
package com.zentaFen.model;

import java.io.Serializable;

public class PageCommunication implements Serializable {
    private String action;
    private String jsContent;

    public String getAction() {
        return action;
    }

    public String getJsContent() {
        return jsContent;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setJsContent(String jsContent) {
        this.jsContent = jsContent;
    }
}
