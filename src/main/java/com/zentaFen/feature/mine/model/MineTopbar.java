/*
 * Top bar data with one link item each for the message and settings entries.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineTopbar implements Serializable {

    public MineLinkItem message;
    public MineLinkItem setting;

}
