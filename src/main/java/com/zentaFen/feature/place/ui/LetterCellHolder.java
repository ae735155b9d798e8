/*
 * Shows one letter in the index grid; a tap posts a ScrollToLetterEvent with that letter on the
 * default EventBus.
 */
package com.zentaFen.feature.place.ui;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.place.event.ScrollToLetterEvent;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

import org.greenrobot.eventbus.EventBus;

@HolderRes(R.layout.item_letter_cell)
public class LetterCellHolder extends TalentHolder<String> {

    public TextView letterTv;

    public LetterCellHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        this.letterTv = findView(R.id.letterTv);
        // The listener is set once per holder and reads data at click time, so it always uses the
        // letter currently bound.
        this.itemView.setOnClickListener(view -> onLetterClick(view));
    }

    @Override
    public void bindData() {
        this.letterTv.setText(data);
    }

    public final void onLetterClick(View view) {
        // A holder with no bound letter ignores taps.
        if (data != null) {
            EventBus.getDefault().post(new ScrollToLetterEvent(data));
        }
    }
}
