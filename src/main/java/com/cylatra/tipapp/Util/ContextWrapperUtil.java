/*
 * Switches the resource locale to a given language code. wrap returns a context built with the new
 * locale, while changResourceLanguage updates a context's resources in place. Both read the
 * current locale, skip the change when the language is empty or already active, set the JVM
 * default locale, and write the new locale into the configuration through helpers that choose the
 * API 24 locale-list calls or the older locale field.
 */
package com.cylatra.tipapp.Util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class ContextWrapperUtil extends ContextWrapper {


    public ContextWrapperUtil(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = (Build.VERSION.SDK_INT >= 24) ? getSystemLocale(config) : getSystemLocaleLegacy(config);
        if (!language.equals("") && !locale.getLanguage().equals(language)) {
            locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= 24) {
                setSystemLocale(config, locale);
            } else {
                setSystemLocaleLegacy(config, locale);
            }

            // On API 17 and up, a new context is created from the changed configuration and
            // replaces the local reference; older versions update the given context's resources
            // instead.
            if (Build.VERSION.SDK_INT >= 17) {
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        }

        return new ContextWrapperUtil(context);
    }


    public static void changResourceLanguage(Context context, String language){
        Configuration config = context.getResources().getConfiguration();
        Locale locale = (Build.VERSION.SDK_INT >= 24) ? getSystemLocale(config) : getSystemLocaleLegacy(config);
        if (!language.equals("") && !locale.getLanguage().equals(language)) {
            locale = new Locale(language);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= 24) {
                setSystemLocale(config, locale);
            } else {
                setSystemLocaleLegacy(config, locale);
            }

            // Unlike wrap, this always updates the resources in place, on every API level.
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

    }


    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    /**
     * From API 24 the configuration holds a list of locales; only the first one is read here, and
     * setLocale below sets it.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

}
