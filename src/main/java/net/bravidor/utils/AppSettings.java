/*
 * Holds two kinds of state: a per-language cache of keypad letter arrays, filled from resources on
 * first use and shared by all callers, and one typed-text string on the shared instance.
 * getKeyLetters and its two same-result aliases pick the primary or secondary language from
 * Settings2, map it to a resource array and shape one digit's letters. The text methods replace
 * the typed string, insert into it or return it.
 */
package net.bravidor.utils;

import java.util.EnumMap;
import java.util.Locale;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.settings.LanguageHelper.Language;
import net.bravidor.settings.Settings2;

/**
 * The T9 keypad letters of the primary and secondary language (string arrays t9_letters_*, one
 * lower-case item per digit 0-9), and the text typed on the dial pad. The speed-dial lookups read
 * the typed digits as a slot number.
 */
public class AppSettings {

    private static AppSettings instance;

    // letters per digit, read once per language
    private static final EnumMap<Language, String[]> letters = new EnumMap<>(Language.class);

    /**
     * Starts empty; setInputText(String) stores whatever it gets, so a null passed there makes the
     * inserting overload throw.
     */
    private String inputText = "";

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * The letters of a digit key (0-9) in the primary or the secondary language, upper case; with
     * bothCases the lower-case letters follow, as search matches either. "" for a key without
     * letters and for the language NONE. Chinese keys carry the Latin letters of pinyin.
     */
    public static String getKeyLetters(int digit, boolean primaryLang, boolean bothCases) {
        Language language = primaryLang ? Settings2.getPrimaryLanguage() : Settings2.getSecondaryLanguage();
        String[] keys = getLetters(language);
        // A null array (a language with no case below) or a null item gives ""; a digit outside
        // the array's bounds throws ArrayIndexOutOfBoundsException.
        String lower = keys == null || keys[digit] == null ? "" : keys[digit];
        // Locale.ROOT keeps the device language out of the case mapping, so that for example "i"
        // always becomes "I".
        String upper = lower.toUpperCase(Locale.ROOT);
        // Example: letters "abc" give "ABCabc" with bothCases and "ABC" without; letters that have
        // no case are equal in both forms and are returned only once.
        return bothCases && !upper.equals(lower) ? upper + lower : upper;
    }

    /**
     * Gives the same result as getKeyLetters under another name.
     */
    public static String getDigitLabel(int digit, boolean primaryLang, boolean bothCases) {
        return getKeyLetters(digit, primaryLang, bothCases);
    }

    public static String getDigitText(int digit, boolean primaryLang, boolean bothCases) {
        return getKeyLetters(digit, primaryLang, bothCases);
    }

    private static synchronized String[] getLetters(Language language) {
        final int resId;
        // Chinese shares the English array. The default case returns before the cache is touched,
        // so unlisted languages are never stored.
        switch (language) {
            case ENGLISH:
            case CHINESE:
                resId = R.array.t9_letters_english;
                break;
            case RUSSIAN: resId = R.array.t9_letters_russian; break;
            case UKRANIAN: resId = R.array.t9_letters_ukrainian; break;
            case BOLGARIAN: resId = R.array.t9_letters_bulgarian; break;
            case HEBREW: resId = R.array.t9_letters_hebrew; break;
            case KOREAN: resId = R.array.t9_letters_korean; break;
            case PERSIAN: resId = R.array.t9_letters_persian; break;
            case GREEK: resId = R.array.t9_letters_greek; break;
            case ARABIC: resId = R.array.t9_letters_arabic; break;
            default:
                return null;
        }
        String[] keys = letters.get(language);
        if (keys == null) {
            // Each language's array is read once and kept for the life of the process; it is never
            // read again.
            keys = XPhoneApp.getContext().getResources().getStringArray(resId);
            letters.put(language, keys);
        }
        return keys;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String text) {
        inputText = text;
    }

    /**
     * Inserts input at the cursor; a cursor outside the text appends.
     */
    public void setInputText(int cursor, String input) {
        // Example: text "123" with cursor 1 and input "9" gives "1923"; cursor -1 or 7 gives
        // "1239".
        if (cursor < 0 || cursor > inputText.length()) {
            cursor = inputText.length();
        }
        inputText = inputText.substring(0, cursor) + input + inputText.substring(cursor);
    }

    /**
     * The digits typed so far, which a long-pressed key completes to a speed-dial slot.
     */
    public String getDialPrefix() {
        // Returns the whole typed text as it is, with no parsing.
        return inputText;
    }

    /**
     * The speed-dial slot the typed digits name.
     */
    public String getSpeedDialSlot() {
        // Returns the whole typed text as it is, with no parsing or range check.
        return inputText;
    }
}
