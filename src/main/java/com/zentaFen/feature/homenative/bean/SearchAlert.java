/*
 * Base alert holding the content text; each subclass shown here returns false from its check when
 * content is empty.
 */
package com.zentaFen.feature.homenative.bean;

import java.io.Serializable;

public class SearchAlert implements Serializable {
    public String content;
}
