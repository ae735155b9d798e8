/*
 * Fits views to the status bar, display cutout, navigation bar and keyboard once a window draws
 * edge to edge. Each apply method stores the view's original padding, margin or height as a view
 * tag on the first call, installs a window-insets listener that writes base plus inset, and then
 * asks for insets to be dispatched, at once or when the view attaches. The top inset always comes
 * from getTopInsetWithCutout, which takes the largest of the status bar and cutout values and
 * falls back to the platform status bar dimension. Several listeners return insets with the
 * keyboard part zeroed so that descendants do not add the keyboard height again. translateChildren
 * moves children from a stored base translation so that repeated dispatches do not stack.
 */
package com.zentaFen.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zentaFen.R;

public final class SystemBarInsetsUtils {

    /**
     * Receives the top inset already merged with the cutout and the resource fallback, not the raw
     * status bar inset.
     */
    public interface OnStatusBarInsetsChangedListener {
        void onInsetsChanged(@NonNull View view, int statusBarTopHeight, @NonNull WindowInsetsCompat insets);
    }

    public interface OnNavigationBarInsetsChangedListener {
        void onInsetsChanged(@NonNull View view, int navigationBarBottomHeight, @NonNull WindowInsetsCompat insets);
    }

    /**
     * The height passed in is the keyboard's bottom inset clamped at zero, so it is 0 while the
     * keyboard is hidden.
     */
    public interface OnImeInsetsChangedListener {
        void onInsetsChanged(@NonNull View view, int imeBottomHeight, @NonNull WindowInsetsCompat insets);
    }

    /**
     * Queried on every insets dispatch, not once, so its answer can change between dispatches;
     * false keeps only the base bottom padding and leaves the keyboard inset in the returned
     * insets.
     */
    public interface BottomSafePaddingPredicate {
        boolean test();
    }

    public interface OnSystemBarsInsetsChangedListener {
        void onInsetsChanged(@NonNull View view, @NonNull Insets systemBarInsets, @NonNull WindowInsetsCompat windowInsets);
    }

    /**
     * ViewCompat keeps a single insets listener per view, so this replaces any listener an earlier
     * call installed on the same view.
     */
    public static void setStatusBarInsetsListener(@Nullable View view,
                                                  @Nullable OnStatusBarInsetsChangedListener listener) {
        if (view == null || listener == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            int baseTop = getTopInsetWithCutout(target, insets);
            listener.onInsetsChanged(target, baseTop, insets);
            // Insets are returned unchanged so child views still receive the status bar inset.
            return insets;
        });
        requestInsetsWhenAttached(view);
        // The posted read delivers the current root insets once more in case no dispatch reaches
        // this view; the listener can therefore run twice with the same value and must tolerate
        // repeats.
        view.post(() -> {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
            if (insets != null) {
                listener.onInsetsChanged(view, getTopInsetWithCutout(view, insets), insets);
            }
        });
    }

    public static void setNavigationBarInsetsListener(@Nullable View view,
                                                      @Nullable OnNavigationBarInsetsChangedListener listener) {
        if (view == null || listener == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            // Only the navigation bar bottom is passed; the keyboard is ignored and the value is
            // not clamped.
            int baseBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            listener.onInsetsChanged(target, baseBottom, insets);
            return insets;
        });
        requestInsetsWhenAttached(view);
    }

    public static void setImeInsetsListener(@Nullable View view,
                                            @Nullable OnImeInsetsChangedListener listener) {
        if (view == null || listener == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            int imeBottom = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
            listener.onInsetsChanged(target, imeBottom, insets);
            // The keyboard inset is replaced with Insets.NONE in what children receive, so only
            // this view reacts to the keyboard.
            return new WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build();
        });
        requestInsetsWhenAttached(view);
    }

    public static void setSystemBarsInsetsListener(@Nullable View view,
                                                   @Nullable OnSystemBarsInsetsChangedListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // All system bar sides are passed as one Insets, with no cutout merging or status bar
        // fallback.
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            listener.onInsetsChanged(target, systemBarInsets, insets);
            return insets;
        });
        requestInsetsWhenAttached(view);
    }

    /**
     * Pads the top by the merged status bar/cutout inset and the bottom by the navigation bar
     * inset; the keyboard is not counted. Example: base top 8 and status bar 24 give top padding
     * 32.
     */
    public static void applyVerticalPaddingInsets(@Nullable View view,
                                                  int basePaddingTop,
                                                  int basePaddingBottom) {
        if (view == null) {
            return;
        }

        // Later calls reuse the first stored base, so calling this again adds no inset twice; a
        // different base passed in later has no effect.
        int baseTop = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_padding_top,
                basePaddingTop);
        int baseBottom = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_padding_bottom,
                basePaddingBottom);
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            int topInset = getTopInsetWithCutout(target, insets);
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            setPaddingTop(target, baseTop + topInset);
            setPaddingBottom(target, baseBottom + bottomInset);
            return insets;
        });
        requestInsetsWhenAttached(view);
        view.post(() -> {
            WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(view);
            if (rootInsets != null) {
                setPaddingTop(view, baseTop + getTopInsetWithCutout(view, rootInsets));
                setPaddingBottom(view, baseBottom + rootInsets.getInsets(
                        WindowInsetsCompat.Type.navigationBars()).bottom);
            }
        });
    }

    /**
     * Needs no null check of its own because getOrSaveBaseValue and setStatusBarInsetsListener
     * both return early on a null view.
     */
    public static void applyHeightInsets(@Nullable View view,
                                         int baseHeight) {
        int storedBaseHeight = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_height,
                baseHeight);
        setStatusBarInsetsListener(view, (target, topInset, insets) ->
                setHeight(target, storedBaseHeight + topInset));
    }

    /**
     * Grows the view by the top inset and also shifts its children down so they stay clear of the
     * status bar. Example: base height 56 and inset 24 give height 80, and each child moves by the
     * offset getTranslationOffset picks.
     */
    public static void applyHeightInsetsWithTranslation(@Nullable View view,
                                                        int baseHeight) {
        int storedBaseHeight = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_height,
                baseHeight);
        setStatusBarInsetsListener(view, (target, topInset, insets) -> {
            setHeight(target, storedBaseHeight + topInset);
            translateChildren(target, topInset);
        });
    }

    /**
     * Height and top padding both grow by the same inset, so the content area below the padding
     * keeps the base height.
     */
    public static void applyHeightAndTopPaddingInsets(@Nullable View view,
                                                      int baseHeight,
                                                      int basePaddingTop) {
        int storedBaseHeight = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_height,
                baseHeight);
        int storedPaddingTop = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_padding_top,
                basePaddingTop);
        setStatusBarInsetsListener(view, (target, topInset, insets) -> {
            setHeight(target, storedBaseHeight + topInset);
            setPaddingTop(target, storedPaddingTop + topInset);
        });
    }

    /**
     * Shares its tag key with applyImeBottomMarginInsets, so whichever runs first on a view fixes
     * the base margin both use.
     */
    public static void applyBottomMarginInsets(@Nullable View view,
                                               int baseBottomMargin) {
        int storedBaseMargin = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_bottom_margin,
                baseBottomMargin);
        setNavigationBarInsetsListener(view, (target, bottomInset, insets) ->
                setBottomMargin(target, storedBaseMargin + bottomInset));
    }

    public static void applyTopMarginInsets(@Nullable View view,
                                            int baseTopMargin) {
        int storedBaseMargin = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_top_margin,
                baseTopMargin);
        setStatusBarInsetsListener(view, (target, topInset, insets) ->
                setTopMargin(target, storedBaseMargin + topInset));
    }

    public static void applyTopPaddingInsets(@Nullable View view,
                                             int basePaddingTop) {
        int storedBasePadding = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_padding_top,
                basePaddingTop);
        setStatusBarInsetsListener(view, (target, topInset, insets) ->
                setPaddingTop(target, storedBasePadding + topInset));
    }

    public static void applyBottomPaddingInsets(@Nullable View view,
                                                int basePaddingBottom) {
        applyConditionalBottomPaddingInsets(view, basePaddingBottom, null);
    }

    /**
     * Example with base 16, navigation 48: keyboard hidden gives 16 + 48 = 64; keyboard at 300
     * gives 16 + 300 = 316; a predicate returning false gives 16.
     */
    public static void applyConditionalBottomPaddingInsets(@Nullable View view,
                                                           int basePaddingBottom,
                                                           @Nullable BottomSafePaddingPredicate bottomSafePaddingPredicate) {
        if (view == null) {
            return;
        }
        int storedBasePadding = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_padding_bottom,
                basePaddingBottom);
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            int imeBottomInset = Math.max(0, insets.getInsets(
                    WindowInsetsCompat.Type.ime()).bottom);
            // A null predicate counts as true, which is how applyBottomPaddingInsets gets the
            // plain expanding behaviour.
            boolean expandBottomToSystemInset = bottomSafePaddingPredicate == null
                    || bottomSafePaddingPredicate.test();
            int targetBottomPadding;
            if (expandBottomToSystemInset) {
                targetBottomPadding = combineBottomInsets(storedBasePadding, bottomInset, imeBottomInset);
            } else {
                targetBottomPadding = Math.max(0, storedBasePadding);
            }
            setPaddingBottom(target, targetBottomPadding);
            // When not expanding, the keyboard inset is left in the returned insets so a
            // descendant can still handle it.
            if (!expandBottomToSystemInset) {
                return insets;
            }
            return new WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build();
        });
        requestInsetsWhenAttached(view);
    }

    /**
     * Pads top by the status bar/cutout inset and bottom by the larger of navigation bar and
     * keyboard, then hides the keyboard inset from children.
     */
    public static void applyPaddingInsetsConsumingIme(@Nullable View view,
                                                      int basePaddingTop,
                                                      int basePaddingBottom) {
        if (view == null) {
            return;
        }
        int storedBaseTop = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_padding_top,
                basePaddingTop);
        int storedBaseBottom = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_padding_bottom,
                basePaddingBottom);
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            applyPaddingInsets(target, storedBaseTop, storedBaseBottom, insets);
            return new WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build();
        });
        requestInsetsWhenAttached(view);
        view.post(() -> {
            WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(view);
            if (rootInsets != null) {
                applyPaddingInsets(view, storedBaseTop, storedBaseBottom, rootInsets);
            }
        });
    }

    /**
     * Uses the larger of the navigation bar and keyboard insets rather than their sum. Example:
     * base 0, navigation 48, keyboard 300 gives margin 300; with the keyboard hidden it gives 48.
     */
    public static void applyImeBottomMarginInsets(@Nullable View view,
                                                  int baseBottomMargin) {
        if (view == null) {
            return;
        }
        int storedBaseMargin = getOrSaveBaseValue(view,
                R.id.system_bar_insets_base_bottom_margin,
                baseBottomMargin);
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            int navigationBottomInset = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars()).bottom;
            int imeBottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int bottomInset = Math.max(Math.max(0, navigationBottomInset), Math.max(0, imeBottomInset));
            setBottomMargin(target, storedBaseMargin + bottomInset);
            return new WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build();
        });
        requestInsetsWhenAttached(view);
    }

    /**
     * Negative inputs count as 0 and the larger of the navigation and keyboard insets is added to
     * the base. Example: base 8, navigation 48, keyboard 0 gives 56; keyboard 320 gives 328; base
     * -4 counts as 0.
     */
    public static int combineBottomInsets(int basePadding,
                                          int bottomInset,
                                          int imeBottomInset) {
        return Math.max(0, basePadding)
                + Math.max(Math.max(0, bottomInset), Math.max(0, imeBottomInset));
    }

    /**
     * Lets content extend under both bars: setDecorFitsSystemWindows(false) stops the decor view
     * from padding content itself, so insets reach the listeners above, and both bars are made
     * transparent.
     */
    public static void makeWindowEdgeToEdge(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Contrast enforcement exists only from Android Q; turning it off removes the scrim the
        // system may draw behind transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
    }

    /**
     * Unwraps the ContextWrapper chain until an Activity appears; returns null when the chain ends
     * at a context that is not a wrapper before one is found.
     */
    @Nullable
    public static Activity findActivity(@Nullable Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /**
     * Prefers the stored base height so callers get the height without the inset even after it was
     * applied; a layout height of 0, wrap_content or match_parent falls through to the default.
     */
    public static int getLayoutHeight(@Nullable View view,
                                      int defaultHeight) {
        Integer savedBaseHeight = getTagValue(view, R.id.system_bar_insets_base_height);
        if (savedBaseHeight != null) {
            return savedBaseHeight;
        }
        if (view != null && view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
            return view.getLayoutParams().height;
        }
        return defaultHeight;
    }

    /**
     * Like getLayoutHeight, a stored base margin wins over the current margin, which may already
     * include the status bar inset.
     */
    public static int getTopMargin(@Nullable View view,
                                   int defaultMargin) {
        Integer savedBaseMargin = getTagValue(view, R.id.system_bar_insets_base_top_margin);
        if (savedBaseMargin != null) {
            return savedBaseMargin;
        }
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
        }
        return defaultMargin;
    }

    /**
     * No stored base is checked here because nothing in this class offsets the right margin.
     */
    public static int getRightMargin(@Nullable View view,
                                     int defaultMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return defaultMargin;
        }
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin;
    }

    public static int getBottomMargin(@Nullable View view,
                                      int defaultMargin) {
        Integer savedBaseMargin = getTagValue(view, R.id.system_bar_insets_base_bottom_margin);
        if (savedBaseMargin != null) {
            return savedBaseMargin;
        }
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
        }
        return defaultMargin;
    }

    /**
     * Reads the inset through the window's decor view, so 0 comes back only for a missing activity
     * or window, or when the helper itself yields 0.
     */
    public static int getStatusBarHeightOfActivity(@Nullable Activity activity) {
        return activity == null || activity.getWindow() == null
                ? 0
                : getStatusBarInset(activity.getWindow().getDecorView());
    }

    public static int getNavigationBarHeightOfView(@Nullable View view) {
        if (view == null) {
            return 0;
        }
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(view);
        if (windowInsets == null) {
            return 0;
        }
        return windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
    }

    public static int getNavigationBarHeight(@Nullable Activity activity) {
        return activity == null || activity.getWindow() == null
                ? 0
                : getNavigationBarHeightOfView(activity.getWindow().getDecorView());
    }

    /**
     * Before the view has root insets, such as before attach, it falls back to the platform
     * dimension unless the window is fullscreen, where the answer is 0.
     */
    public static int getStatusBarInset(@Nullable View view) {
        if (view == null) {
            return 0;
        }
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(view);
        if (windowInsets == null) {
            if (isFullscreen(view)) {
                return 0;
            }
            return getSystemStatusBarHeight(view);
        }
        return getTopInsetWithCutout(view, windowInsets);
    }

    /**
     * Skipping an unchanged value avoids setLayoutParams, which requests a new layout each time it
     * is called from an insets listener.
     */
    public static void setHeight(@Nullable View view,
                                 int height) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.height == height) {
            return;
        }
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static void setTopMargin(@Nullable View view,
                                    int topMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams.topMargin == topMargin) {
            return;
        }
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);
    }

    public static void setBottomMargin(@Nullable View view,
                                       int bottomMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams.bottomMargin == bottomMargin) {
            return;
        }
        layoutParams.bottomMargin = bottomMargin;
        view.setLayoutParams(layoutParams);
    }

    public static void setRightMargin(@Nullable View view,
                                      int rightMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams.rightMargin == rightMargin) {
            return;
        }
        layoutParams.rightMargin = rightMargin;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Replaces only the top padding, keeping the current left, right and bottom values.
     */
    public static void setPaddingTop(@Nullable View view,
                                     int paddingTop) {
        if (view == null || view.getPaddingTop() == paddingTop) {
            return;
        }
        view.setPadding(view.getPaddingLeft(),
                paddingTop,
                view.getPaddingRight(),
                view.getPaddingBottom());
    }

    public static void setPaddingBottom(@Nullable View view,
                                        int paddingBottom) {
        if (view == null || view.getPaddingBottom() == paddingBottom) {
            return;
        }
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                paddingBottom);
    }

    /**
     * The keyboard inset is read unclamped here; combineBottomInsets clamps it together with the
     * navigation inset.
     */
    public static void applyPaddingInsets(@NonNull View view,
                                          int basePaddingTop,
                                          int basePaddingBottom,
                                          @NonNull WindowInsetsCompat insets) {
        int topInset = getTopInsetWithCutout(view, insets);
        int navigationBottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        int imeBottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        setPaddingTop(view, basePaddingTop + topInset);
        setPaddingBottom(view,
                combineBottomInsets(basePaddingBottom, navigationBottomInset, imeBottomInset));
    }

    /**
     * Example: a child constrained only to the parent top, with inset 24, gets target 24; with no
     * stored base and translation 0 it moves to 24 and base 0 is saved. A later inset of 30 moves
     * it to 0 + 30 = 30, not 54.
     */
    public static void translateChildren(@Nullable View view,
                                         int topInset) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            float targetTranslationY = getTranslationOffset(child, topInset);
            Object savedTranslation = child.getTag(R.id.system_bar_insets_base_translation_y);
            Float storedTranslation = savedTranslation instanceof Float
                    ? (Float) savedTranslation
                    : null;
            Float nextTranslation = sumTranslations(targetTranslationY,
                    storedTranslation,
                    child.getTranslationY());
            // Null means the child never moved and gets no offset now, so its translation and tags
            // are left alone.
            if (nextTranslation == null) {
                continue;
            }
            // Remember the original translation the first time the child is moved
            if (storedTranslation == null) {
                child.setTag(R.id.system_bar_insets_base_translation_y, child.getTranslationY());
            }
            child.setTranslationY(nextTranslation);
        }
    }

    /**
     * Vertically centred RelativeLayout children move by half the inset; other children are
     * measured by their ConstraintLayout rules, and a zero or negative inset gives no move.
     */
    public static float getTranslationOffset(@Nullable View child,
                                             int topInset) {
        if (child == null || topInset <= 0) {
            return 0.0f;
        }
        boolean centerVertical = isCenteredRelative(child);
        if (centerVertical) {
            return topInset / 2.0f;
        }
        return computeConstraintTranslation(child, topInset);
    }

    /**
     * Counts as centred only with neither parent-top nor parent-bottom alignment and either a
     * centring rule or a match_parent height.
     */
    public static boolean isCenteredRelative(@Nullable View child) {
        if (child == null
                || !(child.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return false;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
        return params.getRule(RelativeLayout.ALIGN_PARENT_TOP) == 0
                && params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) == 0
                && (params.getRule(RelativeLayout.CENTER_VERTICAL) != 0
                || params.getRule(RelativeLayout.CENTER_IN_PARENT) != 0
                || params.height == ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Children whose params are not ConstraintLayout params get no offset.
     */
    public static float computeConstraintTranslation(@NonNull View child,
                                                     int topInset) {
        if (!(child.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return 0.0f;
        }
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) child.getLayoutParams();
        return computeTranslationOffset(params.height == ViewGroup.LayoutParams.MATCH_PARENT,
                params.topToTop == ConstraintLayout.LayoutParams.PARENT_ID,
                params.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID,
                topInset);
    }

    /**
     * A match_parent child or one constrained to both parent edges moves by half the inset, one
     * tied only to the top moves by the full inset, and others stay put. Example: inset 24 gives
     * 12, 24 or 0.
     */
    public static float computeTranslationOffset(boolean heightMatchParent,
                                                 boolean constrainedTop,
                                                 boolean constrainedBottom,
                                                 int topInset) {
        if (heightMatchParent || (constrainedTop && constrainedBottom)) {
            return topInset / 2.0f;
        }
        if (constrainedTop) {
            return topInset;
        }
        return 0.0f;
    }

    /**
     * The target is added to the stored base when there is one, otherwise to the current
     * translation.
     */
    @Nullable
    public static Float sumTranslations(float targetTranslationY,
                                        @Nullable Float storedTranslation,
                                        float currentTranslationY) {
        if (targetTranslationY == 0.0f && storedTranslation == null) {
            return null;
        }
        float baseTranslation = storedTranslation != null
                ? storedTranslation
                : currentTranslationY;
        return baseTranslation + targetTranslationY;
    }

    /**
     * A null view gets the default without storing anything; otherwise the first value stored
     * under the key wins on every later call.
     */
    public static int getOrSaveBaseValue(@Nullable View view,
                                         int key,
                                         int defaultValue) {
        if (view == null) {
            return defaultValue;
        }
        Integer savedBaseValue = getTagValue(view, key);
        if (savedBaseValue != null) {
            return savedBaseValue;
        }
        view.setTag(key, defaultValue);
        return defaultValue;
    }

    /**
     * Example: with the status bar hidden, visible top 0, top ignoring visibility 72 and cutout
     * safe top 80 give 80. Only when all three are 0 and the bar is not hidden does it use the
     * platform dimension.
     */
    public static int getTopInsetWithCutout(@Nullable View view,
                                            @NonNull WindowInsetsCompat insets) {
        int topInset = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top);
        int ignoringVisibilityTopInset = Math.max(0,
                insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top);
        int cutoutInsetTop = insets.getDisplayCutout() != null
                ? Math.max(0, insets.getDisplayCutout().getSafeInsetTop())
                : 0;
        int baseTop = Math.max(Math.max(topInset, ignoringVisibilityTopInset), cutoutInsetTop);
        if (baseTop > 0 || isStatusBarHidden(view, insets)) {
            return baseTop;
        }
        return getSystemStatusBarHeight(view);
    }

    /**
     * Looks up the framework's status bar height dimension by name and returns 0 when it is not
     * found; with no view it reads system resources.
     */
    public static int getSystemStatusBarHeight(@Nullable View view) {
        Resources resources = view != null
                ? view.getResources()
                : Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId <= 0) {
            return 0;
        }
        return Math.max(0, resources.getDimensionPixelSize(resourceId));
    }

    /**
     * Below Android R only the fullscreen flags are checked, since status bar visibility is read
     * from the insets only from R on.
     */
    public static boolean isStatusBarHidden(@Nullable View view,
                                            @NonNull WindowInsetsCompat insets) {
        if (isFullscreen(view)) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !insets.isVisible(WindowInsetsCompat.Type.statusBars());
    }

    /**
     * Checks the root view's system UI flags first, then the fullscreen flag on the activity's
     * window attributes.
     */
    public static boolean isFullscreen(@Nullable View view) {
        if (view == null) {
            return false;
        }
        View rootView = view.getRootView();
        int visibility = rootView != null
                ? rootView.getSystemUiVisibility()
                : view.getSystemUiVisibility();
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
            return true;
        }
        Activity activity = findActivity(view.getContext());
        return activity != null
                && activity.getWindow() != null
                && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * A tag of any other type is treated as absent, so getOrSaveBaseValue overwrites it.
     */
    @Nullable
    public static Integer getTagValue(@Nullable View view,
                                      int key) {
        if (view == null) {
            return null;
        }
        Object value = view.getTag(key);
        return value instanceof Integer ? (Integer) value : null;
    }

    /**
     * An unattached view has no window insets to dispatch, so the request waits for attach; the
     * listener removes itself and only the first attach triggers it.
     */
    public static void requestInsetsWhenAttached(@Nullable View view) {
        if (view == null) {
            return;
        }
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attachedView) {
                attachedView.removeOnAttachStateChangeListener(this);
                ViewCompat.requestApplyInsets(attachedView);
            }

            @Override
            public void onViewDetachedFromWindow(View detachedView) {
            }
        });
    }
}
