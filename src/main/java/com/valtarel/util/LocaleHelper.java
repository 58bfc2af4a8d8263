/*
 * Persists a chosen language in the default shared preferences and applies it as the default
 * Locale and to a Context's configuration. onAttach reads the saved choice, falling back to a
 * given or the device language, then goes through setLocale, which saves before applying, so the
 * choice survives restarts.
 */
package com.valtarel.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    public static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * With nothing saved, the current default language is used; after an earlier setLocale in this
     * process that default is the last language applied.
     */
    public static Context onAttach(Context context) {
        String lang = getSavedLanguage(context, Locale.getDefault().getLanguage());
        return setLocale(context, lang);    }

    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = getSavedLanguage(context, defaultLanguage);
        return setLocale(context, lang);
    }

    public static String getLanguage(Context context) {
        return getSavedLanguage(context, Locale.getDefault().getLanguage());
    }

    /**
     * On API 24 and above the caller must use the returned Context, since the configuration goes
     * to a new context; on older versions the same context comes back with its resources updated
     * in place.
     */
    public static Context setLocale(Context context, String language) {
        saveLanguage(context, language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return setLocaleApi24(context, language);
        } else {
            return setLocaleLegacy(context, language);
        }
    }

    private static String getSavedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static void saveLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value for the next getSavedLanguage call.
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context setLocaleApi24(Context context, String language) {
        Locale locale = new Locale(language);
        // Changing the process-wide default also changes the fallback that getLanguage and the
        // one-argument onAttach use.
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    private static Context setLocaleLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // setLayoutDirection exists only from API 17, so earlier versions change the locale
        // without adjusting right-to-left layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
