/*
 * Renders the sample-image row at the top of a photo list: a title, an image sized to the item's
 * aspect ratio, and a "more requirements" link that appears only when the item has photo
 * instructions. When the link is shown, render starts a fetch of inspection guidance and stores
 * the result in a static field shared by every instance. Tapping the link records a click event
 * and opens a guide dialog from that stored model. If no model is stored yet, the tap only logs a
 * warning. clearCarInspectionModel empties the shared field, so the next render fetches again.
 */
package com.zentaFen.feature.orderphoto.v2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SAClickEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAShowEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.CarInspectionGuideDialog;
import com.zentaFen.feature.orderphoto.model.CarInspectionModel;
import com.zentaFen.feature.orderphoto.model.LegendTipContent;
import com.zentaFen.feature.orderphoto.v2.upload.OrderPhotoUploadActivityNew;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.NetResponseListener3;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.util.Image.ImageLoader;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import org.apache.cordova.LOG;

/**
 * 顶部示例图
 */
@HolderRes(R.layout.item_legend_sample)
public class LegendSampleHolder extends TalentSupportHolder<LegendTipContent> implements View.OnClickListener {
    public static final String TAG = "LegendSampleHolder";
    public TextView titleDescView;
    public ImageView sampleImageView;
    public TextView moreTextView;
    public ImageView moreIconView;
    
    /**
     * 缓存車檢數據，避免重複请求
     */
    public static CarInspectionModel carInspectionModel;
    
    /**
     * 設置预加载的車檢數據
     * @param model 車檢數據模型
     */
    public static void setCarInspectionModel(CarInspectionModel model) {
        carInspectionModel = model;
    }
    
    /**
     * 清除缓存的車檢數據
     */
    public static void clearCarInspectionModel() {
        carInspectionModel = null;
    }

    public LegendSampleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleDescView = findView(R.id.tv_title_desc);
        sampleImageView = findView(R.id.iv_legend_sample);
        moreTextView = findView(R.id.tv_title_more);
        moreTextView.setOnClickListener(this);
        moreIconView = findView(R.id.iv_title_more);
        moreIconView.setOnClickListener(this);
    }

    @Override
    public void render() {
        titleDescView.setText(data.title);

        //设置图片宽高比
        int width = NumberUtils.parseInt(data.width);
        int height = NumberUtils.parseInt(data.height);
        // A ratio is applied only when both parsed values are positive; otherwise the layout keeps
        // whatever ratio or size it already had.
        if(width > 0 && height > 0){
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sampleImageView.getLayoutParams();
            // The "H," prefix makes ConstraintLayout derive the height from the width. For
            // example, width 750 and height 500 give "H,750:500", so a 300 px wide view becomes
            // 200 px tall.
            layoutParams.dimensionRatio = "H," + width + ":" + height;
            sampleImageView.setLayoutParams(layoutParams);
        }

        // The 8 dp corner radius is converted to pixels for the current screen density.
        ImageLoader.displayRounded(sampleImageView, data.samplePicture, SizeUtils.dp2px(8.0F));

        boolean hasPhotoInstructions = data.hasPhotoInstructions();
        // The text and the icon share one visibility, so the link is either fully shown or fully
        // hidden.
        int intentionVisibility = hasPhotoInstructions ? View.VISIBLE : View.GONE;
        moreTextView.setVisibility(intentionVisibility);
        moreIconView.setVisibility(intentionVisibility);

        // Preloading happens only for items that actually show the link. A repeated bind does not
        // refetch, because preloadCarInspectionData returns early once a model is stored.
        if (hasPhotoInstructions) {
            moreTextView.setText(data.photoInstructions);
            // 在显示數據时，预加载车检数据
            preloadCarInspectionData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_more:
            case R.id.tv_title_more:

                // The click event is recorded before the dialog attempt, so it is counted even
                // when no model is available yet.
                SAClickEventBuilder clickBuilder = SATracker.click()
                        .objModule("zzc_rental")
                        .objType("zentafen://native.to/order/photo/category")
                        .category(OrderPhotoUploadActivityNew.currentActionName)
                        .label("更多拍摄要求");

                clickBuilder.action("click").track(v);

                showCarInspectionGuide();
                break;
            default:
                break;
        }
    }

    /**
     * 在示例图显示时，预加载车检数据
     */
    public final void preloadCarInspectionData() {
        // A non-null field means an earlier fetch succeeded or setCarInspectionModel was called;
        // clearCarInspectionModel makes the next render fetch again.
        if (carInspectionModel != null) {
            // 数据已缓存，无需预加载
            return;
        }
        
        // 從當前 data 獲取參數
        String orderId = data.orderId;
        String categoryId = data.categoryId;
        String actionId = data.actionId;
        
        LOG.d(TAG, "preloadCarInspectionData: orderId=" + orderId + ", categoryId=" + categoryId + ", actionId=" + actionId);
        
        NetServerApi.getInstance().fetchPhotoInstructions(orderId, categoryId, actionId, 
            new NetResponseListener3<Response<CarInspectionModel>>() {
                @Override
                public void onSuccessResponse(NetResponse<Response<CarInspectionModel>> response) {
                    // A null model leaves the field unset, so a later render will issue the
                    // request again.
                    CarInspectionModel model = response.getData().getData();
                    if (model != null) {
                        setCarInspectionModel(model);
                        LOG.d(TAG, "preloadCarInspectionData success");
                    }
                }
                
                @Override
                public void onErrorResponse(NetResponse<Response<CarInspectionModel>> response) {
                    // On failure nothing is stored, so the next render retries.
                    LOG.e(TAG, "preloadCarInspectionData failed");
                }
            });
    }
    
    /**
     * 显示車檢引導彈窗
     */
    public final void showCarInspectionGuide() {
        Context context = itemView.getContext();
        // The dialog needs an Activity context; any other context makes the tap do nothing.
        if (!(context instanceof Activity)) return;
        
        Activity activity = (Activity) context;
        
        // The show event is tracked only when the dialog is actually opened, not when data is
        // still missing.
        if (carInspectionModel != null) {
            // 有缓存数据，直接显示
            new CarInspectionGuideDialog(activity)
                .setInspectionModel(carInspectionModel)
                .show();

            SAShowEventBuilder showBuilder = SATracker.show()
                    .objModule("zzc_rental")
                    .objType("zentafen://native.to/order/photo/category")
                    .category(OrderPhotoUploadActivityNew.currentActionName)
                    .label("更多拍摄要求");

            showBuilder.action("show").track(moreTextView);
        } else {
            // 数据还未加载完成
            LOG.w(TAG, "CarInspectionModel is null, data not loaded yet");
        }
    }
}
