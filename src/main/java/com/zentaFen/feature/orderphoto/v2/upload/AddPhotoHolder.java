/*
 * Holder for the add-photo tile. It sizes its container as a square, each side the width from
 * LabelHolder.getItemWidth, and shows the data's sortOrder and position as "(a/b)".
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_order_photo_upload_add)
public class AddPhotoHolder extends TalentSupportHolder<UploadPhoto> {

    public View container;
    public ImageView icon;
    public TextView countView;

    public AddPhotoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        container = findView(R.id.addPhotoContainer);
        icon = (ImageView) findView(R.id.addPhotoIv);
        countView = (TextView) findView(R.id.addPhotoCountTv);

        // Width and height are set to the same value, so the tile stays square at the width shared
        // with the label items.
        int width = LabelHolder.getItemWidth() ;
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = width ;
        lp.height = width ;
        container.setLayoutParams(lp);
    }

    @Override
    public void render() {
        // With null data the count text keeps whatever it showed before.
        if (null != data){
            String countText = "(" + data.sortOrder + "/" + data.position + ")" ;
            countView.setText(countText);
        }
    }
}
