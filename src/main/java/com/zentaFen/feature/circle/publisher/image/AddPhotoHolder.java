/*
 * Adapter cell for the add-photo slot; injectViews and render are empty, so the cell binds nothing
 * and shows only its layout.
 */
package com.zentaFen.feature.circle.publisher.image;

import android.view.View;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * description  添加图片的holder
 */
@HolderRes(R.layout.item_publisher_img_add)
public class AddPhotoHolder extends TalentSupportHolder<String> {

    public AddPhotoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {

    }

    @Override
    public void render() {

    }

}
