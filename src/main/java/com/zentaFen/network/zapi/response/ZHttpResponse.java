/*
 * Generic reply envelope that Gson fills from the server's JSON, exposing success, message and
 * data through IHttpResponse.
 */
package com.zentaFen.network.zapi.response;

import com.google.gson.annotations.SerializedName;
import com.calneno.common.tool.net.response.IHttpResponse;

import java.io.Serializable;

public class ZHttpResponse<Data> implements IHttpResponse<Data>, Serializable {

  @SerializedName(value = "message", alternate = "msg")
  public String message;
  public int status;
  public int code;
  public Data data;

  @Override
  public boolean isSuccess() {
    // Success depends only on code: 0 or 200 passes and 500 fails, and status is never read here.
    return code == 0 || code == 200;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public Data getData() {
    return data;
  }
}
