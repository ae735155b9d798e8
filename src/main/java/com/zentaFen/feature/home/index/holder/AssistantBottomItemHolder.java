/*
 * Renders one assistant function cell: title and colour, a tag image, an optional badge image and
 * a divider line, and routes to the function's link on tap. injectViews caches the tag view's
 * ConstraintLayout params and two pixel margins, and render changes the top margin on those cached
 * params before reapplying them. Tapping a cell whose badge is showing hides the badge and stores
 * the subject id in preferences.
 */
package com.zentaFen.feature.home.index.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.bean.Function;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * 助手首页Holder 图片格子item
 */
@HolderRes(R.layout.assistant_bottom_holder_item)
public class AssistantBottomItemHolder extends TalentSupportHolder<Function> {

    public ImageView tagView;
    public TextView titleView;
    public ImageView messageBadge;//小蓝点，代表运营角标
    public ImageView lineView;

    public AssistantBottomItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.tvName);
        tagView = findView(R.id.ivTag);

        large_margin = SizeUtils.dp2px(18.0F);
        small_margin = SizeUtils.dp2px(8.0F);
        tagLayoutParams = (ConstraintLayout.LayoutParams) tagView.getLayoutParams();

        messageBadge = findView(R.id.ivMessage);
        lineView = findView(R.id.line);
        itemView.setOnClickListener(v -> onItemClick(v));
    }

    @Override
    public void render() {
        if (data == null)
            return;
        titleView.setText(data.subject);
        try {
            // A null or malformed colour string makes parseColor throw; the catch logs it and the
            // title keeps its current colour.
            titleView.setTextColor(Color.parseColor(data.subjectTextColor));
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }

        SPUtils.getObject("key_subject_id", String.class);
        // The tag's top margin is 18dp in the main process and 8dp otherwise, written into the
        // cached params and applied further down.
        if (ZZCApplication.sMainProcess) {
            tagLayoutParams.topMargin = large_margin;
        } else {
            tagLayoutParams.topMargin = small_margin;
        }

        // A null or empty badgeImg hides the badge entirely; otherwise Glide loads it into the
        // badge view.
        if (TextUtils.isEmpty(data.badgeImg)) {
            messageBadge.setVisibility(View.GONE);
        } else {
            messageBadge.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext())
                    .load(data.badgeImg)
                    .into(messageBadge);
        }

        tagView.setLayoutParams(tagLayoutParams);
        // A non-empty img overwrites image on the bean itself, so image holds that value from then
        // on.
        if (!TextUtils.isEmpty(data.img)) {
            data.image = data.img;
        }
        Glide.with(itemView.getContext())
                .load(data.image)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_assistant)//占位
                        .error(R.drawable.icon_assistant))//错误
                .into(tagView);

        // Only the exact string hide hides the divider; null or any other value shows it.
        if ("hide".equals(data.showLine)) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
    }

    private void onItemClick(View v) {
        if (data != null) {
            AppUrlUtils.routeAndOpen(itemView.getContext(), data.link);

            if (messageBadge.getVisibility() == View.VISIBLE) {
                // INVISIBLE rather than GONE, so the cell layout does not shift; the stored list
                // holds only this id and replaces whatever was saved under the key.
                messageBadge.setVisibility(View.INVISIBLE);
                List<String> ids = new LinkedList<>();
                ids.add(data.subjectId);
                SPUtils.putObject("key_subject_id", ids);
            }
        }
    }

    //单独处理tag 的间距
    public ConstraintLayout.LayoutParams tagLayoutParams;
    public int large_margin, small_margin;
}
