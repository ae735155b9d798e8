package com.zentaFen.feature.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.zentaFen.R;
import com.zentaFen.model.MoreTabsEvent;
import com.zentaFen.util.AppUrlUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.JavascriptImpl;
import org.apache.cordova.ShadowServiceWorkerController;
import org.apache.cordova.XJavascriptImpl;
import org.apache.cordova.plugin.TopbarPlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The multi-page web screen: the first page loads from the Intent, the tabs the page sets get a
 * page each, and a tab's page loads when the tab is chosen. A page's native bridge is the app's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class MultiBrowserActivityTest {

    private static WebView webViewOf(Fragment fragment) {
        View view = fragment.getView();
        while (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            View next = null;
            for (int i = 0; i < group.getChildCount() && next == null; i++) {
                if (group.getChildAt(i) instanceof WebView || group.getChildAt(i) instanceof ViewGroup) {
                    next = group.getChildAt(i);
                }
            }
            view = next;
        }
        return (WebView) view;
    }

    private static MoreTabsEvent.DataEntity tab(String title, String url) {
        MoreTabsEvent.DataEntity entity = new MoreTabsEvent.DataEntity();
        entity.setTitle(title);
        entity.setUrl(url);
        return entity;
    }

    @Test
    public void theTabsOfAPageEachLoadTheirOwnPageWhenChosen() {
        String first = "https://m.example/orders?zzc=multiplePage";
        String second = "https://m.example/orders/done";
        MultiBrowserActivity activity = Robolectric.buildActivity(MultiBrowserActivity.class,
                MultiBrowserActivity.getIntent(RuntimeEnvironment.getApplication(), first)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page0 = activity.getSupportFragmentManager().findFragmentByTag("0");
        assertEquals(first, shadowOf(webViewOf(page0)).getLastLoadedUrl());

        MoreTabsEvent tabs = new MoreTabsEvent();
        tabs.setData(Arrays.asList(tab("Open", first), tab("Done", second)));
        ViewModelProviders.of(activity).get(BrowserModel.class).postMoreTabs(tabs);
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabLayout.getVisibility());
        assertEquals(2, tabLayout.getTabCount());
        Fragment page1 = activity.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(page1.isHidden());
        assertNull(shadowOf(webViewOf(page1)).getLastLoadedUrl());

        tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page0.isHidden());
        assertEquals(second, shadowOf(webViewOf(page1)).getLastLoadedUrl());
    }

    @Test
    public void aMultiplePageLinksPageCallsTheAppsNativeBridge() {
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUrlUtils.openUrlIfValid(from, "https://m.example/orders?ZZCAppArg=multiplePage", false);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(MultiBrowserActivity.class.getName(), started.getComponent().getClassName());
        MultiBrowserActivity activity = Robolectric.buildActivity(MultiBrowserActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = webViewOf(activity.getSupportFragmentManager().findFragmentByTag("0"));

        Object bridge = shadowOf(webView).getJavascriptInterface(JavascriptImpl.NAME);
        assertTrue(bridge instanceof XJavascriptImpl);
        ((XJavascriptImpl) bridge).setMBrowserTitle("My orders");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My orders", ((TextView) activity.findViewById(R.id.topbarTitleTv)).getText().toString());
    }

    @Test
    public void aSearchBarThePageSetsShowsItsTextAsTheTitle() throws Exception {
        MultiBrowserActivity activity = Robolectric.buildActivity(MultiBrowserActivity.class,
                MultiBrowserActivity.getIntent(RuntimeEnvironment.getApplication(), "https://m.example/cars")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CordovaWebView page = ((BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("0"))
                .getCordovaController().getCordovaWebView();

        TopbarPlugin plugin = BasePlugin.getInstance(page, TopbarPlugin.class);
        plugin.execute("base_SetSearchBarState", "[44,88,\"#333333\",\"Search cars\"]", new CallbackContext("TopbarPlugin1", page));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Search cars", ((TextView) activity.findViewById(R.id.topbarTitleTv)).getText().toString());
    }
}
