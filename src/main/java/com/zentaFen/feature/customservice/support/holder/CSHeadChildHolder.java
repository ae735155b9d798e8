/*
 * Renders one entry of the customer-service header grid: an icon, a title, a divider and a text
 * badge. Badge state comes from the red-dot LiveData of the activity-scoped CSViewModel: render
 * registers an observer lazily, onReddotsChanged shows or hides the badge for the entry whose id
 * matches, and the last list received is kept in reddots so a tap can hide a badge marked to
 * vanish on click. onAttached drops the observer so the next render registers it again.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSIndexReddot;
import com.zentaFen.feature.customservice.repository.bean.CSInfoItem;
import com.zentaFen.feature.customservice.viewmodel.CSViewModel;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

@HolderRes(R.layout.item_customservice_head_child)
public class CSHeadChildHolder extends TalentSupportHolder<CSInfoItem> {

    public ImageView logoIv;
    public TextView titleTv;
    public View lineView;
    public TextView reddotTv;

    /**
     * Last non-empty red-dot list passed to onReddotsChanged; an empty or null delivery hides the
     * badge but leaves this list unchanged.
     */
    public List<CSIndexReddot.Reddot> reddots;

    public CSHeadChildHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        logoIv = findView(R.id.logoIv);
        titleTv = findView(R.id.titleTv);
        lineView = findView(R.id.line);
        reddotTv = findView(R.id.reddotTv);
        itemView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                // Entries without a url do nothing on tap, and their badge stays as it is.
                if (!TextUtils.isEmpty(data.url)) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(view.getContext()), data.url, false);
                    // The stored list is checked only while the badge is visible; every dot
                    // carrying this entry's id is visited, and any with click equal to 1 hides the
                    // badge until a later red-dot update shows it again.
                    if(reddotTv.getVisibility() == View.VISIBLE && reddots!=null && !reddots.isEmpty()){
                        for (CSIndexReddot.Reddot reddot : reddots) {
                            if (data.id == reddot.id) {
                                if (reddot.badge != null && reddot.badge.click == 1) { // 点击即消失
                                    reddotTv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }


            }
        });
    }

    /**
     * Both are set by observeReddots; a non-null reddotObserver marks this holder as already
     * observing.
     */
    public CSViewModel viewModel;
    public Observer<List<CSIndexReddot.Reddot>> reddotObserver;

    @Override
    public void onAttached() {
        // Removing and clearing the observer makes the next observeReddots call register a new one
        // instead of returning early.
        if (null != viewModel && reddotObserver != null) {
            viewModel.getRedDots().removeObserver(reddotObserver);
            reddotObserver = null;
        }
    }

    @Override
    public void render() {
        // Observing before anything else lets the badge follow the red-dot list from the first
        // bind; the early return inside keeps rebinding from adding more observers.
        observeReddots();
        // The same color drawable serves as placeholder and error image, so a slow or failed icon
        // load leaves a bg_03 block; dontAnimate shows the bitmap without a fade.
        ColorDrawable placeholder = new ColorDrawable(ContextCompat.getColor(itemView.getContext(), R.color.bg_03));
        RequestOptions options = new RequestOptions().error(placeholder).placeholder(placeholder).dontAnimate();
        Glide.with(itemView.getContext()).asBitmap().load(data.icon).apply(options).into(logoIv);
        // Only the exact string hide removes the divider; any other value, null included, shows
        // it.
        if ("hide".equals(data.show)) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }
        titleTv.setText(String.valueOf(data.text));
    }

    /**
     * The observer is tied to the activity's lifecycle, so LiveData stops delivering and removes
     * it when the activity is destroyed; a newly registered observer also receives the current
     * value if one has been set.
     */
    public void observeReddots() {
        if (reddotObserver != null)
            return;

        FragmentActivity activity = ActivityUtils.getFragmentActivity(itemView.getContext());
        if (activity != null)
            viewModel = ViewModelProviders.of(activity).get(CSViewModel.class);

        // The method reference is stored as one observer instance so the same object can later be
        // passed to removeObserver.
        reddotObserver = this::onReddotsChanged;
        viewModel.getRedDots().observe(activity, reddotObserver);
    }

    /**
     * Example: a dot with this entry's id, badge type text and text 3 sets the badge to 3 and
     * shows it; the same id with another type or empty text hides it. With no matching id the
     * badge keeps its visibility, and if several dots share the id, the last one decides.
     */
    public final void onReddotsChanged(List<CSIndexReddot.Reddot> dreReddots) {

        if (dreReddots == null || dreReddots.isEmpty()) {
            reddotTv.setVisibility(View.GONE);
            return;
        }

        reddots = dreReddots;

        for (CSIndexReddot.Reddot reddot : dreReddots) {
            if (data.id == reddot.id) {
                if (reddot.badge != null && "text".equals(reddot.badge.type) && !TextUtils.isEmpty(reddot.badge.text)) {
                    reddotTv.setText(String.valueOf(reddot.badge.text));
                    reddotTv.setVisibility(View.VISIBLE);
                } else {
                    reddotTv.setVisibility(View.GONE);
                }

            }
        }
    }
}
