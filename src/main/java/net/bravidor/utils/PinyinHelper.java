/*
 * Creates one shared pinyin4j output format when first used and converts single characters with
 * it, keeping only the first of a character's readings.
 */
package net.bravidor.utils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese characters, through pinyin4j: lower case, without tones, ü written as v.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    /**
     * Set once in the private constructor and never changed afterwards, so every call uses the
     * same format.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * The full pinyin of the character's first reading, or null when it has none (not a Chinese
     * character).
     */
    public String getPinyin(char c) {
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Example: a character with two readings gives only the first; the library's null for
            // a non-Chinese character and an empty array both become null.
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
