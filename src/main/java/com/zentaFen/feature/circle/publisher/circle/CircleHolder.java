/*
 * Binds one CircleItem to a list row: title, cover image, selection mark, subtitle and name.
 * render takes the subtitle from desc, then from the member count, and hides it when both are
 * empty.
 */
package com.zentaFen.feature.circle.publisher.circle;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_publisher_circle)
public class CircleHolder extends TalentSupportHolder<CircleItem> {

    /**
     * 圈子图标
     */
    public ImageView coverImage;
    /**
     * 选择图标
     */
    public ImageView selectIcon;
    /**
     * 圈子标题
     */
    public TextView titleView;
    /**
     * 副标题（描述或成员人数）
     */
    public TextView subTitleView;
    /**
     * 名称
     */
    public TextView nameView;

    public CircleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        // Views are looked up once here and reused by every render call.
        coverImage = (ImageView) findView(R.id.imgIv);
        selectIcon = (ImageView) findView(R.id.selectIv);
        titleView = (TextView) findView(R.id.titleTv);
        subTitleView = (TextView) findView(R.id.subTitleTv);
        nameView = (TextView) findView(R.id.nameTv);
    }

    @Override
    public void render() {
        titleView.setText(data.zjq_name);
        selectIcon.setVisibility(data.isSelected ? View.VISIBLE : View.GONE);
        ImageLoader.loadIntoView(coverImage, data.icon, SizeUtils.dp2px(3));
        String subTitle = data.desc;
        // If desc is empty, a member count such as "25" is formatted into the string resource
        // instead.
        if(TextUtils.isEmpty(subTitle)){
            // With no description and no member count the subtitle is hidden; the name has to be
            // set before this early return.
            if(TextUtils.isEmpty(data.people_num)){//人数也为空，隐藏
                subTitleView.setVisibility(View.GONE);
                nameView.setText(data.name);
                return;
            }
            //显示成员人数
            subTitle = getContext().getString(R.string.driving_circle_publisher_choose_cirlce_num, data.people_num);
        }
        // Visibility is set back explicitly because a recycled row may have hidden the subtitle
        // for an earlier item.
        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(subTitle);
        nameView.setText(data.name);

    }
}
