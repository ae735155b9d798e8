/*
 * Drives the right-side more menu for one activity: it holds the menu list, shows it in a popup
 * under an anchor view and turns item clicks into actions. The list comes from setMenuJson or
 * setMenuItems, or getMenuItems builds a default of messages, home, feedback, customer service and
 * service code. show checks that the activity is alive, then runs showMenu on the UI thread, which
 * creates the popup once and afterwards only refreshes its items. onItemClick, the default
 * listener, dismisses the popup and dispatches by item type, and checkLogin sends login-gated
 * items to the login page instead.
 */
package com.zentaFen.feature.topbar;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAClickEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.home.HomeIntentUtils;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.react.csp.CustomServicePopupLauncher;
import com.zentaFen.feature.rentcar.IntCarListTracker;
import com.zentaFen.feature.share.ShareDialog;
import com.zentaFen.feature.share.SharePluginInfo;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.RightMoreMenuPopuWindow;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DisplayAnimUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RightTopBarPresenter {

    /**
     * getMessageUrl appends this path to the book host to form the messages URL.
     */
    public static final String MESSAGE_PATH = "/account/message/index";
    public final Activity activity;
    /**
     * show sets this; it is the popup anchor and the view passed to the analytics trackers.
     */
    public View anchorView;
    /**
     * Copied onto each clicked item; the rental value turns on extra click and share tracking.
     */
    public String from;
    /**
     * Created on the first showMenu and reused afterwards; onItemClick dismisses it, so clicks
     * expect it to exist.
     */
    public RightMoreMenuPopuWindow menuPopupWindow;
    public List<TopbarRightMenuInfo> menuItems;
    public RightMoreMenuAdapter.OnItemClickListener itemClickListener;
    /**
     * setBaseUrl replaces this only with an http or https URL.
     */
    public String baseUrl = NetConfig.getBaseUrl();

    public RightTopBarPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * JSON that fails to parse yields null and keeps the current list. An empty JSON array does
     * replace it, after which getMenuItems falls back to the default menu.
     */
    public RightTopBarPresenter setMenuJson(String menuJson) {
        List<TopbarRightMenuInfo> menuList = parseMenuList(menuJson);
        if (menuList != null) {
            this.menuItems = menuList;
        }
        return this;
    }

    public static List<TopbarRightMenuInfo> parseMenuList(String menuJson) {
        try {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds TopbarRightMenuInfo
            // objects rather than maps. Any exception, including one from malformed JSON, becomes
            // null.
            return gson.fromJson(menuJson, new TypeToken<List<TopbarRightMenuInfo>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public void setMenuItems(List<TopbarRightMenuInfo> menuItems) {
        // Null or empty lists are ignored, so a list that is already set can be replaced only by a
        // non-empty one.
        if (menuItems == null || menuItems.size() <= 0) return;
        this.menuItems = menuItems;
    }

    public RightTopBarPresenter setItemClickListener(RightMoreMenuAdapter.OnItemClickListener itemClickListener) {
        // Null restores the default listener, which routes clicks to onItemClick.
        this.itemClickListener = itemClickListener != null
                ? itemClickListener
                : createDefaultListener();
        return this;
    }

    public RightTopBarPresenter setBaseUrl(String url){
        if(URLUtil.isNetworkUrl(url)){
            this.baseUrl = url;
        }
        return this;
    }

    public void show(View anchorView) {
        // Returns without effect when the anchor's activity is gone, and anchorView is then left
        // unchanged.
        if (!ActivityUtils.isActivityAlive(ActivityUtils.getActivity(anchorView.getContext()))) return;
        this.anchorView = anchorView;
        // showMenu goes through ThreadManager's UI-thread helper because Android popups must be
        // created and shown on the main thread.
        ThreadManager.runOnUiThread(this::showMenu);
    }

    /**
     * Opens the login page when the item needs a login and the user is not logged in.
     *
     * @param item the menu item data
     * @return false if the login page was opened instead
     */
    public final boolean checkLogin(TopbarRightMenuInfo item) {
        // Only items flagged isNeedLogin are checked, and the login page receives the item's URL.
        if (item.isNeedLogin) {
            if (!ZZCApplication.getInstance().getAccount().isLogined()) {
                LoginActivity.launchLoginWithFlags(activity, item.url, true,false, "");
                return false;
            }
        }
        return true;
    }

    public final RightMoreMenuAdapter.OnItemClickListener createDefaultListener() {
        return this::onItemClick;
    }

    public boolean isCustomServiceShown(){
        return CustomServicePopupLauncher.present(activity, null);
    }

    public static String getMessageUrl() {
        return NetConfig.getBookUrl() + MESSAGE_PATH;
    }

    /**
     * Only an empty URL is filled, and the item is then marked as needing login. An item that
     * already has a URL keeps both its URL and its login flag.
     */
    public static void fillLoginUrl(TopbarRightMenuInfo item, String url) {
        if (item != null && (item.url == null || item.url.length() == 0)) {
            item.url = url;
            item.isNeedLogin = true;
        }
    }

    public static boolean hasSystemMessage(List<TopbarRightMenuInfo> menuItems) {
        // Null or empty lists count as having the item. Otherwise an item matches by its key, not
        // by its type.
        if (menuItems == null || menuItems.isEmpty()) return true;
        for (int i = 0; i < menuItems.size(); i++) {
            TopbarRightMenuInfo item = menuItems.get(i);
            if (item != null && "systemMessage".equals(item.getKey())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRentalFrom(String from) {
        return "rn_zzc_rental".equals(from);
    }
    public RightTopBarPresenter setFrom(String from) {
        this.from = from;
        return this;
    }

    public List<TopbarRightMenuInfo> buildDefaultMenu() {
        // The locale is applied first so the getString titles below come out in the chosen
        // language.
        LanguageManager.getInstance().applyLocale(activity);
        List<TopbarRightMenuInfo> items = new ArrayList<>();
        // The feedback and chat URLs below are built on NetConfig's base URL as read at this
        // point.
        String baseUrl = NetConfig.getBaseUrl();

        TopbarRightMenuInfo systemMessage = new TopbarRightMenuInfo();
        systemMessage.setType("systemMessage");
        systemMessage.setTitle(activity.getString(R.string.message));
        // The message item gets the messages URL and a login requirement.
        fillLoginUrl(systemMessage, getMessageUrl());
        items.add(systemMessage);

        TopbarRightMenuInfo home = new TopbarRightMenuInfo();
        home.setType("home");
        home.setTitle(activity.getString(R.string.home_page));
        items.add(home);

        TopbarRightMenuInfo feedback = new TopbarRightMenuInfo();
        feedback.setType("feedback");
        feedback.setTitle(activity.getString(R.string.feedback));
        feedback.url = baseUrl + "/w/suggest/?ref=kefu";
        items.add(feedback);

        TopbarRightMenuInfo customer = new TopbarRightMenuInfo();
        customer.setType("contactCS");
        customer.setTitle(activity.getString(R.string.customer_service));
        customer.url = baseUrl + "/w/tool/zchat/index.php?_page=chat&chat_id=0";
        items.add(customer);

        // This item has no URL: onItemClick returns early for its type, and the adapter renders it
        // as the service code row.
        TopbarRightMenuInfo serviceCode = new TopbarRightMenuInfo();
        serviceCode.setType("serviceCode");
        serviceCode.setTitle(activity.getString(R.string.service_code));
        items.add(serviceCode);

        return items;
    }

    public List<TopbarRightMenuInfo> getMenuItems() {
        // An unset or empty list is filled with the default menu. setMenuItems accepts it because
        // the default always holds five items.
        if (menuItems == null || menuItems.isEmpty()) {
            setMenuItems(buildDefaultMenu());
        }
        return menuItems;
    }

    public void openUrl(String link) {
        AppUrlUtils.openUrlAsPush(activity, link, true);
    }

    public final void trackShareItems(List pluginArrayList){
        // Each element is cast to SharePluginInfo, so the list must hold only those; null entries
        // are skipped.
        for(Object o : pluginArrayList) {
            SharePluginInfo pluginInfo = (SharePluginInfo) o;
            if (pluginInfo != null) {
                IntCarListTracker.trackShow(anchorView,IntCarListTracker.shareLable(pluginInfo.name));
            }
        }
    }

    public final void trackShareCancel(){
        IntCarListTracker.trackClick(anchorView,"app顶部导航栏-更多-分享-取消");
    }

    public final void showMenu() {

        // The listener is fixed when the popup is built; later calls only push the current items
        // to it.
        if(menuPopupWindow == null) {
            if(itemClickListener == null){
                itemClickListener = createDefaultListener();
            }
            // getMenuItems always returns a non-empty list here and builds the default if nothing
            // was set.
            menuPopupWindow = new RightMoreMenuPopuWindow(anchorView.getContext(), getMenuItems(), itemClickListener);
        }else{
            menuPopupWindow.setListEnterDrivingClubInfo(getMenuItems());
        }
        menuPopupWindow.showAsDropDown(anchorView);
    }

    public void openCustomService(TopbarRightMenuInfo item) {
        // The URL opens only when present returns true. A missing URL falls back to
        // the chat page on the current base URL.
        if(!isCustomServiceShown()){
            return;
        }
        String url = item.url;
        if (TextUtils.isEmpty(url)) {
            url = NetConfig.getBaseUrl() + "/w/tool/zchat/index.php?_page=chat&chat_id=0";
        }
        openUrl(url);
    }

    public void openUrlOrEvent(TopbarRightMenuInfo item) {
        // checkLogin runs only when there is a URL. An empty URL posts the item on the EventBus,
        // and so does a login redirect, in which case the login page also opens.
        if (TextUtils.isEmpty(item.url) || !checkLogin(item)) {
            EventBus.getDefault().post(item);
        } else {
            openUrl(item.url);
        }
    }

    public void openFeedback(TopbarRightMenuInfo item) {
        if (checkLogin(item)) {
            openUrl(item.url);
        }
    }

    public void goHome() {
        activity.startActivity(HomeIntentUtils.createHomeIntent(activity));
        DisplayAnimUtils.applyEnterAnim(activity);

    }

    public boolean onItemClick(TopbarRightMenuInfo item, int index) {
        // from is set first so the rental check and any posted event see this presenter's source.
        item.from = from;
        // Service code rows only display a code, so the click is consumed and the popup stays
        // open.
        if (TextUtils.equals(item.getType(), "serviceCode")) {
            return true;
        }
        // A click from the rental source sends an analytics click event labelled with the item
        // title before any action runs.
        if(RightTopBarPresenter.isRentalFrom(item.from)) {
            SAClickEventBuilder saClickEventBuilder = SATracker.click().objModule("zzc_rental");
            saClickEventBuilder.objType("zentafen://native.to/rn/IntCarRental")
                    .objId("zentafen://native.to/rn/IntCarRental")
                    .category("顶部搜索栏")
                    .action("")
                    .label(item.getTitle())
                    .track(anchorView);
        }

        // The popup closes before the action runs, and the position is stored on the item for
        // handlers and event subscribers.
        menuPopupWindow.dismiss();
        item.setPosition(index);

        // An item with no type opens its URL or is posted as an event, the same as an unknown type
        // in the default branch.
        if (TextUtils.isEmpty(item.getType())) {
            openUrlOrEvent(item);
            return true;
        }
        switch (item.getType()) {
            case "feedback":
                openFeedback(item);
                break;
            case "home":
                goHome();
                break;
            case "contactCS":
                openCustomService(item);
                break;
            case "systemMessage":
                openMessage(item);
                break;
            case "myOrder":
                // For a logged-out user the URL becomes the account URL plus goToLogin=true.
                // openMyOrder then opens it, or hands it to the login page if the item needs
                // login.
                if (!ZZCApplication.getInstance().getAccount().isLogined()) {
                    item.url = AppUrlUtils.getApiUrlForKey("account") + "&goToLogin=true";
                }
                openMyOrder(item);
                break;
            case "share":
                UMShareHandler shareHandler = new UMShareHandler();
                // Only shares from the rental source get tracked callbacks: a plugin click is
                // tracked and then shared, the shown panel tracks each plugin, and a cancel is
                // tracked. Other shares use the handler's own behaviour.
                if(RightTopBarPresenter.isRentalFrom(item.from)) {
                    shareHandler.setOnItemClickListener(new ShareDialog.OnClickListener() {
                        @Override
                        public void onPluginClick(Dialog dialog, int index, SharePluginInfo plugin) {
                            if (plugin != null) {
                                IntCarListTracker.trackClick(anchorView,IntCarListTracker.shareLable(plugin.name));
                                shareHandler.shareTo(plugin);
                            }
                        }
                    });
                    shareHandler.setOnSharePanelShownListener(list -> {
                        trackShareItems(list);
                    });

                    shareHandler.setOnSharePanelCancelListener(()->{
                        trackShareCancel();
                    });
                }
                shareHandler.share(activity, item);
                break;
            default:
                openUrlOrEvent(item);
                break;
        }
        return true;
    }

    public void openMyOrder(TopbarRightMenuInfo item) {
        if (checkLogin(item)) {
            openUrl(item.url);
        }
    }

    /**
     * An item with its own URL keeps that URL and its login flag; only an empty URL is filled with
     * the messages URL and made login-gated.
     */
    public void openMessage(TopbarRightMenuInfo item) {
        if (item != null) {
            fillLoginUrl(item, getMessageUrl());
            if (checkLogin(item)) {
                UserMessage.markShouldUpdate();
                openUrl(item.url);
            }
        }
    }
}
