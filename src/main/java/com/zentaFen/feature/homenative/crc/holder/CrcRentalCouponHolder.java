/*
 * Renders a home-feed row of rental coupons as a horizontal strip that can be cut down to a fold
 * limit, with a mask image that hints at more items and a "more" label that opens a coupon dialog.
 * injectViews wires the views, list and scroll listeners once per holder, and render refills them
 * for each bound item. The row is hidden by setting its layout height to 0, and it is shown again
 * with WRAP_CONTENT. The dialog is created on the first click and then reused.
 */
package com.zentaFen.feature.homenative.crc.holder;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.crc.CrcRentalCouponDialog;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.ArrayList;

@HolderRes(R.layout.item_crc_rental_coupon)
public class CrcRentalCouponHolder extends TalentSupportHolder<CrcRentalCoupon> {

    public RecyclerView couponList;
    public TalentSupportAdapter couponAdapter;
    public ImageView maskView;
    public TextView moreView;

    public ImageView titleIcon;

    public CrcRentalCouponHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        titleIcon = (ImageView) findView(R.id.titleIconIv);

        moreView = (TextView) findView(R.id.moreTv);
        moreView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is built on the first click and kept in the holder, and a click that
                // arrives while it is already showing is ignored.
                if (couponDialog == null) {
                    couponDialog = new CrcRentalCouponDialog(getContext());
                } else if (couponDialog.isShowing()){
                    return;
                }

                String source;
                // The source tag depends on the fragment type: "chartered" gives "chartered_home",
                // and any other value, null included, gives "home_coupon619".
                if ("chartered".equals(data.homeFragmentType)) {
                    source = "chartered_home";
                } else {
                    source = "home_coupon619";
                }

                couponDialog.withSource(source, "0").setRentalCoupon(data).show();
            }
        });

        maskView = (ImageView) findView(R.id.maskIv);

        couponList = (RecyclerView) findView(R.id.couponRv);
        couponList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        couponList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // An 8dp gap is added to the left of every item except the one at position 0, so space
            // appears only between coupons and never before the first.
            public final int offset = SizeUtils.dp2px(8.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = offset;
                }
            }
        });
        // The mask hints at more coupons and is hidden once the list is scrolled to its end
        couponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The mask is checked only once scrolling has come to rest, and it is hidden only
                // when nothing is left to scroll to on the right.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && maskView.getVisibility() == View.VISIBLE) {
                    if (!recyclerView.canScrollHorizontally(1)) {
                        maskView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The mask comes back if a later scroll shows there is more content to the right.
                if (maskView.getVisibility() == View.GONE) {
                    if (recyclerView.canScrollHorizontally(1)) {
                        maskView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        couponAdapter = new TalentSupportAdapter();
        couponList.setAdapter(couponAdapter);
        couponAdapter.register(CrcRentalCouponChildHolder.class);

        // The row starts collapsed and takes up no space until render finds coupons to show.
        itemView.getLayoutParams().height = 0;
    }

    public CrcRentalCouponDialog couponDialog;
    @Override
    public void render() {
        // When the data reports a refresh, render returns early and leaves the views as they
        // already are.
        if(this.data.isRefresh()){
            return;
        }

        if (data.list == null || data.list.isEmpty()) {
            itemView.getLayoutParams().height = 0;
            return;
        }

        int itemCount = data.list.size();

        if (data.controller != null) {
            // foldMax is parsed with the full list size passed as the default. With 5 coupons and
            // foldMax "3", 3 are shown; a result of 0 or less hides the row.
            itemCount = NumberUtils.toInt(data.controller.foldMax, itemCount);

            if (itemCount <= 0) {
                itemView.getLayoutParams().height = 0;
                return;
            }
        }

        // Capped so that subList stays in range: foldMax 10 with 4 coupons shows 4.
        if (itemCount > data.list.size()) {
            itemCount = data.list.size();
        }

        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The adapter is given a new list holding the first itemCount coupons, not the backing
        // sublist view.
        ArrayList list = new ArrayList<>(data.list.subList(0, itemCount));
        couponAdapter.setData(list);
        // The mask starts visible only when there are at least two coupons, and the reset to
        // position 0 stops a recycled holder from keeping an old scroll offset.
        maskView.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
        couponList.scrollToPosition(0);

        if ("chartered".equals(data.homeFragmentType)) {
            titleIcon.setImageResource(R.drawable.icon_chartered_rental_coupon_title);
        } else {
            titleIcon.setImageResource(R.drawable.icon_crc_rental_coupon_title);
        }


        // When moreText is null or empty, the label falls back to a fixed default text.
        moreView.setText(TextUtils.isEmpty(data.moreText)?"查看":data.moreText);

    }
}
