/*
 * Toggle row that acts only on the key _rn_show_info, mirroring RNDebugConfig's show-info flag for
 * ZZCRNCenter: bind reads the flag into the switch, and clicks write the switch state back.
 */
package com.calneno.react.center.test.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.calneno.react.center.R;
import com.calneno.react.center.test.RNDebugConfig;
import com.calneno.react.center.test.RNTestAdapter;
import com.calneno.react.center.test.RNTestConstants;

import org.json.JSONObject;

public class SwitchHolder extends RNTestAdapter.BaseViewHolder {

    public TextView titleView;
    public SwitchCompat switchView;

    public SwitchHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.titleTv);
        switchView = itemView.findViewById(R.id.switchBtn);
    }

    @Override
    public void bind(@NonNull JSONObject item, int pos) {
        super.bind(item, pos);

        String title = item.optString(RNTestConstants.KEY_TITLE);
        String key = item.optString(RNTestConstants.KEY_KEY);
        boolean checked = false;

        // Any other key shows its plain title with the switch off.
        if ("_rn_show_info".equals(key)) {
            title = title + "(" + key + ")";
            checked = RNDebugConfig.isShowInfo("ZZCRNCenter");
        }

        titleView.setText(title);
        switchView.setChecked(checked);
    }

    @Override
    public void setItemClickListener(RNTestAdapter.OnItemClickListener listener) {
        super.setItemClickListener(listener);
        // Set even when the listener is null, so the switch still saves its state; the row itself
        // is clickable only when a listener is given.
        switchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the switch has already flipped it, so only a tap on the row flips it here
        // before the state is saved.
        if (v == itemView) {
            switchView.setChecked(!switchView.isChecked());
        }

        // The base onClick is not called, so taps here never reach the adapter's item listener.
        String key = item.optString(RNTestConstants.KEY_KEY);
        if ("_rn_show_info".equals(key)) {
            RNDebugConfig.setShowInfo("ZZCRNCenter", switchView.isChecked());
        }
    }
}
