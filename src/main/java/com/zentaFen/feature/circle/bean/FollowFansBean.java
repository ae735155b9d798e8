/*
 * Carries only a follow relation value, as an int.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;

public class FollowFansBean implements Serializable {

    public int follow_type;
}
