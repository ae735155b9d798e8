/*
 * Title and body text pair, used for tip and bottom-document blocks.
 */
package com.zentaFen.feature.orderphoto.model;

import java.io.Serializable;

public class BottomDoc implements Serializable {
    public String title;
    public String content;
}
