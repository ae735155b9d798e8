/*
 * Shows a disabled route-probe screen: onViewCreated binds the button, progress bar and result
 * text, then showRemovedState replaces them with the removed-feature message and disables the
 * button. The toolbar's share item sends whatever the result text shows through a chooser, and a
 * button click only shows the same message.
 */
package com.zentaFen.feature.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zentaFen.R;
import com.calneno.common.ui.AppFragment;
import com.calneno.common.util.ToastUtils;

public class LDNetDiagnoDetailFragment extends AppFragment {
    public static final String featureRemovedText = "路由探测功能已移除";

    public ProgressBar progressBar;
    public TextView resultText;
    public Button button;

    @Override
    public boolean onCreateCommonAppBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ldnetdiagno_detail;
    }

    @Override
    public void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);
        toolbar.setTitle("路由探测");
        toolbar.getMenu().add("分享");
        // Index 0 is taken to be the share item added on the line above.
        toolbar.getMenu().getItem(0).setOnMenuItemClickListener(item -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "CarHire路由探测");
            // Shares the current result text, which after showRemovedState is the removed-feature
            // message.
            intent.putExtra(Intent.EXTRA_TEXT, resultText.getText().toString());
            startActivity(Intent.createChooser(intent, "分享"));
            return true;
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        button = getView().findViewById(R.id.btn);
        button.setOnClickListener(this);
        progressBar = getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);
        resultText = getView().findViewById(R.id.text);
        showRemovedState();
    }

    public void showRemovedState() {
        // Each view is null-checked so this public method can run before the views are bound
        // without failing.
        if (toolbar != null) {
            toolbar.setTitle("路由探测");
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (resultText != null) {
            resultText.setText(featureRemovedText);
        }
        if (button != null) {
            button.setText(featureRemovedText);
            button.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == button) {
            ToastUtils.showShort(featureRemovedText);
        }
    }

    @Override
    public void onForceResume() {

    }

    @Override
    public void onForcePause() {

    }
}
