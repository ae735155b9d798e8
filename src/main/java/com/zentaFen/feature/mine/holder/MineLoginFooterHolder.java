/*
 * Binds the mine-page footer: a service-code line with the app version appended, and a WeChat
 * button. bindData first sets the button's visibility through updateWechatVisibility, then
 * rewrites the service-code text. Tapping the button calls showWechatDialog, which copies a name
 * to the clipboard and offers to open WeChat through openWeChatApp. The IWXAPI instance is created
 * by whichever of updateWechatVisibility or openWeChatApp needs it first, and both share it after
 * that.
 */
package com.zentaFen.feature.mine.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentaFen.R;
import com.zentaFen.feature.language.widget.TextView;
import com.zentaFen.feature.mine.item.MineLoginFooterItem;
import com.zentaFen.util.AppUtils;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

/**
 * <p>
 * Description: View holder for the footer data of the logged-in mine page
 * </p>
 */
public class MineLoginFooterHolder extends MineLoginHolder<MineLoginFooterItem> {

    public View wechatButton;
    public TextView serviceCodeView;

    public MineLoginFooterItem item;

    /**
     * Created from the application context with a null app id, and only when first needed.
     */
    public IWXAPI wxApi;

    public MineLoginFooterHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    public void initViews() {
        wechatButton = findViewById(R.id.ll_wechat);
        wechatButton.setOnClickListener(this);

        serviceCodeView = (TextView)findViewById(R.id.serviceCodeTv);

    }

    @Override
    public int getViewType() {
        return 4;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat:
                showWechatDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void bindData(Context context, int position, MineLoginFooterItem item) {
        this.item = item;
        if (item == null) return;

        // Without the service-code view the bind stops here, so the WeChat button's visibility is
        // not updated either.
        if (serviceCodeView == null) return;

        updateWechatVisibility();

        // Fill in the service code before appending the app version
        AppUtils.bindServiceCode(serviceCodeView);

        // The text that bindServiceCode wrote is read back so the version can be appended; for
        // service text S the result is S, a space, the version label, a space and the version
        // name, while empty text gives only the label, a space and the version name.
        CharSequence existingServiceText = serviceCodeView.getText();
        StringBuilder builder = new StringBuilder();
        String versionPostfix;

        if (TextUtils.isEmpty(existingServiceText)) {
            versionPostfix = builder.append(context.getString(R.string.mine_login_footer_app_version))
                    .append(" ")
                    .append(com.calneno.common.util.AppUtils.getVersionName()).toString();
        } else {
            versionPostfix = builder.append(existingServiceText).append(" ").append(context.getString(R.string.mine_login_footer_app_version)).append(" ").append(com.calneno.common.util.AppUtils.getVersionName()).toString();
        }

        serviceCodeView.setText(versionPostfix);

    }

    public final void openWeChatApp(AlertDialog dialog, View view) {
        // The dialog closes first; if WeChat is not installed, nothing else happens.
        dialog.dismiss();
        try {
            if(wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), null);
            }
            if (wxApi.isWXAppInstalled()) {
                wxApi.openWXApp();
            }
        } catch (Exception exception) {
            // Any failure while creating the API or opening WeChat is only printed.
            exception.printStackTrace();
        }
    }

    public final void updateWechatVisibility() {
        if (getContext() == null) return;

        if (item ==null
            || wechatButton ==null) return;

        // When the item does not ask for the icon, the button keeps whatever visibility it already
        // had instead of being hidden.
        if (!item.isNeedToShowWeChatIcon()) return;
        try {
            if(wxApi == null) {
                this.wxApi = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), null);
            }
            if (wxApi.isWXAppInstalled()) {
                wechatButton.setVisibility(View.VISIBLE);
            } else {
                wechatButton.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure during the install check hides the button.
            wechatButton.setVisibility(View.GONE);
        }
    }

    public final void showWechatDialog() {
        if (getContext() == null) return;

        final AlertDialog dialog = new AlertDialog(getContext());
        String nickName = getContext().getString(R.string.mine_login_footer_wechat_tips_title_app_name);
        // With an empty name the method returns before copying anything or showing the dialog it
        // just built.
        if (TextUtils.isEmpty(nickName)) return;
        try {
            ClipboardManager myClipboard;
            myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (myClipboard != null) {
                // The name is copied as plain text with a null label; clipboard failures are
                // caught so the dialog still appears.
                ClipData myClip = ClipData.newPlainText(null, nickName);
                myClipboard.setPrimaryClip(myClip);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The title is the tips title formatted with the name, centered and without an icon.
        dialog.setTitleWithIcon(getContext().getString(R.string.mine_login_footer_wechat_tips_title,
                nickName),
                Gravity.CENTER,
                null,
                false);
        dialog.setMessage(getContext().getString(R.string.mine_login_footer_wechat_tips_message));
        // Confirm closes the dialog and tries to open WeChat; cancel only closes it.
        dialog.setPositiveButton(getContext().getString(R.string.mine_login_footer_wechat_tips_confirm), view -> openWeChatApp(dialog, view));
        dialog.setNegativeButton(getContext().getString(R.string.mine_login_footer_wechat_tips_cancel), view -> dialog.dismiss());
        dialog.show();
    }
}
