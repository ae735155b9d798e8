/*
 * Debug screen for inspecting and hand-editing the switch configuration. onCreate shows the device
 * MUID, the absolute value of its hash that AppSwitch.hitMuidMod buckets modulo 100, and the
 * current config serialised by Gson and indented; long-pressing either MUID row copies its value.
 * Saving is allowed only while AppUtils.isAppSwitchEditable is true: the edited JSON is parsed,
 * installed through setLastUpdate and written to the switch file, so readSwitchConfig can pick it
 * up later.
 */
package com.zentaFen.feature.swtich;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zentaFen.R;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.MUIDUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import org.json.JSONObject;

public class EditAppSwitchActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Holds the absolute MUID hash; its last two digits are the hitMuidMod bucket, e.g. 123456
     * falls in bucket 56.
     */
    public TextView muidHashText;
    public EditText jsonEdit;

    /**
     * Pads the top bar for the status bar and adds the navigation bar inset to the root's bottom
     * padding. The layout's own padding is read once, before the listener is set, so repeated
     * inset callbacks replace the extra space instead of piling it up.
     */
    private void applyWindowInsets() {
        View topBar = findViewById(R.id.appSwitchTopbarLayout);
        int topBarNormalHeight = getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
        SystemBarInsetsUtils.applyHeightInsetsWithTranslation(
                topBar,
                SystemBarInsetsUtils.getLayoutHeight(topBar, topBarNormalHeight)
        );
        final View root = findViewById(R.id.appSwitchRoot);
        final int extraPaddingBottom = root == null ? 0 : root.getPaddingBottom();
        SystemBarInsetsUtils.setNavigationBarInsetsListener(root, (view, bottom, insets) ->
                SystemBarInsetsUtils.setPaddingBottom(view, extraPaddingBottom + bottom));
    }

    public static Intent newIntent(Context context){
        return new Intent(context, EditAppSwitchActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.saveTv:
                if (!AppUtils.isAppSwitchEditable()) {
                    ToastUtils.showShort("请先返回上一页开启开关配置的编辑模式");
                    return;
                }
                String content = jsonEdit.getText().toString();
                if(TextUtils.isEmpty(content)){
                    ToastUtils.showShort("别搞事情，正常点");
                    return;
                }
                try {
                    // Parsed with Gson directly, so unlike AppSwitch.parseSwitchConfig a data
                    // wrapper is not unwrapped; malformed JSON jumps to the catch and the screen
                    // stays open.
                    AppSwitch appSwitch = new Gson().fromJson(content, AppSwitch.class);
                    if(appSwitch != null) {
                        // Installed in memory first, so the change applies at once, and the raw
                        // text is then persisted for later reads from the switch file.
                        appSwitch.setLastUpdate(DateUtils.getNowMillis());
                        AppSwitch.writeSwitchConfig(content);
                    }
                    onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.showShort("别搞事情，正常点");
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        setContentView(R.layout.activity_editor_app_switch);

        if(StatusBarUtils.setLightStatusBar(this,true)){
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), 70);
        }
        applyWindowInsets();

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.saveTv).setOnClickListener(this);

        findViewById(R.id.muidLayout).setOnLongClickListener(this);
        TextView muidText = findViewById(R.id.muidTv);
        muidText.setText(MUIDUtils.getMuid());
        findViewById(R.id.muidHashLayout).setOnLongClickListener(this);
        muidHashText = findViewById(R.id.muidHashTv);
        muidHashText.setText(String.valueOf(Math.abs(MUIDUtils.getMuid().hashCode())));

        // May read the file when nothing is installed; if there is no config at all, Gson yields
        // the text null.
        AppSwitch appSwitch = AppSwitch.getSwitch(false);
        String jsonStr = new Gson().toJson(appSwitch);
        try {
            // Re-parsed with org.json only to indent by two spaces; if that fails, as it does for
            // null, the compact Gson text is shown.
            jsonStr = new JSONObject(jsonStr).toString(2);
        }catch (Exception e){
        }
        jsonEdit = findViewById(R.id.jsonEt);
        jsonEdit.setText(jsonStr);
        jsonEdit.setSelection(jsonStr.length());
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press; any other view falls through to false.
        switch (v.getId()) {
            case R.id.muidLayout:
                ClipboardUtils.copyTextWithOptionalToast(MUIDUtils.getMuid(), true);
                return true;
            case R.id.muidHashLayout:
                ClipboardUtils.copyTextWithOptionalToast(muidHashText.getText().toString(), true);
                return true;
            default:
                break;
        }
        return false;
    }
}
