/*
 * Shows a filter name in a long-duration toast placed from the top-left by fixed margins. The
 * constructor holds the activity only through a WeakReference and works out the margins once.
 * showTips inflates a new layout on each call but reuses one Toast, and dismiss cancels that
 * Toast.
 */
package com.calneno.shortvideo.record.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.SystemUI;

import java.lang.ref.WeakReference;

public class FilterTipsView {

    public Toast toast = null;
    public WeakReference<Activity> activityRef;

    public int leftMargin;
    public int topMargin;

    public FilterTipsView(Activity activity) {
        // With a null activity, activityRef stays null and the margins stay 0, so showTips never
        // shows anything.
        if (activity == null) return;
        this.activityRef = new WeakReference<>(activity);
        leftMargin = DensityUtil.dpToPx(30);
        // Centres a 182dp-tall block in the screen dimension from SystemUI; for example, 1920px
        // with 182dp as 546px at 3x density gives (1920 - 546) / 2 = 687.
        topMargin = (SystemUI.getScreenDimension(activityRef.get(), true) - DensityUtil.dpToPx(182)) / 2;
    }

    public void showTips(String name) {
        // Nothing is shown once the activity has been collected or if it was null at construction.
        if (activityRef != null && activityRef.get() != null) {
            LayoutInflater inflater = (LayoutInflater) BaseApp.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dralabex_filter_toast, null);

            TextView textView = layout.findViewById(R.id.filter_name);
            textView.setText(name);

            RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins go on the text view while the toast itself sits at offset 0,0 from the
            // top-left, so the margins alone place the text.
            lpText.setMargins(leftMargin, topMargin, 0, 0);
            textView.setLayoutParams(lpText);

            // The Toast is created once with its gravity and duration; later calls reuse it and
            // only set a new view before showing it.
            if (toast == null) {
                toast = new Toast(BaseApp.application);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.setView(layout);
            toast.show();
        }
    }

    public void dismiss() {
        // Does nothing before the first showTips call.
        if (toast != null) {
            toast.cancel();
        }
    }
}
