/*
 * Adds a shared title bar and status bar to BaseActivity. Once the layout is set, initViews finds
 * the bar views by fixed ids and configures them from overridable hooks, then StatusBarUtils sets
 * up the status bar view. The layout must contain base_titleBar; the other views are used only
 * while the title bar is visible.
 */
package com.calneno.shortvideo.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.utils.StatusBarUtils;

/**
 * @desciption: Activity基类
 */

public abstract class BaseTitleActivity extends BaseActivity {

    public RelativeLayout titleBar;
    public FrameLayout statusBar;
    public TextView backText;
    public TextView titleText;
    public TextView rightText;
    public ImageView backButton;

    public boolean isTitleBarVisible() {

        return true;
    }

    public boolean isBackButtonVisible() {

        return true;
    }

    public abstract int getTitleBarColor();

    public abstract String getTitleText();

    public String getBackText() {
        return "";
    }

    public int getBackIconRes() {
        return R.drawable.icon_choose_close;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls setContentView, so the views exist before initViews looks them up.
        super.onCreate(savedInstanceState);
        initViews();
        StatusBarUtils.setupStatusBar(this, statusBar);
    }

    public final void initViews() {
        statusBar = (FrameLayout) findViewById(R.id.base_status_bar);
        backText = (TextView) findViewById(R.id.back_tv);
        titleBar = (RelativeLayout) findViewById(R.id.base_titleBar);
        backButton = (ImageView) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title_text);
        rightText = (TextView) findViewById(R.id.right_text);

        // With the title bar hidden it is set to GONE, and no texts, listeners or colours are
        // applied.
        titleBar.setVisibility(isTitleBarVisible() ? View.VISIBLE : View.GONE);

        if (isTitleBarVisible()) {
            titleText.setText(getTitleText());
            // The back icon and the back text are shown one at a time, never together; either one
            // finishes the activity.
            backButton.setVisibility(isBackButtonVisible() ? View.VISIBLE : View.GONE);
            backText.setVisibility(!isBackButtonVisible() ? View.VISIBLE : View.GONE);
            backText.setText(getBackText());
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            backButton.setImageResource(getBackIconRes());
            // The same colour int is used for both bars, so the status bar matches the title bar.
            titleBar.setBackgroundColor(getTitleBarColor());
            statusBar.setBackgroundColor(getTitleBarColor());
        }

    }
}
