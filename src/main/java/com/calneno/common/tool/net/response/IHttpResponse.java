package com.calneno.common.tool.net.response;

/** The envelope of an API reply: whether it succeeded, its message and its payload. */
public interface IHttpResponse<Data> {

    boolean isSuccess();

    String getMessage();

    Data getData();
}
