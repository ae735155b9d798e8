/*
 * Collapsible query form with an order-number field and a phone-or-mailbox field. Text watchers
 * keep orderNo and phoneOrMailbox in step with the fields and show each clear icon only while its
 * field has text. Tapping the title toggles the form, and the query button checks both values
 * before passing them to the activity-scoped MineLogoutViewModel. The holder also registers with
 * the keyboard helper as an IPanelHeightTarget, so the form gets bottom padding of half the
 * keyboard height while the keyboard shows.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProviders;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.zentaFen.R;
import com.zentaFen.feature.language.widget.EditText;
import com.zentaFen.feature.language.widget.TextView;
import com.zentaFen.feature.mine.model.MineLogoutQueryData;
import com.zentaFen.feature.mine.model.MineLogoutViewModel;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.KeyboardUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_logout_query)
public class MineLogoutQueryHolder extends TalentSupportHolder<MineLogoutQueryData>
        implements View.OnClickListener, IPanelHeightTarget {

    private Context context;

    private View titleView, contentView;
    private EditText orderEdit, phoneEdit;
    private ImageView arrowImage, deleteImage, mailboxDeleteImage;
    private TextView queryText;

    /**
     * Copies of the field contents, updated only in afterTextChanged. They are null before the
     * first edit, which TextUtils.isEmpty treats as empty.
     */
    private String orderNo;
    private String phoneOrMailbox;

    /**
     * Set in initView and cleared by the first onKeyboardShowing call, so that first call changes
     * no padding. Later calls add or remove the padding.
     */
    private boolean inited;

    public MineLogoutQueryHolder(View view) {
        super(view);
    }

    @Override
    public void refreshHeight(int height) {

    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void onKeyboardShowing(boolean visibility) {
        if (contentView != null && !inited) {
            if (visibility) {
                // Example: with an 800px keyboard the content gets 400px of bottom padding,
                // lifting the fields. Hiding the keyboard resets it to zero.
                contentView.setPadding(0, 0,
                        0, KeyboardUtil.getKeyboardHeight(itemView.getContext()) / 2);
            } else {
                contentView.setPadding(0, 0, 0, 0);
            }
        } else {
            inited = false;
        }
    }

    @Override
    public void initView() {
        inited = true;
        context = itemView.getContext();
        titleView = findView(R.id.title);
        contentView = findView(R.id.content);
        arrowImage = findView(R.id.ivArrow);
        orderEdit = findView(R.id.etOrder);
        phoneEdit = findView(R.id.etPhoneOrMailbox);
        deleteImage = findView(R.id.ivDelete);
        mailboxDeleteImage = findView(R.id.ivMailboxDelete);
        queryText = findView(R.id.tvQuery);

        // Passes this holder as the panel-height target for the activity found from the row's
        // context, so keyboard show and hide changes reach onKeyboardShowing.
        KeyboardUtil.attach(ActivityUtils.getActivity(context), this);
        titleView.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        mailboxDeleteImage.setOnClickListener(this);
        queryText.setOnClickListener(this);
        // When either field loses focus, the soft keyboard is hidden for that field.
        orderEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    KeyboardUtils.hideSoftInput(itemView.getContext(), orderEdit);
                }
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    KeyboardUtils.hideSoftInput(itemView.getContext(), phoneEdit);
                }
            }
        });
        orderEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read from the field itself. A null Editable leaves orderNo and the
                // clear icon unchanged.
                Editable content = orderEdit.getText();
                if (content == null) {
                    return;
                }
                orderNo = content.toString();
                if (TextUtils.isEmpty(orderNo)) {
                    deleteImage.setVisibility(View.GONE);
                } else {
                    deleteImage.setVisibility(View.VISIBLE);
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable content = phoneEdit.getText();
                if (content == null) {
                    return;
                }
                phoneOrMailbox = content.toString();
                if (TextUtils.isEmpty(phoneOrMailbox)) {
                    mailboxDeleteImage.setVisibility(View.GONE);
                } else {
                    mailboxDeleteImage.setVisibility(View.VISIBLE);
                }
            }
        });
        // Padding is reset here and again in bindData, so a rebound holder does not keep keyboard
        // padding from an earlier use.
        contentView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void bindData() {
        contentView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title:
                // Toggles the form's visibility. The arrow drawable is swapped to match and is
                // applied as a background.
                if (contentView.getVisibility() == View.VISIBLE) {
                    contentView.setVisibility(View.GONE);
                    arrowImage.setBackgroundResource(R.drawable.icon_logout_open);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    arrowImage.setBackgroundResource(R.drawable.icon_logout_close);
                }
                break;
            case R.id.ivDelete:
                // Clearing the field fires the watcher, which sets orderNo to "" and hides the
                // clear icon; the mailbox case below works the same way.
                orderEdit.setText("");
                break;
            case R.id.ivMailboxDelete:
                phoneEdit.setText("");
                break;
            case R.id.tvQuery:
                // Both values are required; if either is empty a short toast appears and no query
                // is sent.
                if (TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(phoneOrMailbox)) {
                    ToastUtils.showShort("订单号/手机/邮箱不能为空");
                    return;
                }
                // The view model is looked up on each tap from the activity hosting the row.
                MineLogoutViewModel viewModel = ViewModelProviders
                        .of(ActivityUtils.getFragmentActivity(itemView.getContext()))
                        .get(MineLogoutViewModel.class);
                viewModel.queryOrder(orderNo, phoneOrMailbox);
                break;
        }
    }
}
