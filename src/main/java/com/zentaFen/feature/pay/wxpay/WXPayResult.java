/*
 * Holds a payment error code and text and prints itself as JSON.
 */
package com.zentaFen.feature.pay.wxpay;

import com.calneno.common.util.GsonUtils;

import java.io.Serializable;

public class WXPayResult implements Serializable {

  public int errCode;
  public String errStr;

  @Override
  public String toString() {
    final String res = GsonUtils.toJson(this);
    // Falls back to Object.toString when the JSON conversion returns null.
    return res != null ? res : super.toString();
  }
}
