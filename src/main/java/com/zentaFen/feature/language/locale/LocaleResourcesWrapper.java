package com.zentaFen.feature.language.locale;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.zentaFen.feature.language.LanguageManager;

/**
 * Resources of an activity in the app locale: the same assets and metrics as the base, with the
 * configuration's locale set to LanguageManager's.
 */
public class LocaleResourcesWrapper extends Resources {

    public LocaleResourcesWrapper(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), localized(base.getConfiguration()));
    }

    public static Configuration localized(Configuration base) {
        Configuration configuration = new Configuration(base);
        configuration.setLocale(LanguageManager.getInstance().getLocale());
        return configuration;
    }
}
