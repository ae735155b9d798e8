/*
 * One order category shortcut: a target link plus an integer badge count.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineOrderEntry implements Serializable {

    public String link;
    public int badge;

}
