/*
 * Serializable wrapper for one CSHotLine, the item type that CSPhoneOnlineHolder binds.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

public class CSOnlineWrapper implements Serializable {
    public CSHotLine hotLine;

    public CSOnlineWrapper(CSHotLine hotLine) {
        this.hotLine = hotLine;
    }
}
