/*
 * Recycler view holder for one key and value row. injectViews binds the views and sets one
 * single-click handler, and render fills the views from the current data. Tapping the row copies
 * the value to the clipboard and shows a toast that names the key.
 */
package com.zentaFen.feature.browser;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.view_browser_copy_item)
public class BrowserCopyHolder extends TalentSupportHolder<BrowserCopyBean> {

    public LinearLayout copyLayout;
    public TextView titleView;
    public TextView contentView;
    public Context context;

    public BrowserCopyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        // The context is kept so the click listener can look up the toast string later.
        context = itemView.getContext();
        copyLayout = (LinearLayout) findView(R.id.llCopy);
        titleView = (TextView) findView(R.id.tvCopyItemTitle);
        contentView = (TextView) findView(R.id.tvCopyItemContent);
        copyLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The listener reads data at click time, so it acts on whatever item the holder
                // was last bound to. An absent or empty value copies nothing and shows no toast.
                if (data == null || TextUtils.isEmpty(data.value)) {
                    return;
                }
                ClipboardUtils.copyText(data.value);
                ToastUtils.showShort("\u5df2" + context.getString(R.string.copy_string) + data.key);
            }
        });
    }

    @Override
    public void render() {
        // A separator character is appended to the key to form the label. A null key shows up as
        // the text null, because string concatenation turns null into that text.
        this.titleView.setText(data.key + "\uff1a");
        contentView.setText(data.value);
    }


}
