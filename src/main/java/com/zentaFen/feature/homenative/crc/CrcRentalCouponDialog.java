/*
 * Shows a list of rental coupons in a dialog and lets the user claim them one at a time or all at
 * once. The CrcRentalCoupon passed in supplies the rows, and CouponHolder renders each one. A tap
 * on a row's claim view goes to onItemClick, which starts a single claim through the base holder.
 * The confirm button runs claimCoupons, which sends one request for every coupon, marks rows
 * claimed from the result and broadcasts it as a CrcRentalCouponEvent. selectedItems and claimed
 * are the shared state: the first blocks overlapping claims, and the second makes dismiss post a
 * CLOSE event.
 */
package com.zentaFen.feature.homenative.crc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.feature.homenative.chartercar.CharterLocalStorage;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCouponEvent;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCouponResult;
import com.zentaFen.feature.homenative.crc.holder.BaseCrcRentalCouponChildHolder;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;
import com.calneno.common.widget.recyclerview.tools.HorizontalDividerItemDecoration;

public class CrcRentalCouponDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Marker put into selectedItems while a claim-all request is pending. It is also sent to the
     * API in place of a coupon key and used as the sourceId of the event posted afterwards.
     */
    public static final String UNSELECTED_ID = "-1";

    /**
     * Set through withSource before showing. sourceType picks which stored city id claimCoupons
     * sends and tags every event posted from this dialog.
     */
    public String sourceType;
    public String sourceId;
    /**
     * Must be non-null with a non-empty list for show to proceed. The adapter shows
     * rentalCoupon.list directly, and claim results write couponStatus back into those same Coupon
     * objects.
     */
    public CrcRentalCoupon rentalCoupon;
    public RecyclerView listView;
    public TextView confirmView;
    public TalentSupportAdapter adapter;
    /**
     * True once any claim has been started since the last reloadList; dismiss reads it to decide
     * whether to post a CLOSE event.
     */
    public boolean claimed;
    /**
     * Item keys of coupons whose single claim is in flight, or only UNSELECTED_ID during
     * claim-all. A non-empty set blocks claimCoupons, and UNSELECTED_ID blocks onItemClick. A
     * deselect callback removes one key; updateSubmitButton(null) and the claim-all onFinish clear
     * them all.
     */
    public final ArraySet<String> selectedItems = new ArraySet<>();

    public CrcRentalCouponDialog(Context context) {
        super(context, true);
        // A transparent window background lets only the inflated layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Fluent setter; call it before show so that claims and events carry the right source.
     */
    public CrcRentalCouponDialog withSource(String sourceType, String sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        return this;
    }

    public CrcRentalCouponDialog setRentalCoupon(CrcRentalCoupon rentalCoupon) {
        this.rentalCoupon = rentalCoupon;
        // The adapter exists only after onCreate, so the list is reloaded at once only while the
        // dialog is showing; otherwise onStart loads it.
        if (isShowing()) {
            reloadList();
        }
        return this;
    }

    /**
     * Resets the claimed flag and rebinds the rows from rentalCoupon.list. The null argument then
     * clears selectedItems and recomputes the confirm button.
     */
    private void reloadList() {
        claimed = false;
        adapter.setItems(rentalCoupon.list);
        updateSubmitButton(null);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // Inflated with no parent; onCreate calls this itself and supplies the layout params.
        return View.inflate(getContext(), R.layout.dialog_crc_rental_coupon, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int dialogWidth = getDialogWidth();
        View contentView = createContentView(null);
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        // Integer math multiplies first, so a 1920 px tall screen gives 1920 * 5 / 8 = 1200 px.
        int dialogHeight = height * 5 / 8;
        setContentView(contentView, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
        findViewById(R.id.closeIv).setOnClickListener(this);
        (confirmView = findViewById(R.id.confirmTv)).setOnClickListener(this);
        listView = findViewById(R.id.listRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        HorizontalDividerItemDecoration dividerItemDecoration =
                new HorizontalDividerItemDecoration(getContext());
        // A transparent 12 dp divider serves only as spacing between coupon rows.
        dividerItemDecoration.setDividerColor(Color.TRANSPARENT);
        dividerItemDecoration.setDividerHeight(SizeUtils.dp2px(12));
        listView.addItemDecoration(dividerItemDecoration);
        adapter = new TalentSupportAdapter();
        adapter.register(CouponHolder.class);
        // Receives the TalentHolderInfo that CouponHolder builds when its claim view is tapped.
        adapter.setOnItemClickListener(this::onItemClick);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on each start picks up a coupon set before show and resets claim state
        // whenever the dialog appears again.
        reloadList();
    }

    @Override
    public void show() {
        // Returning before super.show keeps onCreate and onStart, and with them reloadList, from
        // running without any rows.
        if (rentalCoupon == null || rentalCoupon.list == null || rentalCoupon.list.isEmpty()) {
            // No coupons available at all, it can't show anything.
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closing through the close icon also ends here, because Dialog.cancel dismisses the
        // dialog. A CLOSE event is posted only if some claim was started.
        if (claimed) {
            CrcRentalCouponEvent.postAction(sourceType, CrcRentalCouponEvent.CLOSE);
        }
    }

    public final void onItemClick(View view, TalentHolderInfo info) {
        // Only coupon rows start claims; any other holder type is ignored.
        if (!(info.holder instanceof CouponHolder)) return;
        if (selectedItems.contains(UNSELECTED_ID)) {
            // Claiming for all, so don't claim for particular one.
            return;
        }
        CouponHolder itemHolder = (CouponHolder) info.holder;
        // collectCoupon in the base holder decides the outcome. On true the coupon counts as
        // claimed and its key is held in selectedItems, and the callback passed here removes it
        // again through onCouponUnselected. On false the dialog is dismissed.
        if (itemHolder.collectCoupon(sourceType, sourceId, () -> onCouponUnselected(itemHolder))) {
            claimed = true;
            selectedItems.add(itemHolder.data.item);
        } else {
            dismiss();
        }
    }

    /**
     * Removes just this coupon's key from selectedItems and recomputes the confirm button from the
     * current coupon statuses.
     */
    public final void onCouponUnselected(CouponHolder holder) {
        updateSubmitButton(holder.data);
    }

    /**
     * A null argument clears every key, while a non-null one removes only that coupon's key. The
     * button is then disabled with the completed label when isAllClaimed is true. Otherwise it is
     * enabled with the claim-all label, which includes an empty list, because isAllClaimed returns
     * false there.
     */
    public final void updateSubmitButton(CrcRentalCoupon.Coupon deselected) {
        if (deselected != null) {
            selectedItems.remove(deselected.item);
        } else {
            selectedItems.clear();
        }
        if (rentalCoupon.isAllClaimed()) {
            confirmView.setEnabled(false);
            confirmView.setText("已完成");
        } else {
            confirmView.setEnabled(true);
            confirmView.setText("全部领取");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon cancels the dialog; the confirm button starts claim-all.
        switch (id) {
            case R.id.closeIv:
                cancel();
                break;
            case R.id.confirmTv:
                claimCoupons();
                break;
        }
    }

    private void claimCoupons() {
        // When the login interceptor returns true, the dialog closes and nothing is claimed.
        if (AccountManager.getInstance().loginInterceptor.loginForClick(getContext(), null)) {
            dismiss();
            return;
        }
        // collect all
        if (!selectedItems.isEmpty()) {
            // should be empty when claiming all
            return;
        }
        // The marker is added before the request, so row taps are ignored until onFinish clears
        // it.
        selectedItems.add(UNSELECTED_ID);
        claimed = true;
        String cityId;
        // The chartered home source reads its city id from CharterLocalStorage; every other source
        // uses CrcLocalStorage.
        if (CrcRentalCouponEvent.CHARTERED_HOME.equals(sourceType)) {
            cityId = CharterLocalStorage.getCityId();
        } else {
            cityId = CrcLocalStorage.getWCityId();
        }
        ZZCApplication mZZCApplication = ZZCApplication.getInstance();
        // One request covers all coupons, with UNSELECTED_ID as the third argument in place of a
        // coupon key.
        ApiService.getBookApi().collectingCrcRentalCoupon(sourceType,
                        mZZCApplication.getAccount().getUserId(), UNSELECTED_ID, cityId)
                .subscribe(new ZResponseDataObserver<CrcRentalCouponResult>(null) {
                    @Override
                    public boolean isToastEnabled() {
                        ToastUtils.showLong("领券失败，请稍后再试！");
                        return false;
                    }

                    @Override
                    public void onSuccess(CrcRentalCouponResult data) {
                        // A null body changes no row and posts no event.
                        if (data == null) {
                            return;
                        }

                        for (int i = 0; i < rentalCoupon.list.size(); i++) {
                            CrcRentalCoupon.Coupon holderData = rentalCoupon.list.get(i);
                            // && binds tighter than ||, so a coupon is marked when its key is in
                            // either success or has. For example, success [a] and has [c] mark a
                            // and c but leave b unchanged.
                            if (data.success != null && !data.success.isEmpty()
                                    && data.success.contains(holderData.item)
                                    || data.has != null && !data.has.isEmpty()
                                    && data.has.contains(holderData.item)) {
                                // "1" is non-empty and not "0", so isClaimed now returns true for
                                // this coupon.
                                holderData.couponStatus = "1";
                            }
                        }

                        // The rows rebind from the updated statuses, the button is recomputed, and
                        // the result is broadcast with UNSELECTED_ID as its sourceId.
                        adapter.notifyDataSetChanged();
                        updateSubmitButton(null);
                        CrcRentalCouponEvent.post(sourceType, UNSELECTED_ID, data);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clearing the set here allows row taps and another claim-all once the
                        // request ends.
                        selectedItems.clear();
                    }
                });
    }

    /**
     * Holder for one coupon row. It reuses the base holder's claim view and binding and adds a
     * collapsible details section with an optional two-column grid of couponArr strings. It posts
     * an event once its own claim is collected.
     */
    @HolderRes(R.layout.item_crc_rental_coupon_child2)
    public static class CouponHolder extends BaseCrcRentalCouponChildHolder {

        public TextView detailsView;
        public TextView detailsContentView;
        public ImageView detailsIcon;
        public RecyclerView couponsList;
        public View detailsContainer;

        public CouponHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void injectViews() {
            super.injectViews();
            detailsView = (TextView) findView(R.id.detailsTv);
            detailsContentView = (TextView) findView(R.id.detailsContentTv);
            detailsIcon = (ImageView) findView(R.id.detailsIv);
            couponsList = (RecyclerView) findView(R.id.couponsRv);
            detailsContainer = findView(R.id.detailsLayout);
            // Both the claim view and the whole row report to onClick, which tells them apart by
            // identity.
            collectingView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void render() {
            super.render();
            // Without a description, the details toggle and arrow are hidden and binding stops
            // here.
            if (TextUtils.isEmpty(data.desc)) {
                detailsView.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.GONE);
                return;
            }

            detailsView.setVisibility(View.VISIBLE);
            detailsIcon.setVisibility(View.VISIBLE);
            detailsContentView.setText(data.desc);
            if (data.couponArr != null && data.couponArr.size() > 0) {
                couponsList.setVisibility(View.VISIBLE);
                TalentSupportAdapter couponAdapter;
                // A recycled holder already has its grid adapter and spacing decoration, and
                // reusing them avoids stacking another decoration on each bind.
                if (couponsList.getAdapter() instanceof TalentSupportAdapter) {
                    couponAdapter = (TalentSupportAdapter) couponsList.getAdapter();
                } else {
                    couponsList.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    couponsList.addItemDecoration(new RecyclerView.ItemDecoration() {
                        private int spacing = SizeUtils.dp2px(5);

                        @Override
                        public void getItemOffsets(@NonNull Rect outRect,
                                                   @NonNull View view,
                                                   @NonNull RecyclerView parent,
                                                   @NonNull RecyclerView.State state) {
                            // With 2 spans, position 0 gets no offsets, 1 gets a left gap, 2 only
                            // a top gap and 3 both, so gaps appear only between cells. A position
                            // of -1, as for a view being removed, gets no offsets.
                            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                            int adapterPosition = parent.getChildAdapterPosition(view);
                            if (adapterPosition > -1) {
                                int spanCount = layoutManager.getSpanCount();
                                if (adapterPosition % spanCount != 0) {
                                    outRect.left = spacing;
                                }

                                if (adapterPosition >= spanCount) {
                                    outRect.top = spacing;
                                }
                            }
                        }
                    });
                    couponAdapter = new TalentSupportAdapter();
                    couponsList.setAdapter(couponAdapter);
                    couponAdapter.register(CouponChildHolder.class);
                }

                // The grid rows are rebound from this coupon's couponArr on every render.
                couponAdapter.setItems(data.couponArr);
            } else {
                couponsList.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the row toggles the details panel, and the arrow rotates 180 degrees while
            // the panel is open.
            if (v == itemView) {
                if (detailsContainer.getVisibility() == View.VISIBLE) {
                    detailsContainer.setVisibility(View.GONE);
                    detailsIcon.setRotation(0);
                } else {
                    detailsContainer.setVisibility(View.VISIBLE);
                    detailsIcon.setRotation(180);

                    ViewParent parent = itemView.getParent();
                    if (parent instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) parent;
                        // Posting to the next animation frame lets the expansion take effect
                        // before the scroll distance is read from the row's position.
                        recyclerView.postOnAnimation(() -> scrollToItem(recyclerView));
                    }
                }
            } else if (v == collectingView) {
                // Forwards to the dialog's onItemClick with this holder and its current adapter
                // position.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, new TalentHolderInfo(getClass(), this, getBindingAdapterPosition()));
                }
            }
        }

        /**
         * Scrolls the list by the row's top minus the list's top padding, so the row starts just
         * under the padding. For example, y 640 and padding 16 scroll 624 px down.
         */
        public final void scrollToItem(RecyclerView recyclerView) {
            float y = itemView.getY();
            int padding = recyclerView.getPaddingTop();
            recyclerView.smoothScrollBy(0, (int) y - padding);
        }

        @Override
        public void onCouponCollected(String sourceType, String sourceId,
                                      CrcRentalCouponResult data) {
            // After the base handling, the single-coupon result is broadcast with this row's
            // source type and id.
            super.onCouponCollected(sourceType, sourceId, data);
            CrcRentalCouponEvent.post(sourceType, sourceId, data);
        }
    }

    /**
     * Binds one couponArr string. The layout root itself is cast to TextView, so
     * item_crc_rental_coupon_child3 must have a TextView as its root.
     */
    @HolderRes(R.layout.item_crc_rental_coupon_child3)
    public static class CouponChildHolder extends TalentSupportHolder<String> {

        public CouponChildHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void injectViews() {

        }

        @Override
        public void render() {
            ((TextView) itemView).setText(data);
        }
    }

}
