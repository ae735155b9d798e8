/*
 * Cell of the wallet grid built in MineLogoutHeaderHolder. bindData shows the item's subtitle in
 * the number view and its title in the label view, and tapping any cell starts LoginActivity.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.mine.model.MineLoginDataWalletItem;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_wallet)
public class MineLogoutWalletHolder extends TalentSupportHolder<MineLoginDataWalletItem> {

    private TextView numText, walletText;

    public MineLogoutWalletHolder(View view) {
        super(view);
    }

    private void openLogin(View view) {
        LoginActivity.start(itemView.getContext(), null, false, false, "");
    }

    @Override
    public void initView() {
        numText = findView(R.id.tv_wallet_num);
        walletText = findView(R.id.tv_wallet_text);
        // The method reference fits OnClickListener's single View argument. Every cell starts the
        // same login screen whichever item was tapped.
        itemView.setOnClickListener(this::openLogin);
    }

    @Override
    public void bindData() {
        // A cell with no bound item keeps the texts its layout declares.
        if (data == null) {
            return;
        }
        numText.setText(data.getSubTitle());
        walletText.setText(data.getTitle());
    }

}
