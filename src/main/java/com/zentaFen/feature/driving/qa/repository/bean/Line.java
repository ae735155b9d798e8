/*
 * Serializable type with no fields; an instance carries information only by its class.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;

public class Line implements Serializable {

}
