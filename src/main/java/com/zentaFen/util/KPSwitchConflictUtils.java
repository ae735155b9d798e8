package com.zentaFen.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.util.ViewUtil;

/**
 * Resolves the layout-jump issue caused by the conflict between a switch panel
 * and the soft keyboard.
 * <p>
 * It binds the click action of the switch views, which toggles between the panel
 * and the keyboard, and hides the panel when the focus view is touched while a
 * conflict is detected.
 * </p>
 */
public class KPSwitchConflictUtils {
    /**
     * Just request the bindSwitchPanel without a click listener.
     *
     * @param panelView    The panel
     * @param switchPanel  The trigger view.
     * @param editTextView The focus view.
     */
    public static void setupSwitchClick(final View panelView, final View switchPanel,
                                        final View editTextView) {

        bindSwitchPanel(panelView, switchPanel, editTextView, null);
    }

    /**
     * Binds a trigger view that toggles between the panel and the keyboard.
     *
     * @param panelView         The panel
     * @param switchPanel       The trigger view.
     * @param editTextView      The focus view.
     * @param switchClickListener The click event callback, may be {@code null}.
     */
    public static void bindSwitchPanel(final View panelView, final View switchPanel,
                                       final View editTextView,
                                       final SwitchClickListener switchClickListener
                                       ) {

        // panelView's context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = ((Activity) panelView.getContext());

        if (switchPanel != null) {
            switchPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles before notifying, so the listener receives the direction just taken.
                    boolean switchToPanel = toggleSwitchPanel(panelView, editTextView);

                    if (switchClickListener != null) {
                        switchClickListener.onSwitchClick(switchPanel, switchToPanel);
                    }
                }
            });
        }


        // Hide the panel when the focus view is touched so that the keyboard takes its place.
        if (isConflictDetected(activity)) {
            // This replaces any existing touch listener on editTextView. Hiding happens only on
            // ACTION_UP. INVISIBLE keeps the panel's layout space, so the content does not jump
            // while the keyboard opens.
            editTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        panelView.setVisibility(View.INVISIBLE);
                    }
                    // Returning false lets the touch reach the focus view, so focus and the
                    // keyboard still work.
                    return false;
                }
            });
        }
    }

    /**
     * @param panelView         The panel
     * @param checkBox1       The trigger view.
     * @param checkBox2       The second trigger view.
     * @param editTextView      The focus view.
     * @param switchClickListener The click event callback, may be {@code null}.
     */
    public static void bindCheckBoxSwitch(final View panelView,
                                       final CheckBox checkBox1,
                                       final CheckBox checkBox2,
                                       final View editTextView,
                                       final SwitchClickListener switchClickListener
    ) {
        // As in bindSwitchPanel, panelView's context must be an Activity.
        final Activity activity = ((Activity) panelView.getContext());

        if (checkBox1 != null) {
            checkBox1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each box passes the other box. Clicking one while the other's panel is open
                    // unchecks the other and keeps the panel.
                    boolean switchToPanel = toggleSwitchPanelWithCheckBox(panelView, checkBox2, editTextView);

                    if (switchClickListener != null) {
                        switchClickListener.onSwitchClick(checkBox1, switchToPanel);
                    }
                }
            });
        }
        if (checkBox2 != null) {
            checkBox2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean switchToPanel = toggleSwitchPanelWithCheckBox(panelView, checkBox1, editTextView);

                    if (switchClickListener != null) {
                        switchClickListener.onSwitchClick(checkBox2, switchToPanel);
                    }
                }
            });
        }
        // Hide the panel when the focus view is touched so that the keyboard takes its place.
        if (isConflictDetected(activity)) {
            // Same touch handling as bindSwitchPanel. It also replaces any existing touch
            // listener.
            editTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        panelView.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * For the case that we want to hide the panel at incidental.
     * @param panelView The panel
     */
    public static void hideSwitchPanel(final View panelView) {
        // Uses GONE, unlike the conflict paths that use INVISIBLE, so the panel's space is
        // released.
        final Activity activity = ((Activity) panelView.getContext());
        // To remove edit text focus anyway.
        View currentFoucsView = activity.getCurrentFocus();
        if (currentFoucsView != null) {
            // The keyboard call comes before clearFocus, while the view still holds focus.
            KeyboardUtil.hideKeyboard(activity.getCurrentFocus());
            currentFoucsView.clearFocus();
        }
        panelView.setVisibility(View.GONE);
    }

    /**
     * getFitsSystemWindows requires API 16.
     */
    @TargetApi(16)
    public static boolean isContentFitsSystemWindows(Activity activity) {
        // The content view must have at least one child. Otherwise testChild is null and the next
        // call throws.
        final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        final View testChild = contentView.getChildAt(0);
        return testChild.getFitsSystemWindows();
    }

    /**
     * Whether the conflict exist or not. Returns {@code true} if conflict detect.
     *
     * @return {@code true} if conflict detect.
     */
    public static boolean isConflictDetected(Activity activity) {
        // The result is recomputed on every call, so window or layout changes are picked up at
        // each bind or toggle.
        return computeConflict(ViewUtil.isFullScreen(activity),
                ViewUtil.isTranslucentStatus(activity), isContentFitsSystemWindows(activity));
    }

    public static boolean computeConflict(boolean adjustResize, boolean alwaysProtectStatusBar,
                                          boolean fitsSystemWindows) {
        // && binds tighter than ||, so adjustResize alone is enough. Otherwise both remaining
        // conditions are needed. For example, (false, true, false) gives true and (false, true,
        // true) gives false.
        return adjustResize || alwaysProtectStatusBar && !fitsSystemWindows;
    }

    /**
     * Shows the keyboard for the edit text and hides the panel when a conflict is detected.
     *
     * @param panelView the panel view of your container .
     */
    public static void showKeyboardForInput(View panelView, View editText) {
        final Activity activity = ((Activity) panelView.getContext());
        // Without a conflict, the panel's visibility is left unchanged here.
        KeyboardUtil.showKeyboard(editText);

        if (isConflictDetected(activity)) {
            panelView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the panel and hides the keyboard.
     */
    public static void showSwitchPanel(View panelView) {
        final Activity activity = ((Activity) panelView.getContext());
        panelView.setVisibility(View.VISIBLE);
        // Make sure that the keyboard is closed.
        if (activity.getCurrentFocus() != null) {
            KeyboardUtil.hideKeyboard(activity.getCurrentFocus());
        }
    }

    /**
     * Toggles between the keyboard and the panel, then returns whether the switch action
     * is {@code switch to panel}.
     *
     * @param panelView  The panel.
     * @param editTextView The focus view.
     * @return The switch action comes out, if {@code true} switch to panel.
     */
    public static boolean toggleSwitchPanel(View panelView, View editTextView) {
        // Both INVISIBLE and GONE count as hidden, so a click from either state shows the panel.
        boolean switchToPanel = panelView.getVisibility() != View.VISIBLE;
        if (!switchToPanel) {
            showKeyboardForInput(panelView, editTextView);
        } else {
            // Prepare to show switch panel, so show it (remember to hide the keyboard)
            showSwitchPanel(panelView);
        }

        return switchToPanel;
    }

    /**
     * Toggles between the keyboard and the panel, then returns whether the switch action
     * is {@code switch to panel}. If the other check box is checked while the panel is shown,
     * it is unchecked and the panel stays.
     *
     * @param panelView  The panel.
     * @param space     The other check box.
     * @param editTextView The focus view.
     * @return The switch action comes out, if {@code true} switch to panel.
     */
    public static boolean toggleSwitchPanelWithCheckBox(View panelView, CheckBox space, View editTextView) {
        // space must be non-null whenever the panel is visible. If space was checked, this returns
        // false even though the panel stays shown.
        boolean switchToPanel = panelView.getVisibility() != View.VISIBLE;
        if (!switchToPanel) {
            if (space.isChecked()) {
                space.setChecked(false);
                showSwitchPanel(panelView);
            } else {
                showKeyboardForInput(panelView, editTextView);
            }
        } else {
            // Prepare to show switch panel, so show it (remember to hide the keyboard)
            showSwitchPanel(panelView);
        }

        return switchToPanel;
    }

    /**
     * Click callback used by {@link #bindSwitchPanel(View, View, View, SwitchClickListener)}
     * and {@link #bindCheckBoxSwitch(View, CheckBox, CheckBox, View, SwitchClickListener)}.
     */
    public interface SwitchClickListener {
        void onSwitchClick(View switchView, boolean switchToPanel);
    }
}
