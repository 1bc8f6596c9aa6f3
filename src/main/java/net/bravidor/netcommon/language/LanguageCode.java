/*
 * Derives the language code and the Locale sent with requests, preferring the UI language chosen
 * in Settings2 over the one NetworkStatus reports.
 */
package net.bravidor.netcommon.language;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import net.bravidor.engine.stats.NetworkStatus;
import net.bravidor.settings.Settings2;

public enum LanguageCode {
    en, es, fr, pt, ru, th, vi, ar, ms, fa, hi, zh;

    public static String currentLanguage() {
        String language = NetworkStatus.getLanguage();
        String currentLabel = Settings2.getUiLanguage();
        if (currentLabel != null && currentLabel.length() > 0) {
            // The label is cut at its first underscore, so pt_BR gives pt, but zh_tw in any letter
            // case is kept whole; an underscore at position 0 leaves the label unchanged.
            int pos = currentLabel.indexOf("_");
            if (currentLabel.toLowerCase().equals("zh_tw")) {
                language = currentLabel;
            } else {
                if (pos > 0) {
                    language = currentLabel.substring(0, pos);
                } else {
                    language = currentLabel;
                }
            }
        }
        // Hindi falls back to en on devices whose SDK level is below Ice Cream Sandwich.
        if (language.equals("hi") && (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            language = en.name();
        }
        return language;
    }

    public static Locale currentLocale() {
        String currentLabel = Settings2.getUiLanguage();
        Locale locale = Locale.getDefault();
        if (!TextUtils.isEmpty(currentLabel)) {
            String[] localeArray = currentLabel.split("_");
            // Only a label that splits into exactly two parts yields its own Locale, for example
            // zh_TW becomes language zh and country TW; a bare en keeps the device default.
            if (localeArray.length == 2) {
                locale = new Locale(localeArray[0], localeArray[1]);
            }
        }
        return locale;
    }
}
