/*
 * Header item for the home list that carries pickup and return timestamps, featured search entries
 * and a raw JSON list of feature services. getFeatureImages turns that raw list into image beans
 * and accepts either full JSON objects or bare strings.
 */
package com.zentaFen.feature.homenative.bean;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.calneno.common.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseHeaderBean extends IHomeItem {

    public boolean isCheck;

    public long pickupTimestamp;//取车时间

    public long returnTimestamp;//还车时间

    public String localTimeStr;

    public String link;

    public SearchFeaturedBean searchFeatured;

    //特色服务子模块
    public List<JsonElement> featureService;

    public SearchFeaturedBean customizedConsultation;

    public boolean shouldReload;


    /**
     * Returns null when featureService is null and a new list otherwise. Objects go through Gson
     * and are kept when the result is non-null. Non-empty primitives become an ImageBean with only
     * name set, and other element kinds are skipped. For example, [{"img":"a"}, "x", ""] yields
     * two entries.
     */
    public List<ImageBean> getFeatureImages() {
        if (this.featureService == null) return null;

        List<ImageBean> imageBeans = new ArrayList<>();
        for (int i = 0; i < featureService.size(); i++) {
            JsonElement bean = featureService.get(i);
            if (bean.isJsonObject()) {
                ImageBean imageBean = GsonUtils.fromJsonElement(bean, ImageBean.class);
                if (imageBean != null) {
                    imageBeans.add(imageBean);
                }
            } else if (bean.isJsonPrimitive()) {
                if (!TextUtils.isEmpty(bean.getAsString())) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.name = bean.getAsString();
                    imageBeans.add(imageBean);
                }
            }
        }
        return imageBeans;
    }
}
