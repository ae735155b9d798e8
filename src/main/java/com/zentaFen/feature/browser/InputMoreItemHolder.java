/*
 * Recycler view holder for an InputMoreItem row. It shows the name and an icon, loading the icon
 * from a URL when one is given and from a local drawable otherwise.
 */
package com.zentaFen.feature.browser;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.model.InputMoreItem;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_input_more)
public class InputMoreItemHolder extends TalentSupportHolder<InputMoreItem> {

    public ImageView iconView;
    public TextView nameView;

    public InputMoreItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        iconView = (ImageView) this.findView(R.id.iconIv);
        nameView = (TextView) this.findView(R.id.nameTv);
    }

    @Override
    public void render() {
        nameView.setText(data.name);
        if (!TextUtils.isEmpty(data.icon)) {
            // While the remote icon loads, drawableId is used as the placeholder.
            ImageLoader.buildRequestWithOptions(getContext(), data.icon, RequestOptions.placeholderOf(data.drawableId)).into(iconView);
        } else if (data.drawableId != 0) {
            // Clearing the Glide request first stops an earlier URL load on a recycled row from
            // replacing this local image.
            Glide.with(iconView).clear(iconView);
            iconView.setImageResource(data.drawableId);
        } else {
            // With neither a URL nor a drawable the view is emptied, so a recycled row shows no
            // old image.
            Glide.with(iconView).clear(iconView);
            iconView.setImageDrawable(null);
        }
    }
}
