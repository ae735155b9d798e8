/*
 * Serializable box around one CSHotLine set by the constructor; the field stays public and can be
 * reassigned.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

public class CSNetworkHotLineWrapper implements Serializable {

    public CSHotLine hotLine;

    public CSNetworkHotLineWrapper(CSHotLine data) {
        this.hotLine = data;
    }
}
