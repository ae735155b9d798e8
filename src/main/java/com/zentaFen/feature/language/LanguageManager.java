package com.zentaFen.feature.language;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Applies the app language (LanguageUtils) to contexts and resources, and tells the pages when it
 * changes.
 */
public class LanguageManager {

    public static volatile LanguageManager instance;

    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    public Locale getLocale() {
        return LanguageUtils.localeOf(LanguageUtils.getCurrentLanguage());
    }

    /** A context whose resources use the app locale; the context itself when it already does. */
    public Context wrapContext(Context base) {
        if (base == null) {
            return null;
        }
        Locale locale = getLocale();
        Configuration current = base.getResources().getConfiguration();
        if (locale.equals(current.getLocales().get(0))) {
            return base;
        }
        Configuration configuration = new Configuration(current);
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Puts the app locale into the context's resources. Returns the context to attach: for a base
     * context (attachBaseContext) a wrapped one, otherwise the same context after an in-place update.
     */
    public Context applyLocale(Context context) {
        if (context == null) {
            return null;
        }
        if (!(context instanceof ContextWrapper)) {
            return wrapContext(context);
        }
        updateResources(context.getResources(), getLocale());
        return context;
    }

    public static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        if (locale.equals(configuration.getLocales().get(0))) {
            return;
        }
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public void applyLanguage(Context context) {
        applyLanguage(context, 1);
    }

    /**
     * Applies the current language to the context and the application, then posts a LanguageBean
     * of the given type.
     */
    public void applyLanguage(Context context, int type) {
        if (context != null) {
            applyLocale(context);
            Context app = context.getApplicationContext();
            if (app != null && app != context) {
                applyLocale(app);
            }
        }
        EventBus.getDefault().post(new LanguageBean(LanguageUtils.getCurrentLanguage(), type));
    }
}
