/*
 * Serializable type that declares no fields beyond its serial version.
 */
package com.zentaFen.feature.mine.model;

import java.io.Serializable;

public class MineLogoutQueryData implements Serializable {
    private static final long serialVersionUID = -6894698128875897883L;
}
