/* Stand-in for okhttputils (com.zhy.http.okhttp), which is not served: written from the app's callers. */
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Any method: GET and HEAD without a body, the others with the given body or string content. */
public class OtherRequest extends OkHttpRequest {
    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    public RequestBody requestBody;
    public String method;
    public String content;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.method = method;
        this.content = content;
    }

    @Override
    protected RequestBody buildRequestBody() {
        if ("GET".equals(method) || "HEAD".equals(method)) {
            return null;
        }
        if (requestBody == null && content != null) {
            requestBody = RequestBody.create(content, MEDIA_TYPE_PLAIN);
        }
        if (requestBody == null && "DELETE".equals(method)) {
            return null;
        }
        return requestBody == null ? RequestBody.create(new byte[0], null) : requestBody;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.method(method, requestBody).build();
    }
}
