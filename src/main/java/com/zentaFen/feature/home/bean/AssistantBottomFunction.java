/*
 * Serializable holder for one untyped list, so its element type is never checked.
 */
package com.zentaFen.feature.home.bean;

import java.io.Serializable;
import java.util.List;

public class AssistantBottomFunction implements Serializable {
  private static final long serialVersionUID = -4466926891585987953L;
  public List list;
}
