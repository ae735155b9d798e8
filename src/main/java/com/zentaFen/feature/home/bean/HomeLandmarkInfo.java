/*
 * Serializable landmark data: an is_airport flag kept as a string, and a tips text.
 */
package com.zentaFen.feature.home.bean;

import java.io.Serializable;

public class HomeLandmarkInfo implements Serializable {

  private static final long serialVersionUID = -4564929436850541855L;

  public String is_airport;
  public String tips;
}
