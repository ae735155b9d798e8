/*
 * Binds one recommendation tile: render loads bg_img into the background image with rounded
 * corners, and a tap on the tile opens the bean's url in the hosting activity.
 */
package com.zentaFen.feature.circle.holder;

import android.view.View;
import android.widget.ImageView;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.DiscoveryRecommendBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_discovery_recommend_item)
public class DiscoveryRecommendItemHolder extends TalentSupportHolder<DiscoveryRecommendBean> {
    
    public int cornerRadius;
    
    public ImageView bgView;
    
    public DiscoveryRecommendItemHolder(View itemView) {
        super(itemView);
    }
    
    @Override
    public void injectViews() {
        // The corner radius is computed once per holder from 2 dp.
        cornerRadius = SizeUtils.dp2px(2);
        
        bgView = (ImageView) findView(R.id.ivBg);
        itemView.setOnClickListener(v -> openUrl(v));
    }
    
    @Override
    public void render() {
        ImageLoader.loadIntoView(bgView, data.bg_img, cornerRadius);
    }
    
    /**
     * Reads data at tap time and does nothing if no bean is bound, so a tap before render is
     * ignored.
     */
    private void openUrl(View v) {
        if (data != null) {
            AppUrlUtils.openUrl(ActivityUtils.findActivity(v.getContext()), data.url, false);
        }
    }
}
