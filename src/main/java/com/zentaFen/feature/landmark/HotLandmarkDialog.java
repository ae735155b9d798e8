/*
 * Hosts a landmark picker whose views and selection logic live in LandmarkChooseViewController,
 * and tracks which landmark the user ends up with. setData must supply chooseData before show.
 * show registers with EventBus and dismiss unregisters, so onChooseLandmarkInfo only intercepts
 * landmark events during that window. Each intercepted event updates the controller and
 * selectedLandmark and is kept from lower-priority subscribers. cancel clears selectedLandmark, so
 * getSelectedLandmark returns null after a cancel.
 */
package com.zentaFen.feature.landmark;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.model.LandmarkChooseData;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.view.dialog.BaseDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotLandmarkDialog extends BaseDialog implements View.OnClickListener {
    public final LandmarkChooseActivity activity;
    public LandmarkChooseViewController viewController;

    public LandmarkChooseData chooseData;
    public LandmarkChooseDataLandmarkInfo initialLandmark;
    public LandmarkChooseDataLandmarkInfo selectedLandmark;
    public View contentView;

    public HotLandmarkDialog(LandmarkChooseActivity activity) {
        super(activity, true);
        this.activity = activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View createContentView(ViewGroup container) {
        return View.inflate(getContext(), R.layout.dialog_hot_landmark, null);
    }

    @Override
    public void cancel() {
        // Cleared before closing so that callers reading getSelectedLandmark after a cancel see
        // null.
        this.selectedLandmark = null;
        super.cancel();
    }

    public LandmarkChooseDataLandmarkInfo getSelectedLandmark() {
        return selectedLandmark;
    }

    @Override
    public void dismiss() {
        // Pairs with the register in show; without it, the next show would register the same
        // subscriber twice, which EventBus rejects with an exception.
        EventBus.getDefault().unregister(HotLandmarkDialog.this);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmTv:
                confirm();
                break;
            case R.id.cancelTv:
            case R.id.closeIv:
                cancel();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int w = getDialogWidth();
        int h;
        contentView = createContentView(null);

        h = (getContext().getResources().getDisplayMetrics().heightPixels * 6) / 8;
        setContentView(contentView, new ViewGroup.LayoutParams(w, h));
        initViews();
    }

    public void initViews() {
        viewController = new LandmarkChooseViewController(activity);
        viewController.initViews(contentView);
        // The first selection comes from the controller, matching initialLandmark against
        // chooseData.
        selectedLandmark = viewController.selectLandmark(chooseData, initialLandmark);

        findViewById(R.id.closeIv).setOnClickListener(this);
        findViewById(R.id.cancelTv).setOnClickListener(this);
        findViewById(R.id.confirmTv).setOnClickListener(this);
    }

    public void confirm() {
        dismiss();
    }

    @Override
    public void show() {
        if (chooseData == null) {
            return;
        }
        // viewController exists only after the first onCreate; on later shows the selection is
        // reset from initialLandmark, dropping any earlier pick.
        if (viewController != null) {
            selectedLandmark = viewController.selectLandmark(chooseData, initialLandmark);
        }
        EventBus.getDefault().register(this);
        super.show();
    }

    public HotLandmarkDialog setData(LandmarkChooseData chooseData, LandmarkChooseDataLandmarkInfo initialLandmark) {
        this.chooseData = chooseData;
        this.initialLandmark = initialLandmark;
        return this;
    }

    // While showing, this dialog consumes the event so lower-priority subscribers don't receive it
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onChooseLandmarkInfo(LandmarkChooseDataLandmarkInfo landmark) {
        // Events that arrive while registered but not showing are left for other subscribers.
        if (isShowing()) {
            viewController.onLandmarkSelected(landmark);
            // EventBus only allows cancelling the event currently being delivered to a POSTING
            // subscriber, which is why the subscription uses that thread mode.
            EventBus.getDefault().cancelEventDelivery(landmark);
            selectedLandmark = landmark;
        }
    }
}
