package com.zentaFen.common;

import com.calneno.react.center.RNCenter;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.feature.abtest.AbTestHelper;
import com.zentaFen.feature.browser.H5CacheComponent;
import com.zentaFen.feature.home.launch.HomeAgreementDialog;
import com.zentaFen.feature.push.PushClient;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.tool.CrashHandler;
import com.zentaFen.util.UmengUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Start-up steps that wait for the user's consent to the privacy agreement, and the app's
 * "initialised" state that the splash screen and web pages wait for.
 */
public class ZZCInitializer {

    /** How many splash screens this process has created. */
    public static int splashCreateCount;

    public static boolean deferredDone;
    public static volatile boolean fullyInitialized;

    /** True once the user has accepted the privacy agreement (HomeAgreementDialog). */
    public static boolean isAgreementAccepted() {
        return HomeAgreementDialog.isAgreed();
    }

    public static boolean isPrivacyAgreed() {
        return isAgreementAccepted();
    }

    /**
     * Starts the SDKs that may only run after consent; does nothing before consent, and runs once.
     */
    public static synchronized void initDeferred() {
        if (deferredDone || !isAgreementAccepted()) {
            return;
        }
        deferredDone = true;
        ZZCApplication app = ZZCApplication.getInstance();
        CrashHandler.getInstance().init(app);
        UmengUtils.preInitUmeng();
        UmengUtils.initUmeng();
        UmengUtils.configShare();
        AbTestHelper.loadLocalConfig();
        AbTestHelper.markNeedsRefresh();
        SensorsManager.getInstance().initInternal();
        PushClient.getInstance().init(app);
    }

    /**
     * Ends start-up: the deferred SDKs are started if they were not yet, the React Native centre
     * host runs the centre bundle, and a sticky {@link TaskCompleteBean} tells the splash screen
     * (also one created later) to go home.
     */
    public static void completeInit() {
        initDeferred();
        // The splash screen has set up the API client by now (NetServerApi.init).
        AppSwitch.update();
        H5CacheComponent.fetchCacheConfig();
        RNCenter.getInstance().startCenterHost();
        fullyInitialized = true;
        EventBus.getDefault().postSticky(new TaskCompleteBean());
    }

    public static boolean isFullyInitialized() {
        return fullyInitialized;
    }
}
