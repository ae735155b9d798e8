package com.zentaFen.feature.topbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.browser.BrowserActivity;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.ShadowServiceWorkerController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The top bar's "more" menu as a web page opens it through TopbarPlugin: the popup lists the
 * page's items, the first and last rows taking the rounded ends of the menu background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class RightMoreMenuTest {

    private static final String URL = "https://m.example/help/faq";

    @Test
    public void thePagesMoreMenuListsItsItemsWithRoundedEnds() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), URL)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.cordova_webview);
        JsPromptResult init = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, URL, "", "gap_init:0", init);
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");

        bridge.exec(Integer.parseInt(init.getStringResult()), "TopbarPlugin", "base_navbarRightPopover", "TopbarPlugin1",
                "[[{\"type\":\"home\",\"title\":\"Home\"},{\"type\":\"feedback\",\"title\":\"Feedback\"},"
                        + "{\"type\":\"share\",\"title\":\"Share\"}]]");
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_more_message);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 400, 2000);
        assertEquals(3, list.getChildCount());
        int[] levels = new int[3];
        for (int i = 0; i < 3; i++) {
            levels[i] = list.getChildAt(i).getBackground().getLevel();
        }
        assertEquals("Feedback", ((TextView) list.getChildAt(1).findViewById(R.id.titleTv)).getText().toString());
        // first row 1, middle rows 0, last row 2
        assertEquals("1,0,2", levels[0] + "," + levels[1] + "," + levels[2]);
    }
}
