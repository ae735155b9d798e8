/*
 * Asks the user to rate the app with three choices and records the answer through SPUtils.
 * Choosing "no" stores the current time under app_comment_time. The positive choice opens the
 * app-market page for this package, and the negative one opens the suggestion page under
 * NetConfig's base URL; both store "hide" under app_comment_hide. recreate dismisses the previous
 * dialog before building a new one.
 */
package com.zentaFen.feature.mine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.GoToCommentUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;

public class CommentDialog extends Dialog {
    
    public static CommentDialog instance;
    
    /**
     * The previous instance is dismissed before it is replaced, so at most one dialog created
     * through recreate stays showing.
     */
    public static CommentDialog recreate(@NonNull Activity context){
        if (instance != null) {
            instance.dismiss();
        }
        instance = new CommentDialog(context);
        return instance;
    }
    
    public CommentDialog(@NonNull Activity context) {
        super(context, R.style.ZDialog_Transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        TextView tv_good = findViewById(R.id.tv_good);
        TextView tv_bad = findViewById(R.id.tv_bad);
        findViewById(R.id.tv_no).setOnClickListener(this::onNoClick);
        tv_good.setOnClickListener(this::onGoodClick);
        tv_bad.setOnClickListener(this::onBadClick);
    }

    public final void onNoClick(View view) {
        dismiss();
        // Stores a timestamp rather than the hide value the other two buttons write.
        SPUtils.putLong("app_comment_time", DateUtils.getCurrentTime());
    }
    
    public final void onGoodClick(View view) {
        GoToCommentUtils.openAppMarket(getContext(), Utils.getContext().getPackageName(), "");
        SPUtils.putString("app_comment_hide","hide");
        dismiss();
    }
    
    public final void onBadClick(View view) {
        // The page is built from the current base URL with fixed ref and from query parameters.
        String url = NetConfig.getBaseUrl() + "/w/suggest/?ref=kefu&from=screenshot";
        AppUrlUtils.routeAndOpen(getContext(), url);
        SPUtils.putString("app_comment_hide","hide");
        dismiss();
    }

}
