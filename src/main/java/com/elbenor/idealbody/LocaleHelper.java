package com.elbenor.idealbody;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads the language chosen in the drawer (APP_PREFERENCES_LANG, an index into SpinnerLocale):
 * 0 English, 1 Russian, 2 the device's own, which leaves isDefault set and locale null.
 */
public final class LocaleHelper {

    Boolean isDefault = true;
    Locale locale;

    /**
     * A chosen language becomes the default locale and is set on the context's resources, which
     * is how onCreate applies it below API 24.
     */
    public final void apply(final Context context) {
        // Index 2 is also the value when nothing is stored, so a fresh install follows the device
        // language. Any index other than 0 or 1 is treated the same way.
        switch (new PreferenceStore(context).getInt("APP_PREFERENCES_LANG", 2)) {
            case 0:
                locale = new Locale("en");
                break;
            case 1:
                locale = new Locale("ru");
                break;
            default:
                locale = null;
        }
        // This is recomputed on every call, so choosing the device language after a fixed one sets
        // it back to true.
        isDefault = locale == null;
        // The locale is changed only for English or Russian. The device language leaves the
        // default and the configuration as they are.
        if (!isDefault) {
            Locale.setDefault(locale);
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }
}
