/*
 * Serializable holder for a single link string.
 */
package com.zentaFen.feature.mine.model;

import java.io.Serializable;

public class MineLogoutQueryBean implements Serializable {

    private static final long serialVersionUID = 2390566848822163668L;

        public String link;

}
