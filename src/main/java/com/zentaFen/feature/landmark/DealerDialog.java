/*
 * Shows the dealers of a LandmarkShopData in a list and lets the user toggle them, staging each
 * toggle in the dealer's isSelectedTemp until the dialog closes. Callers pass data with
 * setShopData before show. show arms the selectionChanged flag, and DealerHolder clicks write
 * pending values. dismiss then either commits those values through setSelected or, after cancel
 * has cleared the flag, discards them. isChanged afterwards reports whether anything was
 * committed.
 */
package com.zentaFen.feature.landmark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.model.LandmarkShopData;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

import java.util.List;

public class DealerDialog extends BaseDialog implements View.OnClickListener {

    public final LandmarkChooseActivity activity;

    public LandmarkShopData shopData;
    public RecyclerView dealerList;
    /**
     * Has three states: false while shown, true once dismiss commits a pending value, and null
     * after cancel so that dismiss discards pending values instead.
     */
    public Boolean selectionChanged;

    public DealerDialog(LandmarkChooseActivity activity) {
        super(activity, true);
        this.activity = activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View createContentView(ViewGroup container) {
        return View.inflate(getContext(), R.layout.dialog_dealer, null);
    }

    @Override
    public void cancel() {
        // Cleared before super.cancel so that a dismiss running afterwards takes the discard
        // branch.
        selectionChanged = null;
        super.cancel();
    }

    public boolean isChanged() {
        // Handles null, so it returns false both when nothing was committed and after a cancel.
        return Boolean.TRUE.equals(selectionChanged);
    }

    @Override
    public void dismiss() {
        // Pending selections are applied unless the dialog was cancelled
        List<LandmarkShopData.Dealer> dealers = shopData.dealers;
        // Every dealer with a pending value has it cleared, committed or not, so the next show
        // starts from committed state; selectionChanged turns true for any pending value, even one
        // toggled back to the committed value.
        for (int i = 0; i < dealers.size(); i++) {
            LandmarkShopData.Dealer dealer = dealers.get(i);
            if (dealer.isSelectedTemp != null) {
                if (selectionChanged != null) {
                    dealer.setSelected(dealer.isSelectedTemp);
                    selectionChanged = true;
                }
                dealer.isSelectedTemp = null;
            }
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTv:
            case R.id.closeIv:
                // The close icon and the cancel button both discard pending toggles, while confirm
                // commits them.
                cancel();
                break;
            case R.id.confirmTv:
                confirm();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int w = getDialogWidth();
        int h;
        View contentView = createContentView(null);

        // Three quarters of the screen height; multiplying before dividing keeps integer
        // precision, e.g. 2400 px gives 2400 * 6 / 8 = 1800.
        h = (getContext().getResources().getDisplayMetrics().heightPixels * 6) / 8;
        setContentView(contentView, new ViewGroup.LayoutParams(w, h));
        initViews();
    }

    public void initViews() {
        findViewById(R.id.closeIv).setOnClickListener(this);
        findViewById(R.id.cancelTv).setOnClickListener(this);
        findViewById(R.id.confirmTv).setOnClickListener(this);

        dealerList = findViewById(R.id.listRv);
        dealerList = findViewById(R.id.listRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        dealerList.setLayoutManager(layoutManager);

        TalentAdapter adapter = new TalentAdapter();
        adapter.registerHolder(DealerHolder.class);
        dealerList.setAdapter(adapter);
        // show only reaches super.show with a non-empty dealer list, and onCreate runs during that
        // first show, so shopData.dealers is set here.
        adapter.setData(shopData.dealers);
    }

    public void confirm() {
        dismiss();
    }

    @Override
    public void show() {
        // Nothing is shown without dealers, so dismiss and initViews can walk shopData.dealers
        // without null checks.
        if (shopData == null || shopData.dealers == null || shopData.dealers.isEmpty()) {
            return;
        }
        // Arms committing for this session; a later cancel sets it back to null.
        selectionChanged = false;
        // dealerList is null until the first onCreate, which binds the data itself; later shows
        // rebind so rows reflect committed state again.
        if (dealerList != null) {
            TalentAdapter adapter = (TalentAdapter) dealerList.getAdapter();
            adapter.setData(shopData.dealers);
            adapter.notifyDataSetChanged();
        }
        super.show();
    }

    public DealerDialog setShopData(LandmarkShopData shopData) {
        this.shopData = shopData;
        return this;
    }

    @HolderRes(R.layout.dialog_dealer_item)
    public static class DealerHolder extends TalentHolder<LandmarkShopData.Dealer> implements View.OnClickListener {
        public TextView titleView;
        public TextView commentView;
        public ImageView selectView;
        public LinearLayout labelsLayout;

        public DealerHolder(View view) {
            super(view);
        }

        @Override
        public void findViews() {
            titleView = (TextView) findView(R.id.titleTv);
            commentView = (TextView) findView(R.id.commentTv);
            labelsLayout = (LinearLayout) findView(R.id.labelsLayout);
            selectView = (ImageView) findView(R.id.selectIv);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData() {
            Context context = getContext();
            titleView.setText(data.en);
            LandmarkShopData.ScoreUI ui = data.createScoreUI(context);
            commentView.setTextColor(ui.getTextColor());
            commentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ui.getTextSize());
            commentView.setText(ui.getScore() + " " + ui.getComment());

            selectView.setSelected(isSelected());
            // Holders are recycled, so label views left from a previous dealer are removed before
            // the early return for an empty list.
            labelsLayout.removeAllViews();
            if (data.labels == null || data.labels.size() <= 0) {
                return;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = SizeUtils.dp2px(4.0F);

            // At most two labels are shown
            int itemCount = data.labels.size() > 2 ? 2 : data.labels.size();
            // e.g. five labels give itemCount 2, and one label gives 1.
            for (int i = 0; i < itemCount; i++) {
                View view = View.inflate(context, R.layout.view_poi_tag_1, null);
                TextView tv = view.findViewById(R.id.poiTagValueTv);
                tv.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_stroke_blue));
                tv.setTextColor(ContextCompat.getColor(context, R.color.zzc_blue_4e7cdd));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setText(data.labels.get(i));
                labelsLayout.addView(view, layoutParams);
            }
        }

        public boolean isSelected() {
            // A pending toggle wins over the committed value; with no data bound, the row shows as
            // unselected.
            return data == null ? false : (data.isSelectedTemp == null ? data.isSelected() : data.isSelectedTemp);
        }

        @Override
        public void onClick(View v) {
            if (data == null) {
                return;
            }
            boolean selected = isSelected();
            // Only the staged value changes, and DealerDialog.dismiss decides whether it reaches
            // setSelected; tapping twice stores the committed value again as pending.
            data.isSelectedTemp = !selected;
            selectView.setSelected(data.isSelectedTemp);
        }
    }
}
