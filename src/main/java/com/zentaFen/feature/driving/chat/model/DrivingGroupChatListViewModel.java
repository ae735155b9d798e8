/*
 * Loads the chat-group list data over HTTP and reports each stage through liveData as ActionEntity
 * values. loadData builds a GET to NetConfig.getZjqUrl() plus DYNAMIC_DETAILS_PATH, adds userId
 * when an account exists, tags the request with LOG_TAG and runs it through XOkHttpUtils. The
 * callback posts ACTION_ID_REQUEST_BEGIN from onBefore, then an outcome: either the parsed
 * DrivingGroupChatListData or one of the ACTION_ID_ codes. cancelRequest cancels by that same tag,
 * so it targets requests that loadData started.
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

public class DrivingGroupChatListViewModel extends ViewModel {

    /**
     * Doubles as the request tag: loadData tags with it and cancelRequest cancels by it, so
     * changing it changes both.
     */
    public static final String LOG_TAG = "DrivingGroupChatList";

    public static final String DYNAMIC_DETAILS_PATH = "/api/group/getHomeDynamicDetails";

    /**
     * Action ids that observers use to tell outcomes apart; only ACTION_ID_RESPONSE_REASON_OTHER
     * carries an argument, the server message, and the others carry an empty Object array.
     */
    public static final int ACTION_ID_REQUEST_BEGIN = 0;
    public static final int ACTION_ID_RESPONSE_NULL = 1;
    public static final int ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK = 2;
    public static final int ACTION_ID_RESPONSE_DATA_PARSE_ERROR = 3;
    public static final int ACTION_ID_RESPONSE_DATA_NULL = 4;
    public static final int ACTION_ID_RESPONSE_REASON_OTHER = 5;
    public static final int ACTION_ID_RESPONSE_EXCEPTION = 6;
    public static final int ACTION_ID_REQUEST_ERROR = 7;
    public final ActionLiveData<DrivingGroupChatListData> liveData = new ActionLiveData<>();

    /**
     * Returns the same object as getLiveData but without its type argument; the callback posts
     * through it, so entities carrying action ids rather than list data are accepted.
     */
    public static ActionLiveData liveDataOf(DrivingGroupChatListViewModel model) {
        return model.liveData;
    }

    private String getDynamicDetailsUrl() {
        return NetConfig.getZjqUrl() + DYNAMIC_DETAILS_PATH;
    }

    public void cancelRequest() {
        XOkHttpUtils.getInstance().cancelTag(LOG_TAG);
    }

    public ActionLiveData<DrivingGroupChatListData> getLiveData() {
        return liveData;
    }

    public void loadData() {

        String url = getDynamicDetailsUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        GetBuilder builder = IOkHttpUtils.get().url(url);
        Account account = ZZCApplication.getInstance().getAccount();
        // userId is added only when getAccount returns non-null; otherwise the request goes out
        // without it.
        if (account != null) {
            builder.addParams("userId", account.getUserId());
        }

        RequestCall requestCall = builder.tag(LOG_TAG).build();

        // The callback-in-main-thread flag is turned off, and every result below is delivered with
        // postValue.
        XOkHttpUtils.getInstance().execute(requestCall.setCallbackInMainThread(false),
                new ResponseCallback<DrivingGroupChatListData>() {

                    @Override
                    public String getCachePolicy() {
                        //优先访问网络
                        return "network_else_cache";
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        // Posted with an empty argument array, ahead of any outcome action for
                        // this request.
                        liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(ACTION_ID_REQUEST_BEGIN, new Object[0]));
                    }

                    @Override
                    public boolean usesCacheFallback(Response<DrivingGroupChatListData> response) {
                        // Allows cache fallback only for a non-null response with code 0 and
                        // non-null data; for example, code 0 with null data returns false.
                        return response != null && response.getCode() == 0 && response.getData() != null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A failure before any response maps to ACTION_ID_REQUEST_ERROR; the
                        // exception itself is not posted, only logged by name of the action.
                        liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(ACTION_ID_REQUEST_ERROR, new Object[0]));
                        Log.v(LOG_TAG, "requestDrivingGroupChatListData onError-----postValue ACTION_ID_REQUEST_ERROR");
                    }

                    @Override
                    public void onResponse(Response<DrivingGroupChatListData> response, int id) {
                        super.onResponse(response, id);

                        try {
                            // Checks run in this order, and each posts one action and returns:
                            // null response, unsuccessful HTTP status, parse failure, non-zero
                            // code, then missing data. The null check has to come first because
                            // every later step dereferences response. For example, a successful,
                            // parsed response with code 3 posts ACTION_ID_RESPONSE_REASON_OTHER
                            // carrying getMessage(), while code 0 with null data posts
                            // ACTION_ID_RESPONSE_DATA_NULL.
                            if (response == null) {

                                liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_NULL, new Object[0]));
                                Log.v(LOG_TAG, "requestDrivingGroupChatListData onResponse-----postValue ACTION_ID_RESPONSE_NULL");
                                return;
                            }

                            if (!response.isSuccessful()) {

                                liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK, new Object[0]));
                                Log.v(LOG_TAG, "requestDrivingGroupChatListData onResponse-----postValue ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK");
                                return;
                            }

                            if (response.isParseFailed()) {

                                liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_PARSE_ERROR, new Object[0]));
                                Log.v(LOG_TAG, "requestDrivingGroupChatListData onResponse-----postValue ACTION_ID_RESPONSE_DATA_PARSE_ERROR");
                                return;
                            }

                            if (response.getCode() != 0) {

                                liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_REASON_OTHER, response.getMessage()));
                                Log.v(LOG_TAG, "requestDrivingGroupChatListData onResponse-----postValue ACTION_ID_RESPONSE_REASON_OTHER");
                                return;
                            }

                            // Success posts an ActionEntity built from the data alone, through the
                            // single-argument constructor instead of an action id.
                            DrivingGroupChatListData drivingGroupChatListData = response.getData();
                            if (drivingGroupChatListData != null && liveDataOf(DrivingGroupChatListViewModel.this) != null) {

                                liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(drivingGroupChatListData));
                                Log.v(LOG_TAG, "requestDrivingGroupChatListData onResponse-----postValue drivingGroupChatListData");
                            } else {

                                liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_NULL, new Object[0]));
                                Log.v(LOG_TAG, "requestDrivingGroupChatListData onResponse-----postValue ACTION_ID_RESPONSE_DATA_NULL");
                            }
                        } catch (Exception e) {

                            // Any exception thrown while checking or posting above lands here and
                            // is reported as ACTION_ID_RESPONSE_EXCEPTION.
                            e.printStackTrace();
                            liveDataOf(DrivingGroupChatListViewModel.this).postValue(new ActionEntity<>(ACTION_ID_RESPONSE_EXCEPTION, new Object[0]));
                            Log.v(LOG_TAG, "requestDrivingGroupChatListData onResponse-----Exception postValue ACTION_ID_RESPONSE_EXCEPTION");
                        }
                    }
                }
        );
    }
}
