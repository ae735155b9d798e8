/*
 * A custom share button made of an action id, a display name and an icon string.
 */
package com.zentaFen.feature.share;

import java.io.Serializable;

public class ShareActionItem implements Serializable {
    public String actionId;
    public String name;
    public String icon;
}
