/*
 * Declares no fields, so an instance carries nothing but its type.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;

public class FollowHeaderBean implements Serializable {
}
