/*
 * Fills the header of a question group: a banner with a dark overlay, the group name, a help ratio
 * and the my-questions, search and ask buttons. bindData sets the texts and routes all four
 * clickable views to onClick, which opens the url for the tapped view from data.urls, while a tap
 * on the name opens a group picker dialog. Group "0" is shown by its name alone; other groups get
 * a suffix, the help ratio and a trailing icon.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.driving.qa.fragment.SelectGroupDialogFragment;
import com.zentaFen.feature.driving.qa.repository.bean.GroupDetails;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_details)
public class GroupDetailsHolder extends TalentHolder<GroupDetails> implements View.OnClickListener {
    public static final int OVERLAY_COLOR = 0x66000000;
    public ImageView headImageView;
    public TextView nameView;
    public TextView myQaView;
    public FrameLayout searchContainer;
    public TextView searchView;
    public TextView askView;
    public TextView helpRatioView;
    /**
     * Holds the dialog from the most recent name tap that had a group list.
     */
    public SelectGroupDialogFragment groupDialog;

    public GroupDetailsHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        this.headImageView = findView(R.id.iv_head_img);
        this.nameView = findView(R.id.tv_name);
        this.myQaView = findView(R.id.tv_qa);
        this.searchContainer = findView(R.id.fl_container);
        this.searchView = findView(R.id.tv_search);
        this.askView = findView(R.id.tv_ask);
        this.helpRatioView = findView(R.id.tv_help_ratio);

    }

    @Override
    public void bindData() {
        String name;
        Glide.with(itemView.getContext())
                .load(this.data.banner)
                .into(this.headImageView);
        headImageView.setColorFilter(OVERLAY_COLOR, PorterDuff.Mode.SRC_OVER);
        myQaView.setText(itemView.getContext().getString(R.string.zjq_my_qa));
        searchView.setText(itemView.getContext().getString(R.string.zjq_find_answer));
        askView.setText(itemView.getContext().getString(R.string.zjq_ask));
        // The holder is the one listener for these four views; onClick tells them apart by view
        // id.
        this.myQaView.setOnClickListener(this);
        this.searchContainer.setOnClickListener(this);
        this.askView.setOnClickListener(this);
        this.nameView.setOnClickListener(this);
        // Group id "0" shows a plain name without the help ratio
        if (TextUtils.equals("0", this.data.id)) {
            // Falls back to the zjq_name string when the group has no name.
            name = TextUtils.isEmpty(this.data.name) ? itemView.getContext().getString(R.string.zjq_name) : this.data.name;
            this.nameView.setText(name);
            // Clears the icon that the other branch may have set on a recycled view.
            this.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.helpRatioView.setVisibility(View.GONE);
        } else {
            this.nameView.setText(String.format("%s%s", this.data.name, itemView.getContext().getString(R.string.zjq_qa)));
            helpRatioView.setVisibility(View.VISIBLE);
            // help_ratio is parsed as a float with default 0, multiplied by 100 and cast to int,
            // which cuts toward zero: "0.856" gives 85.
            this.helpRatioView.setText(String.format("%s%s", (int) (NumberUtils.parseFloatOrDefault(this.data.help_ratio, 0) * 100), itemView.getContext().getString(R.string.zjq_help_ratio)));
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_wenda_circle);
            this.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Without urls no tap does anything, the name tap included, though that case does not read
        // urls.
        if (this.data.urls == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_qa:
                // Signed-out users are sent to login with the account url instead of to their
                // questions.
                if (ZZCApplication.getInstance().getAccount().isLogined()) {
                    AppUrlUtils.openUrlAsPush(itemView.getContext(), this.data.urls.my_questions, false);
                } else {
                    LoginActivity.launchLoginWithFlags(itemView.getContext(), AppUrlUtils.getApiUrlForKey("account"), true, false, "");
                }
                break;
            case R.id.fl_container:
                AppUrlUtils.openUrlAsPush(itemView.getContext(), this.data.urls.search, false);
                break;
            case R.id.tv_ask:
                AppUrlUtils.openUrlAsPush(itemView.getContext(), this.data.urls.add_question, false);
                break;
            case R.id.tv_name:
                // The dialog is built for the group list bound now, and only when groupList is
                // present, then shown under the tag QAFragment dismisses it by.
                if (this.data.groupList != null) {
                    groupDialog = SelectGroupDialogFragment.newInstance(this.data.groupList, true);
                    // The host activity comes from the holder's context, which must resolve to a
                    // FragmentActivity to reach the support fragment manager.
                    groupDialog.show(ActivityUtils.getFragmentActivity(getContext()).getSupportFragmentManager(), SelectGroupDialogFragment.TAG);
                }
                break;
            default:
                break;
        }
    }
}
