/*
 * Row holder that shows a UserRoute as a single line of text taken from describeRoute.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_publisher_route_content)
public class UserRouteHolder extends TalentSupportHolder<UserRoute> {

    public TextView contentView;

    public UserRouteHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        contentView = findView(R.id.contentTv);
    }

    @Override
    public void render() {
        // describeRoute returns null when nothing is chosen; TextView then shows empty text.
        contentView.setText(data.describeRoute());
    }
}
