/*
 * Serializable wrapper whose serviceCode comes from the current account's user action id each time
 * one is built.
 */
package com.zentaFen.feature.home.bean;

import com.zentaFen.common.ZZCApplication;

import java.io.Serializable;

public class ServiceCode implements Serializable {
  public String serviceCode = ZZCApplication.getInstance().getAccount().getUserActionId();
}
