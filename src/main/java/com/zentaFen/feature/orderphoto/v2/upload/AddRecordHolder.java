/*
 * Holder for the add-record tile. It is sized like AddPhotoHolder, a square each side the width
 * from LabelHolder.getItemWidth, and shows the data's uploadIndex and tempIndex as "(a/b)".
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

@HolderRes(R.layout.item_order_record_add)
public class AddRecordHolder extends TalentSupportHolder<UploadPhoto> {

    public View container;
    public ImageView icon;
    public TextView countView;

    public AddRecordHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        container = findView(R.id.addRecordContainer);
        icon = (ImageView) findView(R.id.addRecordIv);
        countView = (TextView) findView(R.id.addRecordCountTv);

        // Both sides are set to the same width, so this tile lines up with the label tiles in the
        // grid.
        int width = LabelHolder.getItemWidth() ;
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = width ;
        lp.height = width ;
        container.setLayoutParams(lp);
    }

    @Override
    public void render() {
        // If data is null, nothing is rendered and the previous text stays.
        if (null != data){
            String countText = "(" + data.uploadIndex + "/" + data.tempIndex + ")" ;
            countView.setText(countText);
        }
    }
}
