/*
 * Row holder for the item_publisher_rentcar_label layout that shows one Tag's title.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.view.tag.Tag;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_publisher_rentcar_label)
public class TagHolder extends TalentSupportHolder<Tag> {

    public TextView tagView;

    public TagHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        tagView = findView(R.id.tagTv);
    }

    @Override
    public void render() {
        // injectViews must have run first, since it sets tagView.
        tagView.setText(data.title);
    }
}
