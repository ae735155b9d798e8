/*
 * Loads the message-panel data over HTTP and publishes each step through liveData as ActionEntity
 * values. loadData targets NetConfig.getZjqUrl() plus STATIC_DETAILS_PATH, attaches userId when an
 * account is present, tags the request with LOG_TAG and hands it to XOkHttpUtils. The callback
 * posts ACTION_ID_REQUEST_BEGIN before the request, then either the parsed
 * DrivingGroupChatMessageData or an ACTION_ID_ code naming the failure. cancelRequest cancels by
 * the same tag, so it targets requests started here.
 */
package com.zentaFen.feature.driving.chat.model;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.Account;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;

import okhttp3.Call;
import okhttp3.Request;

public class DrivingGroupChatMessageViewModel extends ViewModel {

    /**
     * Serves as both log tag and request tag; loadData and cancelRequest must use the same value
     * for cancelling to reach the request.
     */
    public static final String LOG_TAG = "DrivingGroupChatMessage";

    public static final String STATIC_DETAILS_PATH = "/api/group/getHomeStaticDetails";

    /**
     * Outcome ids read by observers; only ACTION_ID_RESPONSE_REASON_OTHER carries data, the server
     * message, and the rest carry an empty Object array.
     */
    public static final int ACTION_ID_REQUEST_BEGIN = 0;
    public static final int ACTION_ID_RESPONSE_NULL = 1;
    public static final int ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK = 2;
    public static final int ACTION_ID_RESPONSE_DATA_PARSE_ERROR = 3;
    public static final int ACTION_ID_RESPONSE_DATA_NULL = 4;
    public static final int ACTION_ID_RESPONSE_REASON_OTHER = 5;
    public static final int ACTION_ID_RESPONSE_EXCEPTION = 6;
    public static final int ACTION_ID_REQUEST_ERROR = 7;
    public final ActionLiveData<DrivingGroupChatMessageData> liveData = new ActionLiveData<>();

    /**
     * Gives the anonymous callback the liveData field without its type argument, so postValue
     * accepts entities holding action ids as well as message data.
     */
    public static ActionLiveData liveDataOf(DrivingGroupChatMessageViewModel model) {
        return model.liveData;
    }

    private String getStaticDetailsUrl() {
        return NetConfig.getZjqUrl() + STATIC_DETAILS_PATH;
    }

    public void cancelRequest() {
        XOkHttpUtils.getInstance().cancelTag(LOG_TAG);
    }

    public ActionLiveData<DrivingGroupChatMessageData> getLiveData() {
        return liveData;
    }

    public void loadData() {

        String url = getStaticDetailsUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        GetBuilder builder = IOkHttpUtils.get().url(url);
        Account account = ZZCApplication.getInstance().getAccount();
        // When getAccount returns null the request is sent with no userId parameter.
        if (account != null) {
            builder.addParams("userId", account.getUserId());
        }

        RequestCall requestCall = builder.tag(LOG_TAG).build();

        // The callback-in-main-thread flag is turned off, and each outcome reaches observers
        // through postValue.
        XOkHttpUtils.getInstance().execute(requestCall.setCallbackInMainThread(false),
                new ResponseCallback<DrivingGroupChatMessageData>() {

                    @Override
                    public String getCachePolicy() {
                        //优先访问网络
                        return "network_else_cache";
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        // Posted from onBefore with an empty argument array, ahead of any outcome
                        // for this request.
                        liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(ACTION_ID_REQUEST_BEGIN, new Object[0]));
                    }

                    @Override
                    public boolean usesCacheFallback(Response<DrivingGroupChatMessageData> response) {
                        // True only when the response exists, its code is 0 and its data is
                        // non-null; a response with code 2 or with null data gives false.
                        return response != null && response.getCode() == 0 && response.getData() != null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // Transport failures post ACTION_ID_REQUEST_ERROR; the exception is
                        // neither posted nor logged.
                        liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(ACTION_ID_REQUEST_ERROR, new Object[0]));
                        Log.v(LOG_TAG, "requestDrivingGroupChatMessageData onError-----postValue ACTION_ID_REQUEST_ERROR");
                    }

                    @Override
                    public void onResponse(Response<DrivingGroupChatMessageData> response, int id) {
                        super.onResponse(response, id);

                        try {
                            // Each check posts one action and stops: null response first, since
                            // everything after reads from response, then unsuccessful HTTP status,
                            // then parse failure, and only then the code and data.
                            if (response == null) {

                                liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_NULL, new Object[0]));
                                Log.v(LOG_TAG, "requestDrivingGroupChatMessageData onResponse-----postValue ACTION_ID_RESPONSE_NULL");
                                return;
                            }

                            if (!response.isSuccessful()) {

                                liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK, new Object[0]));
                                Log.v(LOG_TAG, "requestDrivingGroupChatMessageData onResponse-----postValue ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK");
                                return;
                            }

                            if (response.isParseFailed()) {

                                liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_PARSE_ERROR, new Object[0]));
                                Log.v(LOG_TAG, "requestDrivingGroupChatMessageData onResponse-----postValue ACTION_ID_RESPONSE_DATA_PARSE_ERROR");
                                return;
                            }

                            // Code 0 goes on to the data check; any other code falls through to
                            // the else branch.
                            if (response.getCode() == 0) {

                                DrivingGroupChatMessageData drivingGroupChatListData = response.getData();
                                if (drivingGroupChatListData != null && liveDataOf(DrivingGroupChatMessageViewModel.this) != null) {

                                    liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(drivingGroupChatListData));
                                    Log.v(LOG_TAG, "requestDrivingGroupChatMessageData onResponse-----postValue drivingGroupChatListData");
                                } else {

                                    liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_NULL, new Object[0]));
                                    Log.v(LOG_TAG, "requestDrivingGroupChatMessageData onResponse-----postValue ACTION_ID_RESPONSE_DATA_NULL");
                                }
                            } else {
                                // For example, a parsed, successful response with code 5 posts
                                // ACTION_ID_RESPONSE_REASON_OTHER with getMessage() as its
                                // argument.
                                liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_REASON_OTHER, response.getMessage()));
                                Log.v(LOG_TAG, "requestDrivingGroupChatMessageData onResponse-----postValue ACTION_ID_RESPONSE_REASON_OTHER");
                            }
                        } catch (Exception e) {

                            // Anything thrown by the checks or posts above is reported as
                            // ACTION_ID_RESPONSE_EXCEPTION after the stack trace is printed.
                            e.printStackTrace();
                            liveDataOf(DrivingGroupChatMessageViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_EXCEPTION, new Object[0]));
                            Log.v(LOG_TAG, "requestDrivingGroupChatMessageData onResponse-----Exception postValue ACTION_ID_RESPONSE_EXCEPTION");
                        }
                    }
                }
        );
    }
}
