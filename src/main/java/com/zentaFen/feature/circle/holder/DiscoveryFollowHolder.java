/*
 * Binds one suggested-user row with an avatar, a name, label text and a follow checkbox. render
 * fills the views from the bean and sets the checkbox while the rendering flag is raised. The
 * change listener set up in injectViews therefore reacts only to user taps: it writes follow_type
 * on the bound bean and passes "add" or "remove" to publish.
 */
package com.zentaFen.feature.circle.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.FollowRecommendBean;
import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.activity_discovery_follow_list_item)
public class DiscoveryFollowHolder extends TalentSupportHolder<FollowRecommendBean> {
    
    public ImageView avatarView;
    public CheckBox followCheck;
    public TextView nameView;
    public TextView labelView;
    
    public RequestOptions avatarOptions;
    
    /**
     * True only around render's setChecked call. setChecked fires the listener synchronously when
     * the state changes, so without this flag a recycled row would publish add or remove for a
     * bean nobody tapped.
     */
    private boolean rendering;
    
    public DiscoveryFollowHolder(View itemView) {
        super(itemView);
    }
    
    @Override
    public void injectViews() {
        avatarView = (ImageView) findView(R.id.ivHeadPortrait);
        followCheck = (CheckBox) findView(R.id.isCheck);
        nameView = (TextView) findView(R.id.tvName);
        labelView = (TextView) findView(R.id.tvLabel);
        
        avatarOptions = RequestOptions.bitmapTransform(new GlideCircleTransform("#FFFFFF"));
        avatarOptions.placeholder(R.drawable.mine_login_head_default);
        avatarOptions.error(R.drawable.mine_login_head_default);
        
        // Changes made by render through setChecked are ignored; only user taps are published.
        followCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rendering) {
                    return;
                }
                // follow_type is written on the bean itself, 1 for followed and 0 for not, so a
                // later render of the same bean shows the tapped state.
                if (isChecked) {
                    data.follow_type = 1;
                    publish("add");
                } else {
                    data.follow_type = 0;
                    publish("remove");
                }
            }
        });
    }
    
    @Override
    public void render() {
        Glide.with(itemView.getContext()).asBitmap().load(data.avatar).apply(avatarOptions).into(avatarView);
    
        nameView.setText(data.nickname);
        labelView.setText(data.user_type);
        rendering = true;
        followCheck.setChecked(data.follow_type == 1);
        rendering = false;
    }
}
