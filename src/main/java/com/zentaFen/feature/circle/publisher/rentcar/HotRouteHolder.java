/*
 * Binds one recommended route to a row of the item_publisher_route_hot layout. The title and line
 * texts are each hidden when empty. The row's selected state follows the route's isSelected flag.
 * render relies on the views found by injectViews.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_publisher_route_hot)
public class HotRouteHolder extends TalentSupportHolder<RoutesBean.Route> {

    public TextView titleView;
    public TextView lineView;
    public ImageView selectView;

    public HotRouteHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.titleTv);
        lineView = findView(R.id.routeTv);
        selectView = findView(R.id.selectIv);
    }

    @Override
    public void render() {
        // A null or empty title collapses the view with GONE instead of leaving a blank line in
        // the row.
        if (TextUtils.isEmpty(data.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(data.title);
            titleView.setVisibility(View.VISIBLE);
        }
        // Handled the same way as the title, independently, so a row can show just one of the two
        // texts.
        if (TextUtils.isEmpty(data.line)) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setText(data.line);
            lineView.setVisibility(View.VISIBLE);
        }
        // Reflects the client-side isSelected flag as the row's selected state.
        itemView.setSelected(data.isSelected);
    }

}
