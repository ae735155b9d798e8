/*
 * Serializable order summary: one info block plus one entry per order category, each entry
 * carrying its own link and badge.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineOrderData implements Serializable {

    public MineOrderInfo info;

    public MineOrderEntry all;
    public MineOrderEntry ready;
    public MineOrderEntry claim;
    public MineOrderEntry evaluation;
    public MineOrderEntry aftersale;

}
