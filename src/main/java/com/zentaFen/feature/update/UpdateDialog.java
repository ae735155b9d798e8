/*
 * A fixed-width update prompt that the back key and outside taps cannot cancel, built from one
 * VersionConfig. onCreate sets the content view at 291dp width and only then binds views, because
 * initViews looks them up by id. The update button opens an app market, or opens the download link
 * in an external app if no market opened. Rule 2 hides the close button and keeps the dialog open
 * after the button is pressed.
 */
package com.zentaFen.feature.update;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.util.AppUtils;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.SizeUtils;

import org.apache.cordova.util.AppUrlUtils;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = "AppUpdate";

    public final UpdateInfo.VersionConfig config;

    public UpdateDialog(Context context, UpdateInfo.VersionConfig config) {
        super(context, R.style.ZDialog_Transparent, false);
        this.config = config;
    }

    @Override
    public int getDialogWidth() {
        return SizeUtils.dp2px(291.0F);
    }

    public TextView messageView;
    public TextView versionView;

    @Override
    public View createContentView(ViewGroup container) {
        return View.inflate(getContext(), R.layout.dialog_update, null);
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View close = findViewById(R.id.closeIv);
        // With cancel disabled, hiding close for rule 2 leaves update as the only button on a
        // forced prompt.
        close.setVisibility(config.rule == 2 ? View.GONE : View.VISIBLE);
        close.setOnClickListener(this);
        findViewById(R.id.updateTv).setOnClickListener(this);
        versionView = findViewById(R.id.versionTv);
        if (TextUtils.isEmpty(config.app_version)) {
            versionView.setVisibility(View.GONE);
        } else {
            versionView.setText(formatVersion());
            versionView.setVisibility(View.VISIBLE);
        }
        messageView = findViewById(R.id.messageTv);
        messageView.setText(config.app_remark);
    }

    public final String formatVersion() {
        String version = config.app_version;
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        // 版本号不以 V 开头时补上 V 前缀
        if (version.charAt(0) != 'V') {
            // For example "1.2.0" becomes "V1.2.0", while "V1.2.0" is returned unchanged.
            return "V" + version;
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIv:
                cancel();
                break;
            case R.id.updateTv:
                onUpdateClicked();
                break;
        }
    }

    public final void onUpdateClicked() {
        boolean marketOpened = AppUtils.openAppMarket(getContext());
        if (!marketOpened) {
            //用外部应用打开下载链接
            AppUrlUtils.loadUrlByExternalApp(getContext(), config.app_link);
        }
        // A forced prompt stays on screen after the store or link opens; a normal prompt is
        // dismissed, which fires any dismiss listener set on it.
        if (config.rule != 2) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final int width = getDialogWidth();
        setContentView(createContentView(null), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        initViews();
    }

    @Override
    public void show() {
        // initViews reads config fields during onCreate, so a null config never reaches
        // super.show().
        if (config == null) {
            return;
        }
        super.show();
    }
}
