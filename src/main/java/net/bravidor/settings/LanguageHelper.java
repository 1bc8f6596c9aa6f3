/*
 * Maps the app's languages to display resources in two separate ways. The Language enum drives
 * getLanguageFlagRes and getLanguageName, which each return a drawable or a string for one
 * constant. The locale-code table in languageEntries is filled once in the static initializer and
 * is read by getLanguageResId, which turns a stored locale code into a name resource. Both lookups
 * fall back to a default: the "none" resources for the enum, and the device language or the system
 * entry for locale codes.
 */
package net.bravidor.settings;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Locale;

import net.bravidor.R;
import net.bravidor.XPhoneApp;

public class LanguageHelper {

    /**
     * NONE has no flag or name of its own and takes the default branch in both switch methods, so
     * it maps to the "none" drawable and string.
     */
    public enum Language {
        ENGLISH, RUSSIAN, UKRANIAN, BOLGARIAN, HEBREW, KOREAN, PERSIAN, GREEK, ARABIC, CHINESE, NONE
    }

    // Languages that have a flag and a name resource
    public static final Language[] supportedLanguages = {
            Language.ENGLISH,
            Language.RUSSIAN,
            Language.UKRANIAN,
            Language.BOLGARIAN,
            Language.HEBREW,
            Language.KOREAN,
            Language.PERSIAN,
            Language.GREEK,
            Language.ARABIC,
            Language.CHINESE,
    };

    // Locale codes with their name resources; the first entry stands for the system language
    public static ArrayList<Pair<String, Integer>> languageEntries;
    static {
        // Order matters: index 0 must stay the system entry, because getLanguageResId reads get(0)
        // as its fallback. English variants come first, so a device language of "en" resolves to
        // the first of them.
        languageEntries = new ArrayList<>();
        languageEntries.clear();
        languageEntries.add(Pair.create("", R.string.prefs_general_ui_language_system));
        languageEntries.add(Pair.create("en_AU", R.string.prefs_lang_en_au));
        languageEntries.add(Pair.create("en_NZ", R.string.prefs_lang_en_nz));
        languageEntries.add(Pair.create("en_GB", R.string.prefs_lang_en_gb));
        languageEntries.add(Pair.create("en_US", R.string.prefs_lang_en_us));
        languageEntries.add(Pair.create("ru_RU", R.string.prefs_lang_ru));
        languageEntries.add(Pair.create("uk_UA", R.string.prefs_lang_uk));
        languageEntries.add(Pair.create("ar_SA", R.string.prefs_lang_ar));
        languageEntries.add(Pair.create("bg_BG", R.string.prefs_lang_bg));
        languageEntries.add(Pair.create("cs_CZ", R.string.prefs_lang_cs));
        languageEntries.add(Pair.create("da_DK", R.string.prefs_lang_da));
        languageEntries.add(Pair.create("de_DE", R.string.prefs_lang_de));
        languageEntries.add(Pair.create("es_ES", R.string.prefs_lang_es));
        languageEntries.add(Pair.create("fi_FI", R.string.prefs_lang_fi));
        languageEntries.add(Pair.create("fr_FR", R.string.prefs_lang_fr));
        languageEntries.add(Pair.create("iw_IL", R.string.prefs_lang_he));
        languageEntries.add(Pair.create("hr_HR", R.string.prefs_lang_hr));
        languageEntries.add(Pair.create("hu_HU", R.string.prefs_lang_hu));
        languageEntries.add(Pair.create("el_GR", R.string.prefs_lang_gr));
        languageEntries.add(Pair.create("it_IT", R.string.prefs_lang_it));
        languageEntries.add(Pair.create("sv_SE", R.string.prefs_lang_sv));
        languageEntries.add(Pair.create("no_NO", R.string.prefs_lang_no));
        languageEntries.add(Pair.create("ja_JP", R.string.prefs_lang_ja));
        languageEntries.add(Pair.create("ko_KR", R.string.prefs_lang_ko));
        languageEntries.add(Pair.create("nl_NL", R.string.prefs_lang_nl));
        languageEntries.add(Pair.create("pl_PL", R.string.prefs_lang_pl));
        languageEntries.add(Pair.create("pt_PT", R.string.prefs_lang_pt));
        languageEntries.add(Pair.create("pt_BR", R.string.prefs_lang_pt_br));
        languageEntries.add(Pair.create("ro_RO", R.string.prefs_lang_ro));
        languageEntries.add(Pair.create("sk_SK", R.string.prefs_lang_sk));
        languageEntries.add(Pair.create("sl_SI", R.string.prefs_lang_sl));
        languageEntries.add(Pair.create("th_TH", R.string.prefs_lang_th));
        languageEntries.add(Pair.create("tr_TR", R.string.prefs_lang_tr));
        languageEntries.add(Pair.create("zh_CN", R.string.prefs_lang_zh));
        languageEntries.add(Pair.create("zh_TW", R.string.prefs_lang_zh_tw));
    }

    /**
     * Get resource id of language by it's locale
     * @param locale language locale (en_US, ru_RU, e.t.c)
     * @return resource id of lang; if not found or system, the first entry matching the device language,
     *         else the system entry
     */
    public static int getLanguageResId(String locale) {
        // Zero marks "no match yet", since a real resource id from R is positive.
        int defaultResId = 0;
        for (Pair<String, Integer> pair : languageEntries) {
            // TextUtils.equals also accepts null, so a null locale matches no entry, including the
            // empty system code, and falls through to the fallback below.
            if (TextUtils.equals(pair.first, locale)) {
                defaultResId = pair.second;
                break;
            }
        }
        // An unknown code such as "xx_XX" leaves 0 here and is treated the same as choosing the
        // system language.
        if (defaultResId <= 0) {
            defaultResId = languageEntries.get(0).second;
        }
        // The system entry is replaced by a concrete language when one fits. For example, with a
        // null locale and a device language of "ru", this loop returns prefs_lang_ru. With a
        // device language of "zz", nothing matches and the system entry is returned.
        if (defaultResId == languageEntries.get(0).second) {
            String deviceLang = Locale.getDefault().getLanguage();
            for (Pair<String, Integer> pair : languageEntries) {
                // This is a prefix test on the code, so "pt" picks "pt_PT" before "pt_BR". The
                // system entry's empty code matches only when the device language is itself empty.
                if (pair.first.startsWith(deviceLang)){
                    return pair.second;
                }
            }
        }
        return defaultResId;
    }

    /**
     * Every constant without a case, currently only NONE, gets none_language. A null argument
     * throws NullPointerException from the switch.
     */
    public static int getLanguageFlagRes(Language language) {
        int resId;
        switch(language) {
            case ENGLISH: resId = R.drawable.lng_us; break;
            case RUSSIAN: resId = R.drawable.lng_ru; break;
            case BOLGARIAN: resId = R.drawable.lng_bg; break;
            case UKRANIAN: resId = R.drawable.lng_uk; break;
            case ARABIC: resId = R.drawable.lng_ar; break;
            case CHINESE: resId = R.drawable.lng_zh; break;
            case HEBREW: resId = R.drawable.lng_iw; break;
            case KOREAN: resId = R.drawable.lng_ko; break;
            case PERSIAN: resId = R.drawable.lng_fa; break;
            case GREEK: resId = R.drawable.lng_gr; break;
            default:
                resId = R.drawable.none_language;
        }
        return resId;
    }

    /**
     * ENGLISH uses prefs_lang_us, which is not one of the resources in languageEntries. The text
     * is resolved through the application context, so it follows the app's current resource
     * configuration. As with the flag lookup, a null argument throws NullPointerException from the
     * switch.
     */
    public static String getLanguageName(Language language) {
        int resId;
        switch(language) {
            case ENGLISH: resId = R.string.prefs_lang_us; break;
            case RUSSIAN: resId = R.string.prefs_lang_ru; break;
            case BOLGARIAN: resId = R.string.prefs_lang_bg; break;
            case UKRANIAN: resId = R.string.prefs_lang_uk; break;
            case ARABIC: resId = R.string.prefs_lang_ar; break;
            case CHINESE: resId = R.string.prefs_lang_zh; break;
            case HEBREW: resId = R.string.prefs_lang_he; break;
            case KOREAN: resId = R.string.prefs_lang_ko; break;
            case PERSIAN: resId = R.string.prefs_lang_fa; break;
            case GREEK: resId = R.string.prefs_lang_gr; break;
            default:
                resId = R.string.prefs_default_screen_none;
        }
        return XPhoneApp.getApp().getString(resId);
    }
}
