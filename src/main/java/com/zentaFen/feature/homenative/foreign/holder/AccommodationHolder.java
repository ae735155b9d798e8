/*
 * List holder for an accommodation feed card with an image, a title and a tag text. Views are
 * found and the click listener set once in injectViews; render then fills the texts from the bound
 * bean, and a click opens the bean's link and reports the click to the bean.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.AccommodationBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.fragment_home_feed_accommodation)
public class AccommodationHolder extends BaseRoundCornerHolder<AccommodationBean> implements ISpaceHolder {
    public ImageView imageView;
    public TextView titleView;
    public TextView descView;

    public AccommodationHolder(View view) { super(view); }

    @Override
    public void injectViews() {
        super.injectViews();

        imageView = findView(R.id.ivPic);
        titleView = findView(R.id.tvTitle);
        descView = findView(R.id.tvDesc);

        // The image gets this fixed drawable with small rounding on all corners at inject time,
        // and render never changes it.
        ImageLoader.loadWithDefaultBackground(imageView, R.drawable.bg_feed_accommodation, radiusSmall, ImageLoader.CornerType.ALL);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // data is still null before the first bind, so such a click is ignored.
                if (data == null) {
                    return;
                }

                // The link opens in the activity behind the tapped view, and only then does the
                // bean record the click.
                AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(view.getContext()), data.link, false);
                data.onItemClick();
            }
        });
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }

        titleView.setText(data.content);
        // The description is written only when the tag has non-empty text; otherwise the view
        // keeps the text it already shows.
        if (data.tag != null && !TextUtils.isEmpty(data.tag.text)) {
            descView.setText(data.tag.text);
        }
    }
}
