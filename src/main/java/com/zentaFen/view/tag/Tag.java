/*
 * Serializable record of a tag's id, title and the text that follows it; clone makes a shallow
 * copy, with a field-by-field fallback.
 */
package com.zentaFen.view.tag;

import java.io.Serializable;

public class Tag implements Serializable, Cloneable {
    public String tagId;
    public String title;
    public String str;

    public Tag clone() {
        try {
            return (Tag) super.clone();
        } catch (CloneNotSupportedException e) {
            Tag tag = new Tag();
            tag.tagId = tagId;
            tag.title = title;
            tag.str = str;
            return tag;
        }
    }
}
