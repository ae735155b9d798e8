/*
 * Shows a native menu sheet requested by the page and reports the chosen index back. execute
 * parses the arguments into fields and posts showActionSheet to the UI thread, which reads those
 * fields later, so a second request arriving before the first is shown overwrites them. Tapping an
 * item reports its index; cancelling the dialog reports the cancel index the page supplied.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.view.dialog.MenuDialog;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class ActionSheetPlugin extends BasePlugin {

    private List<String> mMenuStrs;
    private int mCancelButtonIndex;
    private int mDestructiveButtonIndex;
    private String mTitle;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "base_showNativeActionSheet")) {

            // Any parsing failure is only logged and true is still returned, so the page then
            // receives no reply.
            try {
                // [menus, cancelButtonIndex, destructiveButtonIndex, title]
                mCancelButtonIndex = args.getInt(1);
                mDestructiveButtonIndex = args.getInt(2);
                mTitle = args.optString(3);

                // A fresh list per request keeps items from an earlier sheet out of this one.
                mMenuStrs = new ArrayList<>();

                JSONArray menus = args.getJSONArray(0);
                int length = menus.length();
                for (int i = 0; i < length; i++) {
                    mMenuStrs.add(menus.getString(i));
                }

                cordova.getActivity().runOnUiThread(this::showActionSheet);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }


        return super.execute(action, args, callbackContext);
    }

    private void callbackSuccess(int index) {
        success("base_showNativeActionSheet", PluginResponse.success(index).toString());
    }

    private void showActionSheet() {
        // With no menu items nothing is shown and no callback is sent.
        if (mMenuStrs == null || mMenuStrs.isEmpty()) {
            return;
        }

        MenuDialog dialog = new MenuDialog(cordova.getActivity());
        dialog.setCancelButton(false, null);

        if (!TextUtils.isEmpty(mTitle)) {
            dialog.setHeader(new MenuDialog.Menu(mTitle,
                    ContextCompat.getColor(Utils.getContext(), R.color.textColor_84), 14.0F, false)
            );
        }

        dialog.setMenuTitles(mMenuStrs);

        // The cancel entry gets a 15dp top margin only when it is the last item: with 4 menus,
        // index 3 is spaced apart, while index 0 gets no extra styling.
        if (mCancelButtonIndex == mMenuStrs.size() - 1) {
            View cancelView = dialog.getMenus().get(mCancelButtonIndex).getView(cordova.getActivity());
            // The cast requires the item view's layout params to be LinearLayout params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancelView.getLayoutParams();

            layoutParams.topMargin = SizeUtils.dp2px(15.0F);
            cancelView.setLayoutParams(layoutParams);
        }

        // An out-of-range destructive index such as -1 is skipped, leaving every item in the
        // default colour.
        if (mDestructiveButtonIndex >= 0 && mDestructiveButtonIndex < mMenuStrs.size()) {
            ((TextView) dialog.getMenus().get(mDestructiveButtonIndex).getView(cordova.getActivity()))
                    .setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.main_red));
        }

        dialog.setOnItemClickListener((dlg, itemView, index) -> callbackSuccess(index));
        // Cancelling reports the cancel index even when it lies outside the menu list, since only
        // styling checked its range.
        dialog.setOnCancelListener(dialogInterface -> callbackSuccess(mCancelButtonIndex));

        dialog.show();
    }

}
