/*
 * Banner adapter whose pages are single text tips from the shared ViewPagerHandler; each page is
 * inflated fresh, coloured and wired to open its tip link on tap.
 */
package com.zentaFen.feature.home.index.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.feature.home.bean.AssistantTip;
import com.zentaFen.feature.home.index.BannerAdapter;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.OnSingleClickListener;

public class AssistantContentAdapter extends BannerAdapter<AssistantTip> {

    public final ViewPager viewPager;

    public AssistantContentAdapter(Context context, ViewPager viewPager, ViewPagerHandler<AssistantTip> viewPagerHandler) {
        super(context, viewPagerHandler);
        this.viewPager = viewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager position is mapped to a data index before the lookup, as in the image banner
        // adapter.
        int realPosition = viewPagerHandler.getRealPosition(position);
        AssistantTip tip = viewPagerHandler.getData().get(realPosition);

        View view = View.inflate(context, R.layout.assistant_content_holder_banner_item, null);
        TextView tvBannerContent = view.findViewById(R.id.tv);
        tvBannerContent.setText(tip.text);

        try {
            // A null or empty textColor falls back to the textColor_33 resource; a malformed one
            // makes parseColor throw and the catch leaves the layout's own colour.
            tvBannerContent.setTextColor(!TextUtils.isEmpty(tip.textColor) ? Color.parseColor(tip.textColor) : Utils.getContext().getResources().getColor(R.color.textColor_33));
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The tip is captured per page, so each page opens its own link, passed with the
                // flag set to true.
                AppUrlUtils.openUrlAsPush(AssistantContentAdapter.this.context, tip.link, true);
            }
        });

        container.addView(view);
        return view;
    }
}
