/*
 * Builds the top bar's menu views from a list of TopbarMenuInfo entries, which come from a JSON
 * string or are set directly, into a main LinearLayout and an optional transparent-style sub
 * container. The fluent setters store state, and setMainContainer triggers refresh, so the
 * activity, menu list, listener, default icons and sub container should be set before it. refresh
 * clears both containers and any bubble images, then calls addMenuItem for each entry. addMenuItem
 * picks a view kind, resolves its icon through bindIcon and resolveIconResource, wires clicks to
 * onMenuItemClick or onSubItemClick, and may overlay a remote bubble image on the enclosing
 * ConstraintLayout.
 */
package com.zentaFen.feature.topbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopbarMenuPresenter {

    public Activity activity;
    public LinearLayout mainContainer, subContainer;
    public List<TopbarMenuInfo> menuInfos;
    public OnItemClickListener itemClickListener;
    @DrawableRes
    public int defaultIconRes, defaultTopIconRes;
    /**
     * Bubble images are added to the ConstraintLayout around the containers, not to the
     * containers, so removeAllViews does not reach them; this list lets removeBubbleViews detach
     * them on each refresh.
     */
    private final List<View> bubbleViews = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View itemView, TopbarMenuInfo info, int position, boolean isSub);
    }

    /**
     * Listeners of this subtype also get onItemEvent once for each view right after it is added,
     * with the same position and isSub flag that a later click reports.
     */
    public interface OnItemEventListener extends OnItemClickListener {
        void onItemEvent(View itemView, TopbarMenuInfo info, int position, boolean isSub);
    }

    /**
     * Returns true only when a main-bar view was created; refresh drops entries that return false.
     * A sub view or bubble may still be added when no main view was.
     */
    public final boolean addMenuItem(TopbarMenuInfo info) {
        if (info == null) {
            return false;
        }
        View itemView;
        if (TextUtils.equals("iconLabel", info.type)) {
            itemView = createIconLabelView(info, info.icon, false);
        } else if (TextUtils.isEmpty(info.icon) && TextUtils.isEmpty(info.id)) {
            if (!TextUtils.isEmpty(info.text)) {
                itemView = createTextView(info.text, info.color);
            } else {
                itemView = null;
            }
        } else {
            itemView = createIconImageView(info, info.icon, false);
        }

        if (itemView != null) {
            // The position is the child count before adding, so it is the item's index in the
            // container. The listener is read now, so setting it after refresh leaves existing
            // views without click handlers.
            int position = mainContainer.getChildCount();
            if (itemClickListener != null) {
                itemView.setOnClickListener(v -> onMenuItemClick(info, itemView, position, v));
            }
            mainContainer.addView(itemView);
            if (itemClickListener instanceof OnItemEventListener) {
                ((OnItemEventListener) itemClickListener).onItemEvent(itemView, info, position, false);
            }
        }

        // 透明顶部
        String topIcon = TextUtils.isEmpty(info.topIcon) ? info.icon : info.topIcon;
        // The sub view uses topIcon, or icon when topIcon is empty. It never uses the text-view
        // path, so a text-only entry with a type other than iconLabel gets no sub view.
        if (subContainer != null && (!TextUtils.isEmpty(topIcon) || !TextUtils.isEmpty(info.id) ||
                (TextUtils.equals("iconLabel", info.type) && !TextUtils.isEmpty(info.text)))) {
            View subItemView;
            if (TextUtils.equals("iconLabel", info.type)) {
                subItemView = createIconLabelView(info, topIcon, true);
            } else {
                subItemView = createIconImageView(info, topIcon, true);
            }
            if (subItemView != null) {
                int position = subContainer.getChildCount();
                if (itemClickListener != null) {
                    subItemView.setOnClickListener(v -> onSubItemClick(subItemView, info, position, v));
                }
                subContainer.addView(subItemView);
                if (itemClickListener instanceof OnItemEventListener) {
                    ((OnItemEventListener) itemClickListener).onItemEvent(subItemView, info, position, true);
                }
            }
        }

        // 右上角气泡
        if (itemView != null && URLUtil.isNetworkUrl(info.bubbleIcon)) {
            // Any exception in this block is swallowed and the method still reports success for
            // the main item. This includes a parent that is not a ConstraintLayout or a null
            // menuInfos.
            try {
                ViewParent parent = mainContainer.getParent();
                if (parent != null) {
                    ViewParent ancestor = parent.getParent();
                    ConstraintLayout topbarFrame;
                    int index = -1;
                    if (ancestor != null) {
                        // The bubble's frame is the main container's grandparent when there is
                        // one, and the direct parent otherwise. The insert index is taken only in
                        // the grandparent case.
                        topbarFrame = (ConstraintLayout) ancestor;
                        index = topbarFrame.indexOfChild((View) parent);
                    } else {
                        topbarFrame = (ConstraintLayout) parent;
                    }
                    ImageView bubbleView = new ImageView(activity);
                    bubbleView.setScaleType(ImageView.ScaleType.FIT_XY);
                    RequestOptions requestOptions = RequestOptions.noTransformation();
                    ImageLoader.buildRequestWithOptions(activity, info.bubbleIcon, requestOptions).into(bubbleView);
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(info.getBubbleHeight()));
                    params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    if (topbarFrame.findViewById(R.id.statusBarV) != null) {
                        params.topToBottom = R.id.statusBarV;
                    } else {
                        int parentId = ((View) parent).getId();
                        params.topToTop = parentId == View.NO_ID ? ConstraintLayout.LayoutParams.PARENT_ID : parentId;
                    }
                    // The bubble sits above a 20dp line: height 14 gives a 6dp top margin, and
                    // height 25 gives -5, which is clamped to 0.
                    float topMargin = 20 - info.getBubbleHeight();
                    if (topMargin < 0) {
                        topMargin = 0;
                    }
                    params.topMargin = SizeUtils.dp2px(topMargin);
                    // The child count already includes this item. With 3 entries and this as the
                    // first, the margin is (3 - 1 + 1) = 3 top-bar heights minus 14dp, and each
                    // later item shifts one height to the right.
                    params.rightMargin = (menuInfos.size() - mainContainer.getChildCount() + 1) * activity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height) - SizeUtils.dp2px(14);

                    // Index -1 appends. Otherwise the bubble is inserted two places after the main
                    // container's parent in the frame's child order.
                    topbarFrame.addView(bubbleView, index <= -1 ? index : index + 2, params);
                    bubbleViews.add(bubbleView);
                }
            } catch (Exception ignored) {
            }
        }
        return itemView != null;
    }

    /**
     * Returns whether the view received an image. A network URL counts as success as soon as the
     * image load is queued. Otherwise iconUrl is tried as a built-in name, then info.id, then the
     * default for the top or normal bar. A 0 at every step means no icon.
     */
    public final boolean bindIcon(TopbarMenuInfo info, String iconUrl, boolean isTop, ImageView iconView) {
        if (TextUtils.isEmpty(iconUrl) && TextUtils.isEmpty(info.id)) {
            return false;
        } else if (URLUtil.isNetworkUrl(iconUrl)) {
            // The image load is given the entry's image width and height in dp as its override
            // size, so remote icons are scaled to fit that box.
            RequestOptions requestOptions = RequestOptions.overrideOf(SizeUtils.dp2px(info.getImageWidth()), SizeUtils.dp2px(info.getImageHeight())).fitCenter();
            ImageLoader.buildRequestWithOptions(activity, iconUrl, requestOptions).into(iconView);
            return true;
        } else {
            int resId = resolveIconResource(iconUrl, isTop, iconView);
            if (resId == 0) {
                resId = resolveIconResource(info.id, isTop, iconView);
                if (resId == 0) {
                    resId = isTop ? defaultTopIconRes : defaultIconRes;
                    if (resId == 0) {
                        return false;
                    }
                }
            }
            iconView.setImageResource(resId);
        }
        return true;
    }

    /**
     * Returns the view when it has an icon, text or both; the icon slot is hidden when bindIcon
     * fails. Returns null only when both are missing.
     */
    public final TopbarIconLabelView createIconLabelView(TopbarMenuInfo info, String iconUrl, boolean isTop) {
        TopbarIconLabelView itemView = new TopbarIconLabelView(activity, info.getImageWidth(), info.getImageHeight());
        itemView.setLabel(info.text, info.color);
        boolean hasIcon = bindIcon(info, iconUrl, isTop, itemView.getIconView());
        itemView.setIconVisible(hasIcon);
        if (hasIcon || !TextUtils.isEmpty(info.text)) {
            return itemView;
        }
        return null;
    }

    public final ImageView createIconView() {
        ImageView iconView = new ImageView(activity);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The minimum width equals the top-bar height, so each icon cell is at least a square tap
        // target.
        iconView.setMinimumWidth(activity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height));
        iconView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return iconView;
    }

    public final ImageView createIconImageView(TopbarMenuInfo info, String iconUrl, boolean isTop) {
        ImageView iconView = createIconView();
        if (bindIcon(info, iconUrl, isTop, iconView)) {
            return iconView;
        }
        return null;
    }

    public final TextView createTextView(String text, String color) {
        TextView tv = new TextView(activity);
        tv.setMinWidth(activity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMarginEnd(SizeUtils.dp2px(3));
        tv.setLayoutParams(params);
        tv.setText(text);
        // The color is parsed only for non-empty text. A color that fails to parse is logged, and
        // the view keeps its default color.
        if (!TextUtils.isEmpty(text)) {
            try {
                int colorId = Color.parseColor(color);
                tv.setTextColor(colorId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tv;
    }

    @DrawableRes
    public final int resolveIconResource(String id, boolean isTop, ImageView iconView) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        switch (id) {
            case "share1_top":
                return R.drawable.selector_icon_share;
            case "online":
                return R.drawable.selector_ic_online;
            case "search":
                return R.drawable.icon_search;
            case "share1":
                return R.drawable.ic_share_01;
            case "more":
                int resId = isTop ? R.drawable.level_icon_more_t : R.drawable.level_icon_more;
                // Side effect: the "more" icon's view gets a fixed id, which differs between the
                // top and normal bars, so it can be looked up by id later.
                iconView.setId(isTop ? R.id.iv_topbar_right_transparent : R.id.iv_topbar_right);
                return resId;
            case "settings":
            case "setup":
                return R.drawable.selector_ic_settings;
            case "hotline":
                return R.drawable.selector_ic_hotline;
            case "unread_msg":
            case "message":
                return R.drawable.mine_icon_message;
            default:
                return 0;
        }
    }

    private void removeBubbleViews() {
        for (View bubble : bubbleViews) {
            ViewParent bubbleParent = bubble.getParent();
            if (bubbleParent instanceof ViewGroup) {
                ((ViewGroup) bubbleParent).removeView(bubble);
            }
        }
        bubbleViews.clear();
    }

    public final List<TopbarMenuInfo> getMenuInfos() {
        return menuInfos;
    }

    /**
     * Does nothing until a container is set and the activity is alive. It edits menuInfos in
     * place, so the list must support removal. Entries that are null, have no id, icon or text, or
     * produce no main view are dropped, so later entries keep positions that match their child
     * index.
     */
    public final void refresh() {
        if (mainContainer != null && ActivityUtils.isActivityAlive(activity)) {
            removeBubbleViews();
            // An empty or missing list hides both containers instead of showing an empty bar.
            if (menuInfos == null || menuInfos.size() < 1) {
                mainContainer.removeAllViews();
                mainContainer.setVisibility(View.GONE);
                if (subContainer != null) {
                    subContainer.removeAllViews();
                    subContainer.setVisibility(View.GONE);
                }
            } else {
                mainContainer.removeAllViews();
                mainContainer.setVisibility(View.VISIBLE);
                if (subContainer != null) {
                    subContainer.removeAllViews();
                    subContainer.setVisibility(View.VISIBLE);
                }
                for (Iterator<TopbarMenuInfo> itr = menuInfos.iterator(); itr.hasNext(); ) {
                    TopbarMenuInfo menuInfo = itr.next();
                    if (menuInfo == null || (TextUtils.isEmpty(menuInfo.id) && TextUtils.isEmpty(menuInfo.icon) && TextUtils.isEmpty(menuInfo.text))) {
                        itr.remove();
                    } else if (!addMenuItem(menuInfo)) {
                        itr.remove();
                    }
                }
            }
        }
    }

    public TopbarMenuPresenter setMainContainer(LinearLayout container) {
        mainContainer = container;
        refresh();
        return this;
    }

    /**
     * Unlike setMainContainer, this does not refresh, so a sub container set after the main one
     * stays empty until refresh is called.
     */
    public TopbarMenuPresenter setSubContainer(LinearLayout container) {
        subContainer = container;
        return this;
    }

    /**
     * Only attached when a listener exists, so itemClickListener is non-null here. Message and
     * settings ids send an analytics click event before the listener is notified.
     */
    public final void onMenuItemClick(TopbarMenuInfo menuInfo, View itemView, int position, View view) {
        if (!TextUtils.isEmpty(menuInfo.id)) {
            switch (menuInfo.id) {
                case "message":
                case "unread_msg":
                    SATracker.click().objModule("zzc_rental").objType("demoapp://native.example/main/index/mine").category("app我的页面").action("click").label("已登录-消息").track(view);
                    break;
                case "settings":
                case "setup":
                    SATracker.click().objModule("zzc_rental").objType("demoapp://native.example/main/index/mine").category("app我的页面").action("click").label("已登录-设置").track(view);
                    break;
            }
        }
        itemClickListener.onItemClick(itemView, menuInfo, position, false);
    }

    public final void onSubItemClick(View itemView, TopbarMenuInfo menuInfo, int position, View view) {
        itemClickListener.onItemClick(itemView, menuInfo, position, true);
    }

    /**
     * Empty input or a JSON syntax error leaves the previous menuInfos unchanged. Nothing is
     * redrawn until refresh or setMainContainer runs.
     */
    public TopbarMenuPresenter parseMenuJson(String menuJson) {
        if (!TextUtils.isEmpty(menuJson)) {
            try {
                menuInfos = new Gson().fromJson(menuJson, new TypeToken<List<TopbarMenuInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                LogUtils.errorWithThrowable("JsonSyntaxException", e);
            }
        }
        return this;
    }

    public TopbarMenuPresenter setMenuInfos(List<TopbarMenuInfo> menus) {
        this.menuInfos = menus;
        return this;
    }

    public TopbarMenuPresenter setDefaultIconRes(@DrawableRes int iconRes, @DrawableRes int topIconRes) {
        this.defaultIconRes = iconRes;
        this.defaultTopIconRes = topIconRes;
        return this;
    }

    public TopbarMenuPresenter setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public TopbarMenuPresenter setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
}
