/*
 * Serializable holder of plain public strings for one question and its button, with no logic.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

public class CSQuestionDetail implements Serializable{

    public String title;
    public String content;
    public String btnText;
    public String url;

}
