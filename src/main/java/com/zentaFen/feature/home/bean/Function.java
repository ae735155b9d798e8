/*
 * Serializable entry for a function icon: image fields, link, subject text and color, showLine and
 * badge image, plus business type.
 */
package com.zentaFen.feature.home.bean;

public class Function extends BusinessBean {
  private static final long serialVersionUID = 8440330547773931638L;

  public String image;
  public String img;
  public String link;
  public String subject;
  public String subjectTextColor;
  public String subjectId;
  public String showLine;
  public String badgeImg;

  public String businessType;
}
