/*
 * Fetches the A/B test configuration from the server and hands it to AbTestHelper.
 * loadAbTestConfig sends a GET request with the app version, install channel and "android" as
 * parameters. A successful response with data goes to AbTestHelper.applyConfig. An error, or a
 * response without data, sets the helper's refresh flag instead, so the next
 * AbTestHelper.getBucketForUrl call repeats the request.
 */
package com.zentaFen.feature.abtest;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.zentaFen.util.UmengUtils;
import com.calneno.common.util.AppUtils;

import okhttp3.Call;

import org.apache.cordova.LOG;

/**
 * AB 测试接口
 *
 */
public class AbTestApi {
    public static final String TAG = "AbTestApi";

    public static volatile AbTestApi instance;

    /**
     * 获取{@link AbTestApi}实例
     *
     * @return AbTestApi
     */
    public static AbTestApi getInstance() {
        if (instance == null) {
            // The lock is taken on NetServerApi.class, so this creation is serialized with any
            // other code locking that class. The inner null check stops a thread that waited here
            // from building a second instance.
            synchronized (NetServerApi.class) {
                if (instance == null) {
                    instance = new AbTestApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取AbTest配置接口地址
     */
    public final String getConfigUrl() {
        return NetConfig.getBaseUrl() + "/w/book/api/app/select/ab_test.php";
    }

    /**
     * 加载AbTest配置
     */
    public void loadAbTestConfig() {
        String url = getConfigUrl();
        GetBuilder builder = IOkHttpUtils.get().url(url);
        builder.addParams("version", AppUtils.getAppVersionName());
        builder.addParams("channel", UmengUtils.getChannel());
        builder.addParams("app_sys", "android");
        // Callbacks run on the main thread, so applyConfig changes AbTestHelper's static maps from
        // the main thread.
        RequestCall call = builder.build().setCallbackInMainThread(true);
        XOkHttpUtils.getInstance().execute(call, new ResponseCallback<BucketBean>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                //标记需要重新取数据
                AbTestHelper.markNeedsRefresh();
                LOG.e(TAG, "load ab test config fail");
            }

            @Override
            public void onResponse(Response<BucketBean> response, int id) {
                super.onResponse(response, id);
                LOG.e(TAG, "load ab test config success");
                // A reply without data is treated like a failed request and schedules a retry.
                if (response == null || response.getData() == null) {
                    AbTestHelper.markNeedsRefresh();
                    return;
                }
                //保存数据
                AbTestHelper.applyConfig(response.getData());
            }
        });
    }
}
