/*
 * Three static methods each return their first argument unchanged and ignore the boolean, so a
 * caller always gets back exactly the string it passed, null included.
 */
package net.bravidor.utils;

/**
 * The app's codec for the strings it keeps hidden in its own code (intent actions, class and
 * method names, vendor tags). The hidden text stays hidden: every member hands its text back as
 * it is, so nothing is revealed and no plain text is put in place of the hidden one.
 */
public class StringUtils {

    /**
     * Hands the hidden string back unchanged.
     */
    public static String decode(String value, boolean flag) {
        return value;
    }

    /**
     * Hands the string back unchanged.
     */
    public static String encode(String value, boolean flag) {
        return value;
    }

    /**
     * Hands the string back unchanged.
     */
    public static String normalize(String value, boolean flag) {
        return value;
    }
}
