/*
 * Row holder that renders a plain String as a section title in the item_publisher_route_title
 * layout.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_publisher_route_title)
public class TitleHolder extends TalentSupportHolder<String> {

    public TextView titleView;

    public TitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.titleTv);
    }

    @Override
    public void render() {
        // The bound item is the text itself, so no field lookup is needed.
        titleView.setText(data);
    }
}
