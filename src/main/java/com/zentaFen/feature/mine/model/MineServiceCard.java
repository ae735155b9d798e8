/*
 * Service row holding two link items; buildMineItems adds it without filling either field.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineServiceCard implements Serializable {
    public MineLinkItem tidl;
    public MineLinkItem otherTidl;
}
