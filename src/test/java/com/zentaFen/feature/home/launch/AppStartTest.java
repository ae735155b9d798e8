package com.zentaFen.feature.home.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, as a launcher starts it: the splash screen asks for the agreement, starts the
 * services, loads the tabs (the API host is not reachable here, so the built-in tabs are used)
 * and opens the home screen with its bottom tabs. README's start command runs this test; it
 * prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeAfterTheAgreement() throws Exception {
        assertTrue(ZZCApplication.getInstance() != null);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof HomeAgreementDialog && agreement.isShowing());
        print("agreement", agreement.getWindow().getDecorView());
        agreement.findViewById(R.id.yesTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first start of a version shows the guide; its enter button goes on.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof LaunchDialog && guide.isShowing());
        print("guide", guide.getWindow().getDecorView());
        guide.findViewById(R.id.guide_enter).performClick();

        Intent home = null;
        for (int i = 0; i < 100 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(splash).getNextStartedActivity();
            if (home == null) Thread.sleep(100);
        }
        assertNotNull("the splash screen never opened home", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = homeActivity.findViewById(R.id.home_tab_layout);
        assertTrue(tabs.getChildCount() > 0);
        print("home", homeActivity.getWindow().getDecorView());
    }

    /** Prints the texts a screen shows, one a line, as the start command's output. */
    private static void print(String screen, View root) {
        StringBuilder out = new StringBuilder("== " + screen + " ==\n");
        collect(root, out);
        System.out.print(out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
