/*
 * Holds the order id and two LiveData streams for the photo screens: the home data and a single
 * category's detail. Each load method calls the network API and posts either the result or null on
 * error, so observers treat null as failure. fillActionsCategory and prepareCategory copy parent
 * ids and names down into child objects, so each action, label or photo carries its own context.
 */
package com.zentaFen.feature.orderphoto.v2;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.model.Category;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.OrderPhotoMainData;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.NetResponseListener3;
import com.zentaFen.network.xapi.response.Response;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.util.ArrayList;

public class OrderPhotoViewModel extends RxLifeViewModel {
    public String orderId;

    /**
     * postValue may be called from any thread; observers receive the value on the main thread.
     */
    public final MutableLiveData<OrderPhotoMainData> mainDataLiveData = new MutableLiveData<>();
    public final MutableLiveData<Category> categoryLiveData = new MutableLiveData<>();

    public MutableLiveData<OrderPhotoMainData> getMainDataLiveData() {
        return mainDataLiveData;
    }

    public MutableLiveData<Category> getCategoryLiveData() {
        return categoryLiveData;
    }

    public final void prepareCategory(Category category) {
        // A category without actions is left untouched, including its orderId.
        if (category == null || category.actions == null || category.actions.size() < 1) {
            return;
        }
        category.orderId = orderId;
        for (Action action : category.actions) {
            action.categoryId = category.categoryId;
            action.categoryName = category.categoryName;
            if (action.labels == null || action.labels.isEmpty()) {
                continue;
            }
            for (Label label : action.labels) {
                label.categoryId = action.categoryId;
                label.categoryName = action.categoryName;
                label.actionId = action.actionId;
                label.actionName = action.actionName;
                // Labels use their action name as the section, which groups them by action.
                label.section = action.actionName;

                // A null photo list becomes empty, so code that iterates later does not need null
                // checks.
                if (label.photos == null) {
                    label.photos = new ArrayList<>();
                }

                for (UploadPhoto photo : label.photos) {
                    // Photos arriving with the default status are marked as successfully uploaded;
                    // any other status is kept.
                    if (UploadPhoto.STATUS_DEFAULT == photo.status) {
                        photo.status = OrderPhotoUploadTaskState.STATE_SUCCESS;
                    }

                    // category.orderId was set from the view model's orderId above.
                    photo.orderId = category.orderId;
                    photo.categoryId = category.categoryId;
                    photo.actionId = action.actionId;
                    photo.labelId = label.labelId;
                }
            }
        }
    }

    public final void fillActionsCategory(@Nullable OrderPhotoMainData data){
        // Null data or an empty category list is skipped; the caller still posts whatever was
        // received.
        if(data == null || data.categories == null || data.categories.isEmpty()) return;

        for (int i = 0; i < data.categories.size(); i++) {
            Category category = data.categories.get(i);
            // Null categories or categories without actions are skipped, and only action-level
            // fields are filled here, not labels or photos.
            if(category == null || category.actions == null || category.actions.isEmpty()) continue;
            category.orderId = orderId;

            for(int j = 0; j < category.actions.size(); j++){
                Action action = category.actions.get(j);
                if(action == null) continue;
                action.categoryId = category.categoryId;
                action.categoryName = category.categoryName;
            }
        }
    }

    public void loadOrderPhotoData() {
        NetServerApi.getInstance().fetchOrderPhotoHome(orderId, new NetResponseListener3<Response<OrderPhotoMainData>>() {
            @Override
            public void onSuccessResponse(NetResponse<Response<OrderPhotoMainData>> r) {
                OrderPhotoMainData data = r.getData().getData();
                // Filled before posting, so observers never see actions missing their category
                // context.
                fillActionsCategory(data);
                mainDataLiveData.postValue(data);
            }

            @Override
            public void onErrorResponse(NetResponse<Response<OrderPhotoMainData>> r) {
                mainDataLiveData.postValue(null);
            }
        });
    }

    public void loadCategory(String categoryId, String actionId) {
        NetServerApi.getInstance().fetchOrderPhotoDetail(orderId, categoryId, actionId, new NetResponseListener3<Response<Category>>() {
            @Override
            public void onSuccessResponse(NetResponse<Response<Category>> r) {
                Category category = r.getData().getData();
                // The category is posted as received; prepareCategory is not applied here.
                categoryLiveData.postValue(category);
            }

            @Override
            public void onErrorResponse(NetResponse<Response<Category>> r) {
                categoryLiveData.postValue(null);
            }
        });
    }
}
