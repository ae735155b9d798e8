package com.zentaFen.feature.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calneno.common.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Choosing a language saves it, puts its locale into the screen's resources and tells the pages
 * (LanguageBean of type 3) so they reload.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    public final List<LanguageBean> events = new ArrayList<>();

    @Subscribe
    public void onLanguage(LanguageBean bean) {
        events.add(bean);
    }

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void choosingALanguageAppliesAndAnnouncesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new MultiLanguageDialog(activity).choose(LanguageUtils.LANG_HK));

        assertEquals(LanguageUtils.LANG_HK, LanguageUtils.getCurrentLanguage());
        assertEquals(new Locale("zh", "HK"), activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getType());
        assertEquals(LanguageUtils.LANG_HK, events.get(0).getLanguage());

        assertFalse("the same language again changes nothing", new MultiLanguageDialog(activity).choose(LanguageUtils.LANG_HK));
        assertEquals(1, events.size());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void withoutAChoiceTheSystemLocaleDecides() {
        assertFalse(LanguageUtils.isLanguageSaved());
        assertEquals(LanguageUtils.LANG_TW, LanguageUtils.getCurrentLanguage());
        assertTrue(LanguageUtils.isTaiwan());
        assertFalse(LanguageUtils.isDefaultLanguage());

        assertFalse(LanguageUtils.saveLanguage("xx"));
        assertFalse(LanguageUtils.saveLanguage(""));
        assertTrue(LanguageUtils.saveLanguage("CN"));
        assertTrue(LanguageUtils.isSimplifiedChinese());
    }
}
