/*
 * Serializable item holding an image, a name and content text.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import java.io.Serializable;

public class FSItemBean implements Serializable {
    public String img;
    public String name;
    public String content;
}
