/*
 * Describes a label by id, name, hint and section type.
 */
package com.calneno.shortvideo.play.model;

public class LabelInfo {
    public String hint;
    public String type; //板块类型
    public String label_name;
    public int label_id;
}
