/*
 * Holds a code, message and pay type for a payment result. It also builds the standard failure
 * response that wraps one of these objects.
 */
package com.zentaFen.feature.pay.unionpay;

import java.io.Serializable;

import org.apache.cordova.plugin.base.PluginResponse;

public class UnionPayInfo implements Serializable {
    private String code;
    private String message;
    private String payType;

    /**
     * Builds a response with status -1 and a fixed failure message, carrying payType "unionapp"
     * and code "fail". The data's message field stays null.
     */
    public static PluginResponse<UnionPayInfo> createFailureResponse() {
        PluginResponse<UnionPayInfo> response = new PluginResponse<>();
        response.setStatus(-1);
        response.setMessage("支付失败");

        UnionPayInfo unionPayInfo = new UnionPayInfo();
        unionPayInfo.setPayType("unionapp");
        unionPayInfo.setCode("fail");
        response.setData(unionPayInfo);

        return response;
    }

    public String getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public String getPayType() {
        return this.payType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
