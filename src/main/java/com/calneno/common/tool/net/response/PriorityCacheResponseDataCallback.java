package com.calneno.common.tool.net.response;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A Retrofit callback for one API reply, which the HTTP cache may answer first (see
 * CacheStrategyInterceptor). A successful envelope goes to onSuccess with its payload; a reply
 * that is empty or not successful goes to showServerErrorToast; a transport failure to onFailure.
 */
public abstract class PriorityCacheResponseDataCallback<Response extends IHttpResponse<Data>, Data> implements Callback<Response> {

    public boolean isToastEnabled() {
        return false;
    }

    public abstract void onSuccess(Data data);

    public void showServerErrorToast(Response response) {
    }

    public void onFailure(Throwable t) {
    }

    @Override
    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
        Response body = response.body();
        if (body != null && body.isSuccess()) {
            onSuccess(body.getData());
        } else {
            showServerErrorToast(body);
        }
    }

    @Override
    public void onFailure(Call<Response> call, Throwable t) {
        onFailure(t);
    }
}
